/*
 * Keeps the channel list in the SQLite table defined by SQLHelper and tracks which channels the
 * user has chosen. initData rewrites the table from a server list inside one transaction, carrying
 * over each known channel's selected flag. setSelected updates one flag, and getUserChannel reads
 * channels by flag in stored order. All public methods synchronize on the single shared instance,
 * so writes and reads do not interleave.
 */
package com.lz.beauty.compare.shop.support.utils.widget.gridview.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lz.beauty.compare.shop.support.model.found.ChannelItemModel;
import com.lz.beauty.compare.shop.support.utils.widget.gridview.db.SQLHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 频道管理：把服务器给的频道存进数据库（按服务器的顺序），读出用户的频道和其他频道，并记下用户的选择
 */
public class ChannelManage {

    private static ChannelManage channelManage;

    private SQLHelper helper;

    private ChannelManage(SQLHelper helper) {
        this.helper = helper;
    }

    public static synchronized ChannelManage getManage(SQLHelper helper) {
        // A new instance replaces the cached one when a different helper is passed, so the cached
        // object always uses the latest helper given.
        if (channelManage == null || channelManage.helper != helper) {
            channelManage = new ChannelManage(helper);
        }
        return channelManage;
    }

    /**
     * 用服务器的频道替换库里的频道：库里已有的频道保留用户的选择，新频道作为用户的频道（selected = "1"），
     * 服务器没有的频道删去
     */
    public synchronized void initData(List<ChannelItemModel.Channel> channels) throws SQLException {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Old flags are read before the delete so a user's choice survives the rewrite; if a
            // channel id appears in several rows, the last row read wins.
            Map<Integer, String> chosen = new HashMap<Integer, String>();
            Cursor cursor = db.query(SQLHelper.TABLE_CHANNEL, new String[] { SQLHelper.CHANNEL_ID, SQLHelper.SELECTED },
                    null, null, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    chosen.put(cursor.getInt(0), cursor.getString(1));
                }
            } finally {
                cursor.close();
            }
            // Deleting and reinserting inside the transaction means a failure before
            // setTransactionSuccessful rolls back to the old table instead of leaving it empty.
            db.delete(SQLHelper.TABLE_CHANNEL, null, null);
            if (channels != null) {
                for (int i = 0; i < channels.size(); i++) {
                    ChannelItemModel.Channel channel = channels.get(i);
                    if (channel == null) {
                        continue;
                    }
                    ContentValues values = new ContentValues();
                    values.put(SQLHelper.CHANNEL_ID, channel.channel_id);
                    values.put(SQLHelper.NAME, channel.name);
                    // The list index becomes order_id, so reads return server order; skipped null
                    // entries leave gaps (for example 0 and 2), which still sort correctly.
                    values.put(SQLHelper.ORDER_ID, i);
                    values.put(SQLHelper.SELECTED,
                            chosen.containsKey(channel.channel_id) ? chosen.get(channel.channel_id) : "1");
                    db.insert(SQLHelper.TABLE_CHANNEL, null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 记下用户的选择："1" 为用户的频道，"0" 为其他频道
     */
    public synchronized void setSelected(int channelId, String selected) throws SQLException {
        ContentValues values = new ContentValues();
        values.put(SQLHelper.SELECTED, selected);
        // An unknown channelId matches no row and changes nothing.
        helper.getWritableDatabase().update(SQLHelper.TABLE_CHANNEL, values, SQLHelper.CHANNEL_ID + "=?",
                new String[] { String.valueOf(channelId) });
    }

    /**
     * 读出 selected 为该值的频道（"1" 为用户的频道），按存入的顺序
     */
    public synchronized List<ChannelItemModel.Channel> getUserChannel(String selected) throws SQLException {
        List<ChannelItemModel.Channel> list = new ArrayList<ChannelItemModel.Channel>();
        Cursor cursor = helper.getReadableDatabase().query(SQLHelper.TABLE_CHANNEL,
                new String[] { SQLHelper.CHANNEL_ID, SQLHelper.NAME }, SQLHelper.SELECTED + "=?",
                new String[] { selected == null ? "" : selected }, null, null, SQLHelper.ORDER_ID + " ASC");
        try {
            while (cursor.moveToNext()) {
                ChannelItemModel.Channel channel = new ChannelItemModel.Channel();
                channel.channel_id = cursor.getInt(0);
                channel.name = cursor.getString(1);
                list.add(channel);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
