/*
 * Keeps the latest JSON text for each key in SQLite, with one table per subclass. All four tables
 * live in one database, opened through a single shared SQLiteOpenHelper. Subclasses pass their
 * table name to the constructor and wrap the protected get in their own readers. add writes a row
 * or replaces the existing one. Every table holds the key as primary key, the JSON, and the write
 * time in milliseconds; this class stores the time but never reads it.
 */
package com.lz.beauty.compare.shop.support.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 接口返回的 JSON 缓存：每个子类一张表，按 key（一般是 shop_id）存一份最新的 JSON 文本。
 * 四张表在同一个数据库 beauty_cache.db 里。
 */
public abstract class BaseDBManager {

    private static final String DB_NAME = "beauty_cache.db";
    private static final int DB_VERSION = 1;

    static final String TABLE_GLOBAL = "global_cache";
    static final String TABLE_HOME = "home_cache";
    static final String TABLE_FILTER = "filter_cache";
    static final String TABLE_ORDER = "order_cache";

    private static final String COLUMN_KEY = "cache_key";
    private static final String COLUMN_JSON = "json";
    private static final String COLUMN_TIME = "update_time";

    /**
     * Shared by all instances and guarded by the class lock. helperContext records which
     * application context the helper was built with.
     */
    private static CacheDBHelper sharedHelper;
    private static Context helperContext;

    private final String table;
    private final CacheDBHelper helper;

    protected BaseDBManager(Context context, String table) {
        this.table = table;
        // Uses the application context so the static helper does not hold on to an Activity. Falls
        // back to the given context when getApplicationContext returns null.
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        synchronized (BaseDBManager.class) {
            // One helper per application instance, shared by the four caches
            if (sharedHelper == null || helperContext != appContext) {
                sharedHelper = new CacheDBHelper(appContext);
                helperContext = appContext;
            }
            this.helper = sharedHelper;
        }
    }

    /**
     * 存入（覆盖）key 对应的 JSON
     */
    public void add(String json, String key) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_KEY, normalize(key));
        values.put(COLUMN_JSON, json);
        values.put(COLUMN_TIME, System.currentTimeMillis());
        // CONFLICT_REPLACE removes any row with the same key and inserts the new one, so each key
        // holds only the newest JSON and its time.
        helper.getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 读出 key 对应的 JSON，没有时返回 null
     */
    protected String get(String key) {
        // The key is passed as a bound argument. Because the key is the primary key, at most one
        // row can match.
        Cursor cursor = helper.getReadableDatabase().query(table, new String[] { COLUMN_JSON },
                COLUMN_KEY + "=?", new String[] { normalize(key) }, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /** SQLite 不能绑定 null，未知的 key 统一存成 "" */
    private static String normalize(String key) {
        return key == null ? "" : key;
    }

    private static class CacheDBHelper extends SQLiteOpenHelper {

        CacheDBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String[] tables = { TABLE_GLOBAL, TABLE_HOME, TABLE_FILTER, TABLE_ORDER };
            for (String t : tables) {
                // IF NOT EXISTS lets onUpgrade call this method without failing on tables that
                // already exist.
                db.execSQL("CREATE TABLE IF NOT EXISTS " + t + " (" + COLUMN_KEY + " TEXT PRIMARY KEY NOT NULL, "
                        + COLUMN_JSON + " TEXT, " + COLUMN_TIME + " INTEGER)");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade only creates missing tables; existing rows and columns stay as they are.
            onCreate(db);
        }
    }
}
