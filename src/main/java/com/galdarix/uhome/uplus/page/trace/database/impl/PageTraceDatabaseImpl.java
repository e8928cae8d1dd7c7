/*
 * Stores page trace records in the SQLite file page_trace.db. onCreate builds the lifecycle,
 * click, load-time and big-data tables, each keyed by an autoincrement _id. The search methods
 * query all columns of one table and turn each cursor row into an item. insertLifecycle writes a
 * lifecycle row and its big-data row together, onBigDataUploaded marks or deletes big-data rows
 * after upload, and two purge methods remove rows older than a given time.
 */
package com.galdarix.uhome.uplus.page.trace.database.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galdarix.uhome.uplus.page.trace.database.PageTraceDataColumns;
import com.galdarix.uhome.uplus.page.trace.database.PageTraceDatabase;
import com.galdarix.uhome.uplus.page.trace.database.item.BigDataItem;
import com.galdarix.uhome.uplus.page.trace.database.item.ClickItem;
import com.galdarix.uhome.uplus.page.trace.database.item.LifecycleItem;
import com.galdarix.uhome.uplus.page.trace.database.item.LoadTimeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面打点数据库（SQLite）：生命周期、点击、加载时长三类打点记录与上报记录各一张表。
 */
public class PageTraceDatabaseImpl extends SQLiteOpenHelper implements PageTraceDatabase, PageTraceDataColumns {

    private static final String DATABASE_NAME = "page_trace.db";
    /**
     * onUpgrade is empty, so raising this number makes SQLite run it without changing any existing
     * table.
     */
    private static final int DATABASE_VERSION = 1;

    public PageTraceDatabaseImpl(Context context) {
        // The application context is passed so the helper does not hold on to an Activity.
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the database file does not exist yet, so a change here reaches
        // existing installs only through onUpgrade.
        db.execSQL("CREATE TABLE " + TABLE_LIFECYCLE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + LC_SESSION + " TEXT, " + LC_USER_ID + " TEXT, " + LC_PAGE_NAME + " TEXT, " + LC_URL + " TEXT, "
                + LC_STATIC_URL + " TEXT, " + LC_EXTEND_INFO + " TEXT, " + LC_APP_EVENT + " INTEGER, "
                + LC_BROWSER + " TEXT, " + LC_TIME + " INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_CLICK + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + C_SESSION + " TEXT, " + C_TIME + " INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_LOAD_TIME + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + LT_SESSION + " TEXT, " + LT_TIME + " INTEGER)");
        // uploaded defaults to 0, so rows from insertLifecycle, which never sets it, start as
        // pending.
        db.execSQL("CREATE TABLE " + TABLE_BIG_DATA + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + BD_SESSION + " TEXT, " + BD_CONTENT + " TEXT, " + BD_UPLOADED + " INTEGER NOT NULL DEFAULT 0, "
                + BD_TIME + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public List<LifecycleItem> searchLifecycleList(String selection, String[] selectionArgs, String orderBy, String limit) {
        List<LifecycleItem> list = new ArrayList<>();
        // try-with-resources closes the cursor even when a column lookup throws; a null projection
        // reads every column.
        try (Cursor cursor = getReadableDatabase().query(TABLE_LIFECYCLE, null, selection, selectionArgs,
                null, null, orderBy, limit)) {
            while (cursor.moveToNext()) {
                LifecycleItem item = new LifecycleItem();
                // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing,
                // rather than returning -1.
                item.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
                item.setSession(cursor.getString(cursor.getColumnIndexOrThrow(LC_SESSION)));
                item.setUserId(cursor.getString(cursor.getColumnIndexOrThrow(LC_USER_ID)));
                item.setPageName(cursor.getString(cursor.getColumnIndexOrThrow(LC_PAGE_NAME)));
                item.setUrl(cursor.getString(cursor.getColumnIndexOrThrow(LC_URL)));
                item.setStaticUrl(cursor.getString(cursor.getColumnIndexOrThrow(LC_STATIC_URL)));
                item.setExtendInfo(cursor.getString(cursor.getColumnIndexOrThrow(LC_EXTEND_INFO)));
                item.setAppEvent(cursor.getInt(cursor.getColumnIndexOrThrow(LC_APP_EVENT)));
                item.setBrowser(cursor.getString(cursor.getColumnIndexOrThrow(LC_BROWSER)));
                item.setTime(cursor.getLong(cursor.getColumnIndexOrThrow(LC_TIME)));
                list.add(item);
            }
        }
        return list;
    }

    @Override
    public List<ClickItem> searchClickList(String selection, String[] selectionArgs, String orderBy, String limit) {
        List<ClickItem> list = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE_CLICK, null, selection, selectionArgs,
                null, null, orderBy, limit)) {
            while (cursor.moveToNext()) {
                ClickItem item = new ClickItem();
                item.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
                item.setSession(cursor.getString(cursor.getColumnIndexOrThrow(C_SESSION)));
                item.setTime(cursor.getLong(cursor.getColumnIndexOrThrow(C_TIME)));
                list.add(item);
            }
        }
        return list;
    }

    @Override
    public List<LoadTimeItem> searchLoadTimeList(String selection, String[] selectionArgs, String orderBy, String limit) {
        List<LoadTimeItem> list = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE_LOAD_TIME, null, selection, selectionArgs,
                null, null, orderBy, limit)) {
            while (cursor.moveToNext()) {
                LoadTimeItem item = new LoadTimeItem();
                item.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
                item.setSession(cursor.getString(cursor.getColumnIndexOrThrow(LT_SESSION)));
                item.setTime(cursor.getLong(cursor.getColumnIndexOrThrow(LT_TIME)));
                list.add(item);
            }
        }
        return list;
    }

    @Override
    public List<BigDataItem> searchBigDataList(String selection, String[] selectionArgs, String orderBy, String limit) {
        List<BigDataItem> list = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE_BIG_DATA, null, selection, selectionArgs,
                null, null, orderBy, limit)) {
            while (cursor.moveToNext()) {
                BigDataItem item = new BigDataItem();
                item.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
                item.setSession(cursor.getString(cursor.getColumnIndexOrThrow(BD_SESSION)));
                item.setContent(cursor.getString(cursor.getColumnIndexOrThrow(BD_CONTENT)));
                // Any nonzero value reads as uploaded; onBigDataUploaded only ever writes 1.
                item.setUploaded(cursor.getInt(cursor.getColumnIndexOrThrow(BD_UPLOADED)) != 0);
                item.setTime(cursor.getLong(cursor.getColumnIndexOrThrow(BD_TIME)));
                list.add(item);
            }
        }
        return list;
    }

    @Override
    public void insertLifecycle(LifecycleItem item, String uploadContent) {
        ContentValues lifecycle = new ContentValues();
        lifecycle.put(LC_SESSION, item.getSession());
        lifecycle.put(LC_USER_ID, item.getUserId());
        lifecycle.put(LC_PAGE_NAME, item.getPageName());
        lifecycle.put(LC_URL, item.getUrl());
        lifecycle.put(LC_STATIC_URL, item.getStaticUrl());
        lifecycle.put(LC_EXTEND_INFO, item.getExtendInfo());
        lifecycle.put(LC_APP_EVENT, item.getAppEvent());
        lifecycle.put(LC_BROWSER, item.getBrowser());
        lifecycle.put(LC_TIME, item.getTime());
        // The big-data row copies the lifecycle row's session and time, and deleteUploadedBefore
        // later compares against that time.
        ContentValues bigData = new ContentValues();
        bigData.put(BD_SESSION, item.getSession());
        bigData.put(BD_CONTENT, uploadContent);
        bigData.put(BD_TIME, item.getTime());
        SQLiteDatabase db = getWritableDatabase();
        // insertOrThrow throws on failure, which skips setTransactionSuccessful, so endTransaction
        // rolls back and neither row is kept alone.
        db.beginTransaction();
        try {
            db.insertOrThrow(TABLE_LIFECYCLE, null, lifecycle);
            db.insertOrThrow(TABLE_BIG_DATA, null, bigData);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onBigDataUploaded(List<BigDataItem> items, boolean trim) {
        SQLiteDatabase db = getWritableDatabase();
        // One ContentValues is shared by every update in the loop.
        ContentValues uploaded = new ContentValues();
        uploaded.put(BD_UPLOADED, 1);
        db.beginTransaction();
        try {
            // Each item is matched by id only; an id no longer in the table changes nothing, and
            // an empty list commits an empty transaction.
            for (BigDataItem item : items) {
                String[] args = {String.valueOf(item.getId())};
                if (trim) {
                    // With trim the row is removed at once; otherwise it stays, marked, until
                    // deleteUploadedBefore removes it.
                    db.delete(TABLE_BIG_DATA, ID + "=?", args);
                } else {
                    db.update(TABLE_BIG_DATA, uploaded, ID + "=?", args);
                }
            }
            // Reached only when every delete or update ran; an exception earlier rolls back the
            // whole batch.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int deletePageTracesBefore(long time) {
        // The cutoff is strict: with time 1000, a row at 999 is deleted and one at 1000 is kept.
        String[] args = {String.valueOf(time)};
        SQLiteDatabase db = getWritableDatabase();
        // Returns the sum of the three counts, e.g. 3 lifecycle, 0 click and 2 load-time rows give
        // 5; each delete commits on its own, and the big-data table is left alone.
        return db.delete(TABLE_LIFECYCLE, LC_TIME + "<?", args) + db.delete(TABLE_CLICK, C_TIME + "<?", args)
                + db.delete(TABLE_LOAD_TIME, LT_TIME + "<?", args);
    }

    @Override
    public int deleteUploadedBefore(long time) {
        // Only rows marked uploaded and older than time are deleted; pending rows stay however old
        // they are.
        return getWritableDatabase().delete(TABLE_BIG_DATA, BD_UPLOADED + "=1 AND " + BD_TIME + "<?",
                new String[]{String.valueOf(time)});
    }
}
