package com.lz.beauty.compare.shop.support.utils.widget.gridview.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lz.beauty.compare.shop.support.model.found.ChannelItemModel;
import com.lz.beauty.compare.shop.support.utils.widget.gridview.db.SQLHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道管理：把服务器给的频道存进数据库（按服务器的顺序），并读出用户的频道
 */
public class ChannelManage {

    private static ChannelManage channelManage;

    private SQLHelper helper;

    private ChannelManage(SQLHelper helper) {
        this.helper = helper;
    }

    public static synchronized ChannelManage getManage(SQLHelper helper) {
        if (channelManage == null || channelManage.helper != helper) {
            channelManage = new ChannelManage(helper);
        }
        return channelManage;
    }

    /**
     * 用服务器的频道替换库里的频道，全部作为用户的频道（selected = "1"）
     */
    public synchronized void initData(List<ChannelItemModel.Channel> channels) throws SQLException {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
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
                    values.put(SQLHelper.ORDER_ID, i);
                    values.put(SQLHelper.SELECTED, "1");
                    db.insert(SQLHelper.TABLE_CHANNEL, null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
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
