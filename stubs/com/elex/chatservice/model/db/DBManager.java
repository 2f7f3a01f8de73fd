/*
 * Stand-in for the chat service's local database: keeps every channel's messages in one SQLite
 * table, by the channel's table name, in an in-memory database.
 */
package com.elex.chatservice.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.util.Pair;

import com.elex.chatservice.model.MsgItem;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
    private static final String TABLE = "messages";
    private static final DBManager instance = new DBManager();
    private SQLiteDatabase db;

    public static DBManager getInstance() {
        return instance;
    }

    private SQLiteDatabase getDb() {
        if (db == null) {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE " + TABLE + " (chat_table TEXT, seq_id INTEGER, create_time INTEGER, msg TEXT)");
        }
        return db;
    }

    public void insertMsgs(String table, List<MsgItem> msgs) {
        for (MsgItem item : msgs) {
            ContentValues values = new ContentValues();
            values.put("chat_table", table);
            values.put("seq_id", item.sequenceId);
            values.put("create_time", item.createTime);
            values.put("msg", item.msg);
            getDb().insert(TABLE, null, values);
        }
    }

    /** Up to `limit` messages of a table that match `where`, the last by `order` chosen, returned oldest first. */
    private ArrayList<MsgItem> getMsgs(String table, String where, String order, String limit, int... args) {
        String[] selectionArgs = new String[args.length + 1];
        selectionArgs[0] = table;
        for (int i = 0; i < args.length; i++) selectionArgs[i + 1] = String.valueOf(args[i]);
        ArrayList<MsgItem> msgs = new ArrayList<>();
        try (Cursor cursor = getDb().query(TABLE, new String[]{"seq_id", "create_time", "msg"}, "chat_table = ? AND " + where,
                selectionArgs, null, null, order + " DESC", limit)) {
            while (cursor.moveToNext()) {
                msgs.add(0, new MsgItem(cursor.getInt(0), cursor.getInt(1), cursor.getString(2)));
            }
        }
        return msgs;
    }

    public ArrayList<MsgItem> getMsgsBySeqId(String table, int minSeqId, int maxSeqId) {
        return getMsgs(table, "seq_id BETWEEN ? AND ?", "seq_id", null, minSeqId, maxSeqId);
    }

    public ArrayList<MsgItem> getMsgsBeforeTime(String table, int maxTime, int count) {
        return getMsgs(table, "create_time < ?", "create_time", String.valueOf(count), maxTime);
    }

    /** The first and last create time of the `count` messages before `maxTime`, or null when there are none. */
    public Pair<Long, Long> getHistoryTimeRange(String table, int maxTime, int count) {
        ArrayList<MsgItem> msgs = getMsgsBeforeTime(table, maxTime, count);
        if (msgs.isEmpty()) return null;
        return new Pair<>((long) msgs.get(0).createTime, (long) msgs.get(msgs.size() - 1).createTime);
    }

    /** How many messages have seq ids from `minSeqId` up to, not including, `maxSeqId`. */
    public int getMsgCountBetweenSeq(String table, int minSeqId, int maxSeqId) {
        return (int) DatabaseUtils.queryNumEntries(getDb(), TABLE, "chat_table = ? AND seq_id >= ? AND seq_id < ?",
                new String[]{table, String.valueOf(minSeqId), String.valueOf(maxSeqId)});
    }

    /** The lowest and highest seq id of the `count` messages at or below `maxSeqId`, or null when there are none. */
    public Point getHistorySeqIdRange(String table, int maxSeqId, int count) {
        ArrayList<MsgItem> msgs = getMsgs(table, "seq_id <= ?", "seq_id", String.valueOf(count), maxSeqId);
        if (msgs.isEmpty()) return null;
        return new Point(msgs.get(0).sequenceId, msgs.get(msgs.size() - 1).sequenceId);
    }
}
