/*
 * Stand-in for the connection to the chat server: answers from settings the game sets and keeps
 * each request it would send, as "name args".
 */
package com.elex.chatservice.net;

import java.util.ArrayList;
import java.util.HashSet;

public class WebSocketManager {
    private static final WebSocketManager instance = new WebSocketManager();
    /** Channel types whose messages carry server seq ids. */
    public static final HashSet<Integer> supportedTypes = new HashSet<>();
    /** Channel types received through the websocket. */
    public static final HashSet<Integer> webSocketTypes = new HashSet<>();
    public static boolean webSocketEnabled = false;
    public static String countryRoomId = "";
    public static String allianceRoomId = "";
    public String roomIdPrefix = "";
    /** The requests sent. */
    public final ArrayList<String> requests = new ArrayList<>();

    public static WebSocketManager getInstance() {
        return instance;
    }

    public static boolean isSupportedType(int channelType) {
        return supportedTypes.contains(channelType);
    }

    public static boolean isWebSocketEnabled() {
        return webSocketEnabled;
    }

    public static boolean isRecieveFromWebSocket(int channelType) {
        return webSocketTypes.contains(channelType);
    }

    public static String getCountryRoomId() {
        return countryRoomId;
    }

    public static String getAllianceRoomId() {
        return allianceRoomId;
    }

    public String getRoomIdPrefix() {
        return roomIdPrefix;
    }

    public void getHistoryMsgs(String roomId, long minTime, long maxTime) {
        requests.add("getHistoryMsgs " + roomId + " " + minTime + " " + maxTime);
    }

    public void getRoomsMembersCount(String roomIds) {
        requests.add("getRoomsMembersCount " + roomIds);
    }

    public void languageChatRoomInvite(String channelId, String channelName) {
        requests.add("languageChatRoomInvite " + channelId + " " + channelName);
    }

    public void chatRoomQuit(String channelId) {
        requests.add("chatRoomQuit " + channelId);
    }
}
