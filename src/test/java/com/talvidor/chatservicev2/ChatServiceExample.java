/*
 * Example of the library: does the game's part (room table, language, delegate, server replies,
 * stored messages) and prints what the controllers make of it. Run it with
 * mvn -B -q test -Dtest=ChatServiceExample
 */
package com.talvidor.chatservicev2;

import com.elex.chatservice.controller.ChatServiceController;
import com.elex.chatservice.controller.JniController;
import com.elex.chatservice.controller.ServiceInterface;
import com.elex.chatservice.model.ChannelManager;
import com.elex.chatservice.model.ChatChannel;
import com.elex.chatservice.model.MsgItem;
import com.elex.chatservice.model.db.DBManager;
import com.elex.chatservice.net.WebSocketManager;
import com.talvidor.chatservicev2.Controller.AZChatRoomController;
import com.talvidor.chatservicev2.Controller.AZConnectionManager;
import com.talvidor.chatservicev2.Model.CSLanguageChatRoomData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric provides the Android classes the library uses, such as DBManager's SQLiteDatabase
 * and Point, on a plain JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatServiceExample {
    @Test
    public void run() throws Exception {
        // The game hands in its room table, its language and its delegate.
        ChatServiceController.languageJsonObject = new JSONObject("{"
                + "\"101\":{\"type\":\"en\",\"channels\":1,\"language\":\"English\",\"maximum_number\":100,\"proportion\":80},"
                + "\"102\":{\"type\":\"en\",\"channels\":2,\"language\":\"English\",\"maximum_number\":100,\"proportion\":80},"
                + "\"201\":{\"type\":\"de\",\"channels\":1,\"language\":\"Deutsch\",\"maximum_number\":50,\"proportion\":90},"
                + "\"202\":{\"type\":\"de\",\"channels\":2,\"language\":\"Deutsch\",\"maximum_number\":50,\"proportion\":90},"
                + "\"203\":{\"type\":\"de\",\"channels\":3,\"language\":\"Deutsch\",\"maximum_number\":50,\"proportion\":90}}");
        ChatServiceController.gameLanguage = "de";
        // With this switch off, loadChatRoomMembers sends no member-count request.
        ChatServiceController.chat_language_on = true;
        AZChatRoomController rooms = AZChatRoomController.getInstance();
        // The delegate is the controller's own loadChatRoomMembers, so when init calls it, the
        // member-count request goes to the chat server log.
        ServiceInterface.setServiceDelegate(rooms::loadChatRoomMembers);

        // init runs before any counts are pushed, so it chooses a room without knowing how full
        // the rooms are.
        rooms.init();
        // The server answers the member counts and confirms the join.
        rooms.pushChatRoomMembers(new JSONArray("[{\"roomId\":\"custom_LanguageChatRoom_201\",\"count\":45},"
                + "{\"roomId\":\"custom_LanguageChatRoom_202\",\"count\":12},{\"roomId\":\"custom_LanguageChatRoom_101\",\"count\":90}]"));
        // Takes the full channel id; the room then shows as joined in the list.
        rooms.addChatRoomInfoByXmlId("custom_LanguageChatRoom_201");
        // English comes first because its 90 members outnumber Deutsch's 45 + 12.
        for (CSLanguageChatRoomData room : rooms.getLanguageChatRooms()) {
            // Room names are the language plus the room index, such as Deutsch-1.
            System.out.println("room " + room.id + " " + room.name + " members " + room.count + (room.isSelect ? " (joined)" : ""));
        }

        // The country channel holds seq ids 41..45; 21..40 are stored locally.
        ChatChannel country = new ChatChannel(0, "country_1");
        // loadMoreMsg(int) finds the channel by its type in this map; without the entry, nothing
        // is loaded.
        ChannelManager.getInstance().channels.put(0, country);
        // A supported type carries server seq ids, so loading goes by seq range and not by create
        // time.
        WebSocketManager.supportedTypes.add(0);
        ArrayList<MsgItem> stored = new ArrayList<>();
        for (int seq = 21; seq <= 45; seq++) stored.add(new MsgItem(seq, 1000 + seq, "message " + seq));
        // The rows are stored under the channel's table name, Chat_0_country_1.
        DBManager.getInstance().insertMsgs(country.getChatTable(), stored);
        // Only seq ids 41..45 sit in memory, so the first load takes 21..40 from the store, giving
        // 25 messages.
        country.msgList.addAll(stored.subList(20, 25));
        AZConnectionManager.getInstance().loadMoreMsg(0);
        System.out.println("country channel holds seq ids " + country.getMinSeqId() + ".." + country.msgList.get(country.msgList.size() - 1).sequenceId
                + " (" + country.msgList.size() + " messages)");
        // Older than the store: the native game is asked.
        JniController.getInstance().results.put("getfirstSeqId", 5);
        // Nothing is stored below 21, so the native game's first seq id, read under this key for
        // type 0, decides the request shown in the native-call log.
        AZConnectionManager.getInstance().loadMoreMsg(0);

        // Holds init's room invite and the member-count request that the delegate sent.
        System.out.println("sent to the chat server: " + WebSocketManager.getInstance().requests);
        System.out.println("sent to the native game: " + JniController.getInstance().voidCalls);
    }
}
