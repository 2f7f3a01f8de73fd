/*
 * One language chat room as `AZChatRoomController.getLanguageChatRooms` lists it for a picker.
 */
package com.talvidor.chatservicev2.Model;

public class CSLanguageChatRoomData {
    public String id;
    public String name;
    public boolean isSelect;
    public int count;
}
