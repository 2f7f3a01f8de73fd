/*
 * Stand-in for the chat service's controller in the host game: the game hands in its language
 * and the language room table, and the lookups answer from that table.
 */
package com.elex.chatservice.controller;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class ChatServiceController {
    public static boolean chat_language_on = false;
    public static boolean chat_msg_independent = false;
    /** Set by the game. */
    public static String gameLanguage = "";
    /** Set by the game: xml id to room entry with "type", "channels", "language", "maximum_number" and "proportion". */
    public static JSONObject languageJsonObject = new JSONObject();

    public static String getGameLanguage() {
        return gameLanguage;
    }

    public static JSONObject getLanguageJsonObject() {
        return languageJsonObject;
    }

    /** A value of a room entry as text, or "" when the room or the key is missing. */
    public static String getLanguageJsonObjectByKey(String xmlId, String key) {
        JSONObject room = languageJsonObject.optJSONObject(xmlId);
        return room == null ? "" : room.optString(key, "");
    }

    /** The distinct room types, in table order; a new list each call. */
    public static ArrayList<String> getChatRoomTypes() {
        ArrayList<String> types = new ArrayList<>();
        for (Iterator<String> ids = languageJsonObject.keys(); ids.hasNext(); ) {
            String type = getLanguageJsonObjectByKey(ids.next(), "type");
            if (!type.isEmpty() && !types.contains(type)) types.add(type);
        }
        return types;
    }

    /** The xml id of room `index` of a type, or "" when there is none. */
    public static String getChatRoomXmlId(String type, String index) {
        for (Iterator<String> ids = languageJsonObject.keys(); ids.hasNext(); ) {
            String xmlId = ids.next();
            if (type.equals(getLanguageJsonObjectByKey(xmlId, "type")) && index.equals(getLanguageJsonObjectByKey(xmlId, "channels"))) {
                return xmlId;
            }
        }
        return "";
    }

    /** How many rooms a type has. */
    public static int getChatLanguageRoomMaxCount(String type) {
        int count = 0;
        for (Iterator<String> ids = languageJsonObject.keys(); ids.hasNext(); ) {
            if (type.equals(getLanguageJsonObjectByKey(ids.next(), "type"))) count++;
        }
        return count;
    }
}
