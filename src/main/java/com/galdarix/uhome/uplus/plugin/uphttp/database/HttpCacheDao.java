/*
 * Keeps the latest response for each url in one SQLite table behind a process-wide open helper.
 * init must run with a context before the other methods do anything: until then, inserts are
 * logged and dropped and queries return null. generateDBValues turns a cache info into a row
 * stamped with the current time, and because url is the primary key, an insert replaces any row
 * for the same url. Queries read that row back into a new HttpCacheInfo.
 */
package com.galdarix.uhome.uplus.plugin.uphttp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galdarix.uhome.uplus.plugin.uphttp.util.HttpPluginLogger;

/**
 * SQLite cache of successful responses, one row an url (the last response wins).
 */
public class HttpCacheDao implements DatabaseDelegate {
    static final String DB_NAME = "up_http_plugin_cache.db";
    static final String TABLE = "http_cache";
    static final String COLUMN_URL = "url";
    static final String COLUMN_STATUS = "status";
    static final String COLUMN_RESPOND = "respond";
    static final String COLUMN_RESPHEADERS = "respheaders";
    static final String COLUMN_TIME = "time";

    /**
     * Shared by every instance; volatile together with the lock in init, so only one helper is
     * ever created.
     */
    private static volatile SQLiteOpenHelper helper;

    public static void init(Context context) {
        // Once a helper exists, later calls return without locking; a null context is ignored and
        // leaves the cache off.
        if (helper != null || context == null) {
            return;
        }
        synchronized (HttpCacheDao.class) {
            if (helper == null) {
                // The application context is used so the helper does not keep a shorter-lived
                // context alive.
                helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                        db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_URL + " TEXT PRIMARY KEY, "
                                + COLUMN_STATUS + " INTEGER, " + COLUMN_RESPOND + " TEXT, "
                                + COLUMN_RESPHEADERS + " TEXT, " + COLUMN_TIME + " INTEGER)");
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                };
            }
        }
    }

    public static ContentValues generateDBValues(HttpCacheInfo info) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_URL, info.getUrl());
        values.put(COLUMN_STATUS, info.getStatus());
        values.put(COLUMN_RESPOND, info.getRespond());
        values.put(COLUMN_RESPHEADERS, info.getRespheaders());
        // The time column records when the values were generated; any time already on the info is
        // not used.
        values.put(COLUMN_TIME, System.currentTimeMillis());
        return values;
    }

    @Override
    public void insertOrUpdateResponseByUrl(ContentValues values) {
        if (helper == null) {
            HttpPluginLogger.logger().warn("HttpCacheDao not initialized");
            return;
        }
        // CONFLICT_REPLACE on the url key deletes the older row and inserts the new one.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public HttpCacheInfo queryResponseByUrl(String url) {
        if (helper == null || url == null) {
            return null;
        }
        // try-with-resources closes the cursor on every path, including the early null return.
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE, null, COLUMN_URL + " = ?",
                new String[]{url}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // An info read back from the cache always has shouldCache set to true.
            HttpCacheInfo info = new HttpCacheInfo(url, true);
            info.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_STATUS)));
            info.setRespond(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_RESPOND)));
            info.setRespheaders(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_RESPHEADERS)));
            info.setTime(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_TIME)));
            return info;
        }
    }
}
