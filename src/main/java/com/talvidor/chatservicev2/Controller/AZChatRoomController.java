/*
 * Tracks which language chat rooms the user has joined and how many members each room has, and
 * picks which room to join for a language. Rooms are keyed by an xml id that
 * `ChatServiceController` resolves from a language type and a 1-based index; that id is turned
 * into a channel id for `WebSocketManager` and parsed back out of channel ids it reports. Member
 * counts arrive through `pushChatRoomMembers` or `updateRoomMembersCount` and drive both room
 * selection (`getChatRoomIndex`) and the ordering of the room list. `init` sets `maxCount`, the
 * number of indices scanned per language, so it should run before the lookups that loop over it.
 */
package com.talvidor.chatservicev2.Controller;

import com.elex.chatservice.controller.ChatServiceController;
import com.elex.chatservice.controller.ServiceInterface;
import com.elex.chatservice.model.ChatChannel;
import com.elex.chatservice.net.WebSocketManager;
import com.talvidor.chatservicev2.Model.CSLanguageChatRoomData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.messenger.FileLog;

public class AZChatRoomController {
    public static final int CHATROOM_LANGUAGE_MAX_COUNT = 3;
    public static final int CHATROOM_MAX_COUNT_ONELANGUATE = 10;
    private static volatile AZChatRoomController Instance;
    /**
     * Xml ids of joined rooms, without duplicates and at most `CHATROOM_LANGUAGE_MAX_COUNT` long,
     * because only `addChatRoomInfoByXmlId` adds to it.
     */
    private ArrayList<String> myChatRoomArray = new ArrayList<>();
    /**
     * Counts `init` runs; only `clearData(true)` resets it, so after one run `init` does nothing
     * while any room is still joined.
     */
    private int initNum = 0;
    private int maxCount = CHATROOM_MAX_COUNT_ONELANGUATE;
    /**
     * Member count per xml id. A room missing here counts as 0 when choosing a room and as 1 when
     * listed.
     */
    public HashMap<String, Integer> myChatRoomCount = new HashMap<>();

    public static AZChatRoomController getInstance() {
        AZChatRoomController localInstance = Instance;
        if (localInstance == null) {
            synchronized (AZChatRoomController.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new AZChatRoomController();
                }
            }
        }
        return localInstance;
    }

    //进入聊天室
    public void init() {
        // Joining happens on the first run, or later when every room has been left.
        if(getChatroomCount() == 0 || initNum == 0){
            maxCount = ChatServiceController.getChatLanguageRoomMaxCount("en");
            String lang = ChatServiceController.getGameLanguage();
            String index = "1";
            // A game language with no room type falls back to room 1 of "en". Otherwise the first
            // room below its fill threshold is chosen.
            if (ChatServiceController.getChatRoomTypes().indexOf(lang) == -1) lang = "en";
            else index = getChatRoomIndex(lang);
            loginChatRoom(ChatServiceController.getChatRoomXmlId(lang, index));
            if (ServiceInterface.getServiceDelegate() != null) {
                ServiceInterface.getServiceDelegate().loadChatRoomMembers();
            }
            ++initNum;
        }
    }

    //离开与该语言类型不同的聊天室
    public void notifyLeaveChatRoom(String lang){
        // `getChatRoomIndex` returns "1" when every room is full, so a type is still found here in
        // that case.
        String index = getChatRoomIndex(lang);
        // Channel ids are collected first and left afterwards, because `leaveChatRoom` removes
        // entries from `myChatRoomArray` and must not do so while this loop walks it.
        ArrayList<String> removeList = new ArrayList<>();
        if(!index.isEmpty()){
            String type = ChatServiceController.getLanguageJsonObjectByKey(ChatServiceController.getChatRoomXmlId(lang, index), "type");
            for(int i = 0; i < myChatRoomArray.size(); i++){
                String id = myChatRoomArray.get(i);
                if(!type.equals(ChatServiceController.getLanguageJsonObjectByKey(id, "type"))){
                    removeList.add(getChatRoomChannelId(id));
                }
            }
        }else{
            for(int i = 0; i < myChatRoomArray.size(); i++){
                removeList.add(getChatRoomChannelId(myChatRoomArray.get(i)));
            }
        }
        leaveChatRoom(removeList);
    }

    /**
     * Requests member counts for every index 1..`maxCount` of every room type in one call, using
     * "|" between ids and none after the last. For example, two types with `maxCount` 2 give
     * "a1|a2|b1|b2".
     */
    public void loadChatRoomMembers() {
        if(!ChatServiceController.chat_language_on){
            return;
        }
        ArrayList<String> types = ChatServiceController.getChatRoomTypes();
        String ids = "";
        for(int n = 0; n < types.size(); n++){
            String type = types.get(n);
            for(int i = 0; i < maxCount; i++){
                ids += getChatRoomChannelId(ChatServiceController.getChatRoomXmlId(type, String.valueOf(i + 1)));
                if(n != types.size() - 1 || i != maxCount - 1) ids += "|";
            }
        }
        WebSocketManager.getInstance().getRoomsMembersCount(ids);
    }

    /**
     * Like `loadChatRoomMembers`, but per type only up to the index that `getChatRoomIndex` would
     * pick. With a type whose room 3 is the first not full, rooms 1, 2 and 3 are queried.
     */
    public void updateRoomMembersCount(){
        ArrayList<String> types = ChatServiceController.getChatRoomTypes();
        String ids = "";
        for(int n = 0; n < types.size(); n++){
            String type = types.get(n);
            int maxIndex = Integer.parseInt(getChatRoomIndex(type));
            for(int i = 0; i < maxIndex; i++){
                ids += getChatRoomChannelId(ChatServiceController.getChatRoomXmlId(type, String.valueOf(i + 1)));
                if(n != types.size() - 1 || i != maxIndex - 1) ids += "|";
            }
        }
        WebSocketManager.getInstance().getRoomsMembersCount(ids);
    }

    public void updateRoomMembersCount(String roomId, int num){
        String xmlId = getXmlIdByChannelId(roomId);
        // The xml id is the last "_" segment of the room id; ids that yield nothing are ignored.
        if(xmlId == null || xmlId.isEmpty()) return;
        myChatRoomCount.put(xmlId, num);
    }

    public void pushChatRoomMembers(JSONArray subArray){
        if(subArray == null || subArray.length() <= 0) return;
        for(int i = 0; i < subArray.length(); i++){
            try{
                JSONObject item = subArray.getJSONObject(i);
                String roomId = item.getString("roomId");
                int count = item.getInt("count");
                if(roomId == null || roomId.isEmpty()) continue;
                String xmlId = getXmlIdByChannelId(roomId);
                myChatRoomCount.put(xmlId, count);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The fill threshold is `maximum_number * proportion / 100` with integer division. For
     * example, 500 and 80 give 400, so a room with 399 members is chosen and one with 400 is
     * skipped. Rooms missing either value are skipped.
     */
    public String getChatRoomIndex(String lan){
        for(int i = 0; i < maxCount; i++){
            int index = i + 1;
            String xmlId = ChatServiceController.getChatRoomXmlId(lan, String.valueOf(index));
            int joinNum = myChatRoomCount.containsKey(xmlId) ? myChatRoomCount.get(xmlId) : 0;
            String maxNumber = ChatServiceController.getLanguageJsonObjectByKey(xmlId, "maximum_number");
            String proportion = ChatServiceController.getLanguageJsonObjectByKey(xmlId, "proportion");
            if(maxNumber.equals("") || proportion.equals("")) continue;
            int max = Integer.parseInt(maxNumber) * Integer.parseInt(proportion) / 100;
            if(joinNum < max){
                return String.valueOf(index);
            }
        }
        return "1";
    }

    /**
     * Total members across indices 1..`maxCount` of a type; unknown rooms add nothing.
     */
    private int getChatRoomMembersCountByType(String type){
        int result = 0;
        for(int i = 0; i < maxCount; i++){
            int index = i + 1;
            String xmlId = ChatServiceController.getChatRoomXmlId(type, String.valueOf(index));
            if(myChatRoomCount.containsKey(xmlId)) result += myChatRoomCount.get(xmlId);
        }
        return result;
    }

    private ArrayList<String> getChatRoomTypes(){
        // Orders types by total members, busiest first. Each comparison recomputes both totals.
        Comparator<String> comp = new Comparator<String>(){
            @Override
            public int compare(String o1, String o2) {
                return Integer.compare(getChatRoomMembersCountByType(o2), getChatRoomMembersCountByType(o1));
            }
        };
        ArrayList<String> types = ChatServiceController.getChatRoomTypes();
        Collections.sort(types, comp);
        return types;
    }

    /**
     * Maps each joined room's type to its "channels" value, which `getLanguageChatRooms` parses as
     * that room's index. The map keeps one entry per type.
     */
    private HashMap<String, String> getInChatRoom(){
        HashMap<String, String> result = new HashMap<>();
        for(int i = 0; i < myChatRoomArray.size(); i++){
            String xmlId = myChatRoomArray.get(i);
            result.put(ChatServiceController.getLanguageJsonObjectByKey(xmlId, "type"), ChatServiceController.getLanguageJsonObjectByKey(xmlId, "channels"));
        }
        return result;
    }

    private CSLanguageChatRoomData createLanguageData(String type, String index){
        String xmlId = ChatServiceController.getChatRoomXmlId(type, index);
        if(xmlId.isEmpty()) return null;
        CSLanguageChatRoomData data = new CSLanguageChatRoomData();
        data.id = xmlId;
        data.name = getChatRoomName(xmlId);
        data.isSelect = isSelect(xmlId);
        // Unknown rooms show a count of 1 rather than 0.
        if(myChatRoomCount.containsKey(xmlId)){
            data.count = myChatRoomCount.get(xmlId);
        }else{
            data.count = 1;
        }
        return data;
    }

    /**
     * For each type, busiest first, lists rooms 1 through the first one not full. The joined room
     * is added if its index lies beyond that. Example: the first open room is 2 and the user is in
     * room 4, so the list holds 1, 2 and 4.
     */
    public ArrayList<CSLanguageChatRoomData> getLanguageChatRooms(){
        ArrayList<CSLanguageChatRoomData> data = new ArrayList<>();
        HashMap<String, String> inChatRooms = getInChatRoom();
        ArrayList<String> types = getChatRoomTypes();
        for(int n = 0; n < types.size(); n++){
            String type = types.get(n);
            int maxIndex = Integer.parseInt(getChatRoomIndex(type));
            for(int i = 0; i < maxIndex; i++){
                String index = String.valueOf(i + 1);
                CSLanguageChatRoomData itemData = createLanguageData(type, index);
                if(itemData == null) continue;
                data.add(itemData);
            }
            if(inChatRooms.containsKey(type)){
                String index = inChatRooms.get(type);
                if(Integer.parseInt(index) > maxIndex){
                    CSLanguageChatRoomData itemData = createLanguageData(type, index);
                    if(itemData != null) data.add(itemData);
                }
            }
        }
        return data;
    }

    /**
     * Only sends the invite; `myChatRoomArray` is left unchanged here.
     */
    public void loginChatRoom(String xmlID){
        if(xmlID.isEmpty()) return;
        String channelId = getChatRoomChannelId(xmlID);
        String channelName = getChatRoomName(xmlID);
        WebSocketManager.getInstance().languageChatRoomInvite(channelId, channelName);
    }

    public void leaveChatRoom(ArrayList<String> channelIds){
        if(channelIds == null || channelIds.size() == 0) return;
        for(int i = 0; i < channelIds.size(); i++){
            leaveChatRoom(channelIds.get(i));
        }
    }

    /**
     * The local record is removed before the quit request is sent.
     */
    public void leaveChatRoom(String channelId){
        if(channelId == null || channelId.isEmpty()) return;
        String xmlId = getXmlIdByChannelId(channelId);
        removeChatRoomInfoByXmlId(xmlId);
        WebSocketManager.getInstance().chatRoomQuit(channelId);
    }

    public boolean isLanguageChatRoom(ChatChannel channel){
        // Channel type 3 alone is not enough; the id must also carry the marker added by
        // `getChatRoomChannelId`.
        return channel != null && channel.channelType == 3 && channel.channelID.contains("custom_LanguageChatRoom_");
    }

    public ArrayList<String> getChatRoomChannelIds(){
        // Every key of the language table is treated as an xml id. If iteration throws, the ids
        // gathered so far are still returned.
        JSONObject table = ChatServiceController.getLanguageJsonObject();
        ArrayList<String> channelIdList = new ArrayList<>();
        try{
            Iterator<String> iterator = table.keys();
            while(iterator.hasNext()){
                channelIdList.add(getChatRoomChannelId(iterator.next()));
            }
        }catch (Exception e){
            FileLog.e("Error getChatRoomChannelIds ~ " , e);
        }
        return channelIdList;
    }

    /**
     * Builds "language-channels" from the room's config, for example "en-3" if "channels" holds 3.
     */
    public String getChatRoomName(String xmlId){
        String name = ChatServiceController.getLanguageJsonObjectByKey(xmlId, "channels");
        String lang = ChatServiceController.getLanguageJsonObjectByKey(xmlId, "language");
        return lang + "-" + name;
    }

    public String getChatRoomChannelId(String xmlId){
        // `getXmlIdByChannelId` reverses this by taking the last "_" segment, so xml ids must not
        // contain "_".
        return WebSocketManager.getInstance().getRoomIdPrefix() + "custom_LanguageChatRoom_" + xmlId;
    }

    public String getXmlIdByChannelId(String roomId){
        String[] items = roomId.split("_");
        // `split` returns an empty array for an input made only of underscores, hence the length
        // check. An input with no underscore is returned whole.
        return items.length > 0 ? items[items.length - 1] : "";
    }

    /**
     * With `all` false only the joined list is forgotten. With `all` true the counts and `initNum`
     * reset too, so `init` runs again.
     */
    public void clearData(boolean all){
        myChatRoomArray.clear();
        if(all){
            initNum = 0;
            myChatRoomCount.clear();
        }
    }

    public void addChatRoomInfoByXmlId(String channelId){
        String xmlId  = getXmlIdByChannelId(channelId);
        if(myChatRoomArray.indexOf(xmlId) != -1) return;
        // Rooms beyond the cap are dropped without notice.
        if(getChatroomCount() < CHATROOM_LANGUAGE_MAX_COUNT){
            myChatRoomArray.add(xmlId);
        }
    }

    public void removeChatRoomInfoByXmlId(String xmlId){
        int index = myChatRoomArray.indexOf(xmlId);
        if(index != -1) myChatRoomArray.remove(index);
    }

    public int getChatroomCount(){
        return myChatRoomArray.size();
    }

    public boolean isSelect(String xmlId){
        return myChatRoomArray.indexOf(xmlId) != -1;
    }
}
