/*
 * Creates and opens channel.db, which holds one table of channels. Each row has a server id, a
 * name, a sort position and a selected flag stored as text.
 */
package com.lz.beauty.compare.shop.support.utils.widget.gridview.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 发现页频道的数据库
 */
public class SQLHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "channel.db";
    public static final int VERSION = 1;

    public static final String TABLE_CHANNEL = "channel";
    public static final String ID = "_id";
    public static final String CHANNEL_ID = "channel_id";
    public static final String NAME = "name";
    public static final String ORDER_ID = "order_id";
    /** "1" 为用户的频道，"0" 为其他频道 */
    public static final String SELECTED = "selected";

    public SQLHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets onUpgrade reuse this statement without failing when the table is
        // already there.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CHANNEL + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CHANNEL_ID + " INTEGER, " + NAME + " TEXT, " + ORDER_ID + " INTEGER, " + SELECTED + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade keeps existing rows and only creates the table if it is missing.
        onCreate(db);
    }
}
