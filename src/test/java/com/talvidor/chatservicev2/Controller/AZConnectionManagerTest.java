/*
 * Tests AZConnectionManager's loading of older messages and mail against the in-memory database,
 * the native-call log and the websocket request log. setUp registers an observer that counts
 * didEndedCall notifications in `ended`; that notification is how a load that finds nothing shows
 * up. setUp also empties the websocket type sets and both logs. Each test builds its channels with
 * the `channel` helper and reads the result back through `range`.
 */
package com.talvidor.chatservicev2.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.elex.chatservice.controller.ChatServiceController;
import com.elex.chatservice.controller.JniController;
import com.elex.chatservice.model.ChannelManager;
import com.elex.chatservice.model.ChatChannel;
import com.elex.chatservice.model.MsgItem;
import com.elex.chatservice.model.db.DBManager;
import com.elex.chatservice.net.WebSocketManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.NotificationCenter;

@RunWith(RobolectricTestRunner.class)
public class AZConnectionManagerTest {
    /**
     * Gives every built channel a new id, and with it its own table name, so rows stored for one
     * channel never match another.
     */
    private static int channels;
    private final AZConnectionManager manager = AZConnectionManager.getInstance();
    /**
     * How many didEndedCall notifications the current test has seen.
     */
    private int ended;

    @Before
    public void setUp() {
        NotificationCenter.getInstance().addObserver((id, args) -> ended++, NotificationCenter.didEndedCall);
        WebSocketManager.supportedTypes.clear();
        WebSocketManager.webSocketTypes.clear();
        WebSocketManager.webSocketEnabled = false;
        WebSocketManager.getInstance().requests.clear();
        JniController.getInstance().results.clear();
        JniController.getInstance().voidCalls.clear();
    }

    /** A new channel with seq ids and create times `stored` in the database, of which `loaded` are in its list. */
    private ChatChannel channel(int type, int[] stored, int[] loaded) {
        ChatChannel channel = new ChatChannel(type, "channel" + ++channels);
        ArrayList<MsgItem> msgs = new ArrayList<>();
        // The stored range is inclusive, so {1, 0} stores nothing; create times are 1000 + seq id.
        for (int id = stored[0]; id <= stored[1]; id++) msgs.add(new MsgItem(id, 1000 + id, "m" + id));
        DBManager.getInstance().insertMsgs(channel.getChatTable(), msgs);
        // The loaded messages get the same create times as stored ones, so time-based loads line
        // up with the database.
        for (int id = loaded[0]; id <= loaded[1]; id++) channel.msgList.add(new MsgItem(id, 1000 + id, "m" + id));
        return channel;
    }

    private static String range(ChatChannel channel) {
        // Gives "lowest seq..last seq/count", for example "6..30/25".
        return channel.getMinSeqId() + ".." + channel.msgList.get(channel.msgList.size() - 1).sequenceId + "/" + channel.msgList.size();
    }

    @Test
    public void loadsOlderMessagesByTimeFromDatabase() {
        // Type 1 is not supported here, so loading goes by time: the 20 messages created before
        // 1026 are seq ids 6..25, giving 6..30/25 with no end signal.
        ChatChannel channel = channel(1, new int[]{1, 30}, new int[]{26, 30});
        channel.isLoadingAllNew = true;
        manager.loadMoreMsg(channel);
        assertEquals("6..30/25", range(channel));
        assertFalse(channel.isLoadingAllNew);
        assertEquals(0, ended);
    }

    @Test
    public void loadsCachedSeqRangeFromDatabase() {
        // Type 0 is supported, so loading goes by seq id: 21..40 come from the database, giving
        // 21..45.
        WebSocketManager.supportedTypes.add(0);
        ChatChannel channel = channel(0, new int[]{21, 45}, new int[]{41, 45});
        ChannelManager.getInstance().channels.put(0, channel);
        manager.loadMoreMsg(0);
        assertEquals("21..45/25", range(channel));
    }

    @Test
    public void loadsNearestStoredRangeAtOrBelowNativeFirstSeqId() {
        WebSocketManager.supportedTypes.add(1);
        // The native first seq id of 40 lies above the loaded 30, and the nearest stored block
        // below it is 1..10, giving 16 messages.
        JniController.getInstance().results.put("getfirstSeqId2", 40);
        ChatChannel channel = channel(1, new int[]{1, 10}, new int[]{30, 35});
        manager.loadMoreMsg(channel);
        assertEquals("1..35/16", range(channel));
    }

    @Test
    public void requestsWebSocketHistoryForCountryAndAllianceRooms() {
        WebSocketManager.supportedTypes.addAll(Arrays.asList(0, 1));
        WebSocketManager.webSocketTypes.addAll(Arrays.asList(0, 1));
        WebSocketManager.webSocketEnabled = true;
        WebSocketManager.countryRoomId = "country";
        WebSocketManager.allianceRoomId = "alliance";
        // With the websocket on, both types received through it, and nothing stored, each channel
        // asks the server for history with times 0 0.
        JniController.getInstance().results.put("getfirstSeqId", 0);
        JniController.getInstance().results.put("getfirstSeqId2", 0);
        manager.loadMoreMsg(channel(0, new int[]{1, 0}, new int[]{50, 50}));
        manager.loadMoreMsg(channel(1, new int[]{1, 0}, new int[]{50, 50}));
        assertEquals(Arrays.asList("getHistoryMsgs country 0 0", "getHistoryMsgs alliance 0 0"), WebSocketManager.getInstance().requests);
    }

    @Test
    public void asksNativeGameWhenWebSocketIsOff() {
        // With the websocket off, the native game is asked for the 20 seq ids below 50, which is
        // 30..49, and the independent-message flag is set.
        WebSocketManager.supportedTypes.add(3);
        ChatChannel channel = channel(3, new int[]{1, 0}, new int[]{50, 50});
        manager.loadMoreMsg(channel);
        assertEquals(Arrays.asList("getMsgBySeqId[30, 49, 3, " + channel.channelID + "]"), JniController.getInstance().voidCalls);
        assertTrue(ChatServiceController.chat_msg_independent);
    }

    @Test
    public void endsCallWhenNothingCanBeLoaded() {
        // None of these four channels can load anything, so each posts didEndedCall once.
        ChatChannel noList = channel(0, new int[]{1, 0}, new int[]{1, 0});
        noList.msgList = null;
        manager.loadMoreMsg(noList);
        manager.loadMoreMsg(channel(2, new int[]{1, 5}, new int[]{6, 6}));
        WebSocketManager.supportedTypes.add(0);
        manager.loadMoreMsg(channel(0, new int[]{1, 0}, new int[]{1, 3}));
        manager.loadMoreMsg(channel(1, new int[]{1, 0}, new int[]{5, 6}));
        assertEquals(4, ended);

        // A type with no channel returns without any notification.
        ChannelManager.getInstance().channels.remove(4);
        manager.loadMoreMsg(4);
        assertEquals(4, ended);
    }

    @Test
    public void loadsOlderMailByCreateTime() {
        // Mail loads by create time: the 20 created before 1022 are 2..21, giving 2..25/24.
        ChatChannel mail = channel(4, new int[]{1, 25}, new int[]{22, 25});
        manager.loadMoreMail(mail);
        assertEquals("2..25/24", range(mail));
    }

    @Test
    public void intersectsRanges() {
        // Ranges are closed Points; the overlap of 1..10 and 5..20 is 5..10, and ranges that do
        // not overlap give null.
        assertEquals(new Point(5, 10), AZConnectionManager.getIntersection(new Point(1, 10), new Point(5, 20)));
        assertEquals(new Point(5, 8), AZConnectionManager.getIntersection(new Point(1, 20), new Point(5, 8)));
        assertNull(AZConnectionManager.getIntersection(new Point(1, 3), new Point(5, 8)));
    }

    @Test
    public void reportsStateGuidsAndTime() {
        // Guids are consecutive, and getCurrentTime is in seconds, within one of the clock.
        assertEquals(AZConnectionManager.ConnectionStateConnected, manager.getConnectionState());
        int guid = manager.generateClassGuid();
        assertEquals(guid + 1, manager.generateClassGuid());
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - manager.getCurrentTime()) <= 1);
    }
}
