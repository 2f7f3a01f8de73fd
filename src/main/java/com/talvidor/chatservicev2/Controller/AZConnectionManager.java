/*
 * Decides where older chat messages come from when a channel asks for more history: the local
 * database by time, the local database by sequence-id range, the websocket history call, or a
 * native JNI call. `loadMoreMsg` calls `getLoadMoreMsgParam`, which checks the channel type and
 * builds an `AZLoadMoreMsgParam` by sequence id or by time. `loadMoreMsg` then dispatches on that
 * parameter's `fetchFromServer` and `useTime`. `didEndedCall` is posted when no parameter can be
 * built or a database load returns false. The singleton also reports a fixed connection state,
 * hands out increasing class guids and gives the current time in seconds.
 */
package com.talvidor.chatservicev2.Controller;

import android.graphics.Point;
import android.util.Log;
import android.util.Pair;

import com.elex.chatservice.controller.ChatServiceController;
import com.elex.chatservice.controller.JniController;
import com.elex.chatservice.model.ChannelManager;
import com.elex.chatservice.model.ChatChannel;
import com.elex.chatservice.model.db.DBManager;
import com.elex.chatservice.net.WebSocketManager;
import com.elex.chatservice.util.LogUtil;

import java.util.Arrays;

import org.telegram.messenger.FileLog;
import org.telegram.messenger.NotificationCenter;

public class AZConnectionManager {
    private static volatile AZConnectionManager Instance;
    private int lastClassGuid = 1;

    public static AZConnectionManager getInstance() {
        AZConnectionManager localInstance = Instance;
        if (localInstance == null) {
            synchronized (AZConnectionManager.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new AZConnectionManager();
                }
            }
        }
        return localInstance;
    }

    public int getConnectionState() {
        // Always reports connected; the other state constants are never returned here.
        return ConnectionStateConnected;
    }

    public static final int ConnectionStateConnected = 3;
    public static final int ConnectionStateConnecting = 1;
    public static final int ConnectionStateConnectingToProxy = 4;
    public static final int ConnectionStateUpdating = 5;
    public static final int ConnectionStateWaitingForNetwork = 2;

    public int generateClassGuid() {
        // The first call returns 1; each call then returns one more.
        return lastClassGuid++;
    }

    public int getCurrentTime() {
        // Unix time in seconds, truncated to int.
        return (int) (System.currentTimeMillis() / 1000);
    }

    private AZLoadMoreMsgParam getLoadMoreMsgParam(ChatChannel channel) {
        if (channel == null || channel.msgList == null) {
            return null;
        } else if (channel.channelType != 0 && channel.channelType != 1 && channel.channelType != 3) {
            return null;
        } else {
            return isReceiveFromServer(channel.channelType) ? getLoadMoreMsgParamBySeqId(channel) : getLoadMoreMsgParamByTime(channel);
        }
    }

    private boolean isReceiveFromServer(int chatType) {
        return WebSocketManager.isSupportedType(chatType);
    }

    private AZLoadMoreMsgParam getLoadMoreMsgParamByTime(ChatChannel channel) {
        int maxTime = channel.getMinCreateTime();
        // Pages back from the channel's oldest create time, passing 20 as the seq-id path does.
        Pair<Long, Long> times = DBManager.getInstance().getHistoryTimeRange(channel.getChatTable(), maxTime, 20);
        if (times != null) {
            return new AZLoadMoreMsgParam(times.first, times.second, false);
        } else {
            return null;
        }
    }

    private AZLoadMoreMsgParam getLoadMoreMsgParamBySeqId(ChatChannel channel) {
        int minSeqId = channel.getMinSeqId();
        // The oldest message is already seq 1 or below, so there is nothing older.
        if (minSeqId <= 1) {
            return null;
        } else {
            int maxSeqId = minSeqId - 1;
            // The page is the 20 ids just below the oldest. For example, `minSeqId` 50 gives
            // 30..49, and 15 gives 1..14 after clamping.
            int minId = maxSeqId - 20 + 1;
            if (minId <= 1) {
                minId = 1;
            }

            if (minSeqId > 0) {
                int cacheMsgCount = DBManager.getInstance().getMsgCountBetweenSeq(channel.getChatTable(), minSeqId - 20, minSeqId);
                // If at least 12 of the 20 preceding ids are already stored locally, that page is
                // served from the database.
                if (cacheMsgCount >= 12) {
                    return new AZLoadMoreMsgParam(minId, maxSeqId, false);
                }
            }

            int firstSeqId = -1;
            // Only types 0 and 1 ask the native side for a first seq id. For type 3 it stays -1,
            // and because `maxSeqId` is at least 1 here, type 3 falls through to the server path.
            if (channel.channelType == 0) {
                firstSeqId = (Integer) JniController.getInstance().excuteJNIMethod("getfirstSeqId", null);
            } else if (channel.channelType == 1) {
                firstSeqId = (Integer) JniController.getInstance().excuteJNIMethod("getfirstSeqId2", null);
            }

            // The page lies at or before the native first seq id, so the local database supplies
            // the nearest stored range of up to 20.
            if (maxSeqId <= firstSeqId) {
                Point result = DBManager.getInstance().getHistorySeqIdRange(channel.getChatTable(), maxSeqId, 20);
                if (result != null) {
                    FileLog.d("load from localdb");
                    return new AZLoadMoreMsgParam(result.x, result.y, false);
                }
                return null;
            }

            return new AZLoadMoreMsgParam(minId, maxSeqId, true);
        }
    }

    /**
     * Returns the overlap of the ranges [x, y] of both points, taking the smallest and largest of
     * the four endpoints that lie in both. For example, [1,10] and [5,20] sort to 1,5,10,20,
     * giving (5,10). Disjoint ranges such as [1,3] and [5,8] return null. It relies on x <= y in
     * each point.
     */
    public static Point getIntersection(Point p1, Point p2) {
        int[] arr = new int[]{p1.x, p1.y, p2.x, p2.y};
        Arrays.sort(arr);
        int point1 = -1;

        for (int i = 0; i < arr.length; ++i) {
            if (arr[i] >= p1.x && arr[i] <= p1.y && arr[i] >= p2.x && arr[i] <= p2.y) {
                point1 = arr[i];
                break;
            }
        }

        int point2 = -1;

        for (int i = arr.length - 1; i >= 0; --i) {
            if (arr[i] >= p1.x && arr[i] <= p1.y && arr[i] >= p2.x && arr[i] <= p2.y) {
                point2 = arr[i];
                break;
            }
        }

        return point1 != -1 && point2 != -1 ? new Point(point1, point2) : null;
    }

    public void loadMoreMsg(int channelType) {
        ChatChannel channel = ChannelManager.getInstance().getChannel(channelType);
        if (channel != null) {
            loadMoreMsg(channel);
        }
    }

    public void loadMoreMail(ChatChannel channel) {
        if (channel == null) {
            return;
        }
        LogUtil.trackPageView("LoadMoreMail");
        int oriTime = channel.getMinCreateTime();
        // Mail history always loads from the database by create time, with no seq-id range.
        ChannelManager.getInstance().loadMoreMsgFromDB(channel, -1, -1, oriTime, true);
    }


    public void loadMoreMsg(ChatChannel channel) {
        if (channel == null) {
            return;
        }
        AZLoadMoreMsgParam param = getLoadMoreMsgParam(channel);
        if (param != null) {
            // Any request that proceeds clears `isLoadingAllNew` first.
            channel.isLoadingAllNew = false;
            if (param.fetchFromServer) {
                FileLog.d("从server加载消息");
                if (WebSocketManager.isWebSocketEnabled() && WebSocketManager.isRecieveFromWebSocket(channel.channelType)) {
                    String roomId = "";
                    // Only country (0) and alliance (1) map to a room id; any other type requests
                    // history with an empty room id.
                    if (channel.channelType == 0) {
                        roomId = WebSocketManager.getCountryRoomId();
                    } else if (channel.channelType == 1) {
                        roomId = WebSocketManager.getAllianceRoomId();
                    }
                    WebSocketManager.getInstance().getHistoryMsgs(roomId, 0L, param.requestMaxTime);

                } else {
                    Log.i("TAG", "ChatServiceController.chat_msg_independent=" + ChatServiceController.chat_msg_independent);
                    ChatServiceController.chat_msg_independent = true;
                    if (ChatServiceController.chat_msg_independent) {
                        JniController.getInstance().excuteJNIVoidMethod("getMsgBySeqId", new Object[]{param.requestMinSeqId, param.requestMaxSeqId, channel.channelType, channel.channelID});
                    }
                }

            } else {
                FileLog.d("从db加载消息");
                boolean nothingLoaded = !param.useTime ? !ChannelManager.getInstance().loadMoreMsgFromDB(channel, param.requestMinSeqId, param.requestMaxSeqId, channel.getMinCreateTime(), false) : !ChannelManager.getInstance().loadMoreMsgFromDB(channel, -1, -1, channel.getMinCreateTime(), true);
                if (nothingLoaded) {
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.didEndedCall);
                }
            }
        } else {
            // No load parameter could be built, so `didEndedCall` is posted without loading
            // anything.
            NotificationCenter.getInstance().postNotificationName(NotificationCenter.didEndedCall);
        }
    }


}
