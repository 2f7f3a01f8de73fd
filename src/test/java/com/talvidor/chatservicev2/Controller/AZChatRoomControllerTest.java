/*
 * Tests AZChatRoomController's language-room handling against a five-room table, checking the
 * requests it leaves in WebSocketManager's log and the calls it makes to the registered delegate.
 * The controller and that log are singletons shared by every test. So setUp resets the controller
 * with clearData(true), runs init, and only then empties the log and the delegate counter. That
 * way each test sees only the requests it causes itself. The tests cover which room init joins,
 * member-count requests and records, the room list, leaving rooms, the cap of three joined rooms,
 * and mapping between ids and names.
 */
package com.talvidor.chatservicev2.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elex.chatservice.controller.ChatServiceController;
import com.elex.chatservice.controller.ServiceInterface;
import com.elex.chatservice.model.ChatChannel;
import com.elex.chatservice.net.WebSocketManager;
import com.talvidor.chatservicev2.Model.CSLanguageChatRoomData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AZChatRoomControllerTest {
    /**
     * Room channel ids are this prefix plus the xml id; setUp empties roomIdPrefix, so here that
     * sum is the whole channel id.
     */
    private static final String ID = "custom_LanguageChatRoom_";
    /**
     * Both the controller and the request log are singletons, so every test works on the same
     * objects.
     */
    private final AZChatRoomController rooms = AZChatRoomController.getInstance();
    private final List<String> requests = WebSocketManager.getInstance().requests;
    private int delegateCalls;

    @Before
    public void setUp() throws Exception {
        // "en" rooms fill at 10 * 50 / 100 = 5 members, "de" rooms at 4; room e3 lacks its proportion.
        ChatServiceController.languageJsonObject = new JSONObject("{"
                + "\"e1\":{\"type\":\"en\",\"channels\":1,\"language\":\"English\",\"maximum_number\":10,\"proportion\":50},"
                + "\"e2\":{\"type\":\"en\",\"channels\":2,\"language\":\"English\",\"maximum_number\":10,\"proportion\":50},"
                + "\"e3\":{\"type\":\"en\",\"channels\":3,\"language\":\"English\",\"maximum_number\":10},"
                + "\"d1\":{\"type\":\"de\",\"channels\":1,\"language\":\"Deutsch\",\"maximum_number\":4,\"proportion\":100},"
                + "\"d2\":{\"type\":\"de\",\"channels\":2,\"language\":\"Deutsch\",\"maximum_number\":4,\"proportion\":100}}");
        ChatServiceController.gameLanguage = "en";
        ChatServiceController.chat_language_on = true;
        // The delegate only counts calls; the first test expects init to call it once.
        ServiceInterface.setServiceDelegate(() -> delegateCalls++);
        // An empty prefix keeps channel ids equal to ID + xml id; mapsRoomIdsAndNames sets its own
        // prefix.
        WebSocketManager.getInstance().roomIdPrefix = "";
        // Order matters: clearData(true) lets init run again, and init's invite and delegate call
        // are then wiped below.
        rooms.clearData(true);
        rooms.init();
        requests.clear();
        delegateCalls = 0;
    }

    @Test
    public void initJoinsFirstRoomBelowThresholdAndRunsAgainOnlyAfterClear() {
        // clearData(true) drops the setUp join, so init chooses again; a count of 5 puts e1 at its
        // threshold, which counts as full, so e2 is invited as English-2.
        rooms.clearData(true);
        rooms.updateRoomMembersCount("x_e1", 5);
        rooms.init();
        assertEquals(Arrays.asList("languageChatRoomInvite " + ID + "e2 English-2"), requests);
        assertEquals(1, delegateCalls);

        // Once a room is joined, init sends nothing more, so the log keeps its single invite.
        rooms.addChatRoomInfoByXmlId(ID + "e2");
        rooms.init();
        assertEquals(1, requests.size());

        // clearData(true) also drops the counts, so e1 is open again and is invited.
        rooms.clearData(true);
        rooms.init();
        assertEquals("languageChatRoomInvite " + ID + "e1 English-1", requests.get(1));
    }

    @Test
    public void initFallsBackToFirstEnglishRoom() {
        rooms.clearData(true);
        // No room has type "fr", so init takes English room 1 even though e1's count of 9 is over
        // its threshold of 5.
        ChatServiceController.gameLanguage = "fr";
        rooms.updateRoomMembersCount("x_e1", 9);
        rooms.init();
        assertEquals(Arrays.asList("languageChatRoomInvite " + ID + "e1 English-1"), requests);
    }

    @Test
    public void requestsMemberCounts() {
        // Indices 1 to 3 are asked for every type; "de" has no room 3, so getChatRoomXmlId gives
        // "" and the last id is the bare ID.
        rooms.loadChatRoomMembers();
        // Three indices a type, as many as "en" has; "de" has no room 3.
        assertEquals("getRoomsMembersCount " + ID + "e1|" + ID + "e2|" + ID + "e3|" + ID + "d1|" + ID + "d2|" + ID, requests.get(0));

        // With e1 full at 5, the argument-free update asks for e1 and e2, and for d1 alone, since
        // d1 is still open.
        rooms.updateRoomMembersCount("x_e1", 5);
        rooms.updateRoomMembersCount();
        assertEquals("getRoomsMembersCount " + ID + "e1|" + ID + "e2|" + ID + "d1", requests.get(1));

        // With the language switch off, loadChatRoomMembers sends nothing.
        ChatServiceController.chat_language_on = false;
        rooms.loadChatRoomMembers();
        assertEquals(2, requests.size());
    }

    @Test
    public void recordsMemberCounts() throws Exception {
        // Counts are kept under the part after the underscore, so "x_e1" becomes e1; the entry
        // with an empty id and the one without a count are not recorded.
        rooms.pushChatRoomMembers(new JSONArray("[{\"roomId\":\"x_e1\",\"count\":3},{\"roomId\":\"\",\"count\":8},{\"roomId\":\"x_d1\"}]"));
        rooms.updateRoomMembersCount("x_d2", 7);
        // An id that is only underscores is not recorded either, which leaves two counts.
        rooms.updateRoomMembersCount("___", 9);
        assertEquals(2, rooms.myChatRoomCount.size());
        assertEquals(3, (int) rooms.myChatRoomCount.get("e1"));
        assertEquals(7, (int) rooms.myChatRoomCount.get("d2"));
    }

    @Test
    public void picksFirstRoomBelowFillThreshold() {
        // The "en" threshold is 10 * 50 / 100 = 5: a count of 4 leaves room 1 open, and a count of
        // 5 moves the choice to room 2.
        rooms.updateRoomMembersCount("x_e1", 4);
        assertEquals("1", rooms.getChatRoomIndex("en"));
        rooms.updateRoomMembersCount("x_e1", 5);
        assertEquals("2", rooms.getChatRoomIndex("en"));
        // e3 has no threshold, so with e2 full no room is open.
        rooms.updateRoomMembersCount("x_e2", 6);
        assertEquals("1", rooms.getChatRoomIndex("en"));
    }

    @Test
    public void listsRoomsBusiestTypeFirst() {
        // Types with equal totals keep the order they are given in.
        assertEquals("e1", rooms.getLanguageChatRooms().get(0).id);
        // "de" totals 4 + 1 = 5, more than e1's 2 plus the joined e3, so "de" comes first; e2 has
        // no count and is not joined, so it is left out.
        rooms.updateRoomMembersCount("x_d1", 4);
        rooms.updateRoomMembersCount("x_d2", 1);
        rooms.updateRoomMembersCount("x_e1", 2);
        rooms.addChatRoomInfoByXmlId(ID + "e3");
        ArrayList<CSLanguageChatRoomData> list = rooms.getLanguageChatRooms();
        StringBuilder shown = new StringBuilder();
        for (CSLanguageChatRoomData room : list) {
            shown.append(room.id).append(' ').append(room.name).append(' ').append(room.count).append(room.isSelect ? "*" : "").append(';');
        }
        assertEquals("d1 Deutsch-1 4;d2 Deutsch-2 1;e1 English-1 2;e3 English-3 1*;", shown.toString());
    }

    @Test
    public void leavesRoomsOfOtherTypes() {
        // notifyLeaveChatRoom("de") quits the joined rooms of the other types, so only e1 is quit
        // and two rooms stay joined.
        rooms.addChatRoomInfoByXmlId(ID + "e1");
        rooms.addChatRoomInfoByXmlId(ID + "d1");
        rooms.addChatRoomInfoByXmlId(ID + "d2");
        rooms.notifyLeaveChatRoom("de");
        assertEquals(Arrays.asList("chatRoomQuit " + ID + "e1"), requests);
        assertEquals(2, rooms.getChatroomCount());

        // leaveChatRoom takes full channel ids; the empty id sends no quit.
        rooms.leaveChatRoom(new ArrayList<>(Arrays.asList(ID + "d1", "")));
        assertFalse(rooms.isSelect("d1"));
        assertTrue(rooms.isSelect("d2"));
        assertEquals("chatRoomQuit " + ID + "d1", requests.get(1));
        assertEquals(2, requests.size());
    }

    @Test
    public void tracksAtMostThreeJoinedRooms() {
        // The duplicate e1 counts once, and the cap of three stops d2.
        for (String xmlId : new String[]{"e1", "e1", "e2", "d1", "d2"}) rooms.addChatRoomInfoByXmlId(ID + xmlId);
        assertEquals(3, rooms.getChatroomCount());
        assertFalse(rooms.isSelect("d2"));

        rooms.removeChatRoomInfoByXmlId("e2");
        assertEquals(2, rooms.getChatroomCount());
        assertFalse(rooms.isSelect("e2"));

        // clearData(false) forgets the joined rooms but keeps the counts; clearData(true) clears
        // both.
        rooms.updateRoomMembersCount("x_e1", 1);
        rooms.clearData(false);
        assertEquals(0, rooms.getChatroomCount());
        assertEquals(1, rooms.myChatRoomCount.size());
        rooms.clearData(true);
        assertTrue(rooms.myChatRoomCount.isEmpty());
    }

    @Test
    public void mapsRoomIdsAndNames() {
        // With prefix "test_", getXmlIdByChannelId reverses getChatRoomChannelId, and the ids come
        // in table order.
        WebSocketManager.getInstance().roomIdPrefix = "test_";
        assertEquals("test_" + ID + "d2", rooms.getChatRoomChannelId("d2"));
        assertEquals("d2", rooms.getXmlIdByChannelId(rooms.getChatRoomChannelId("d2")));
        assertEquals("Deutsch-2", rooms.getChatRoomName("d2"));
        assertEquals(Arrays.asList("test_" + ID + "e1", "test_" + ID + "e2", "test_" + ID + "e3", "test_" + ID + "d1", "test_" + ID + "d2"),
                rooms.getChatRoomChannelIds());
        // A channel is a language room only with type 3 and a room channel id.
        assertTrue(rooms.isLanguageChatRoom(new ChatChannel(3, rooms.getChatRoomChannelId("e1"))));
        assertFalse(rooms.isLanguageChatRoom(new ChatChannel(0, rooms.getChatRoomChannelId("e1"))));
        assertFalse(rooms.isLanguageChatRoom(new ChatChannel(3, "custom_e1")));
    }
}
