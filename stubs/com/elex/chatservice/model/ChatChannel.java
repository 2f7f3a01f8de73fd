/*
 * Stand-in for the chat service's channel: its type, id and loaded messages, oldest first.
 */
package com.elex.chatservice.model;

import java.util.ArrayList;

public class ChatChannel {
    public int channelType;
    public String channelID;
    public ArrayList<MsgItem> msgList = new ArrayList<>();
    public boolean isLoadingAllNew;

    public ChatChannel(int channelType, String channelID) {
        this.channelType = channelType;
        this.channelID = channelID;
    }

    /** The smallest seq id among the loaded messages, 0 when none is loaded. */
    public int getMinSeqId() {
        int min = 0;
        for (MsgItem item : msgList) {
            if (min == 0 || item.sequenceId < min) min = item.sequenceId;
        }
        return min;
    }

    /** The oldest create time among the loaded messages, 0 when none is loaded. */
    public int getMinCreateTime() {
        int min = 0;
        for (MsgItem item : msgList) {
            if (min == 0 || item.createTime < min) min = item.createTime;
        }
        return min;
    }

    /** The name under which DBManager keeps this channel's messages. */
    public String getChatTable() {
        return "Chat_" + channelType + "_" + channelID;
    }
}
