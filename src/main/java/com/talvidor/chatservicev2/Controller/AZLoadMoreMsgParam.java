/*
 * Where `AZConnectionManager.loadMoreMsg` loads older messages from: a seq-id range, or with
 * `useTime` a create-time range; from the server when `fetchFromServer`, else from the database.
 */
package com.talvidor.chatservicev2.Controller;

public class AZLoadMoreMsgParam {
    public boolean fetchFromServer;
    public boolean useTime;
    public int requestMinSeqId;
    public int requestMaxSeqId;
    public long requestMaxTime;

    public AZLoadMoreMsgParam(int minSeqId, int maxSeqId, boolean fetchFromServer) {
        this.requestMinSeqId = minSeqId;
        this.requestMaxSeqId = maxSeqId;
        this.fetchFromServer = fetchFromServer;
    }

    public AZLoadMoreMsgParam(long minTime, long maxTime, boolean fetchFromServer) {
        this.useTime = true;
        this.requestMaxTime = maxTime;
        this.fetchFromServer = fetchFromServer;
    }
}
