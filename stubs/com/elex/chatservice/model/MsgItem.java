/*
 * Stand-in for the chat service's message: what the history loads need of one.
 */
package com.elex.chatservice.model;

public class MsgItem {
    public int sequenceId;
    public int createTime;
    public String msg;

    public MsgItem(int sequenceId, int createTime, String msg) {
        this.sequenceId = sequenceId;
        this.createTime = createTime;
        this.msg = msg;
    }
}
