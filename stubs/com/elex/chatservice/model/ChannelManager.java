/*
 * Stand-in for the chat service's channel manager: keeps the game's channels by type and loads
 * their older messages from DBManager.
 */
package com.elex.chatservice.model;

import com.elex.chatservice.model.db.DBManager;

import java.util.ArrayList;
import java.util.HashMap;

public class ChannelManager {
    private static final ChannelManager instance = new ChannelManager();
    /** Set by the game: channel type to its channel. */
    public final HashMap<Integer, ChatChannel> channels = new HashMap<>();

    public static ChannelManager getInstance() {
        return instance;
    }

    public ChatChannel getChannel(int channelType) {
        return channels.get(channelType);
    }

    /**
     * Puts the stored messages with seq ids in [minSeqId, maxSeqId], or with `useTime` the 20
     * created before `minCreateTime`, in front of the channel's messages; false when there are none.
     */
    public boolean loadMoreMsgFromDB(ChatChannel channel, int minSeqId, int maxSeqId, int minCreateTime, boolean useTime) {
        DBManager db = DBManager.getInstance();
        ArrayList<MsgItem> msgs = useTime ? db.getMsgsBeforeTime(channel.getChatTable(), minCreateTime, 20)
                : db.getMsgsBySeqId(channel.getChatTable(), minSeqId, maxSeqId);
        if (msgs.isEmpty()) return false;
        channel.msgList.addAll(0, msgs);
        return true;
    }
}
