/*
 * Stores analytics events with their key/value headers and trace payloads in SQLite through one
 * shared instance, and returns them in batches of at most 50 rows for upload. Events go into
 * uanalytics_table with child rows in uanalytics_header, and traces go into the trace table. After
 * a send, callers delete the delivered rows. An event whose delete misses can get send_flag=1, so
 * the loaders skip it and purgeStaleData removes it later. Expiry for both kinds uses the
 * configured expire time in days, each trace insert schedules a size check that trims the oldest
 * traces, and repeated read failures drop and recreate the failing table.
 */
package com.galdarix.uhome.analytics.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.uhome.analytics.trace.SdkConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

public class AnalyticsDao {

    /**
     * Reset threshold for the failure counters. The checks use `count++ > 50`, which compares the
     * old value, so the table reset fires on the 52nd failure since the last reset. The counters
     * are never cleared on success.
     */
    private static final int MAX_FAILURE_CHECK_NUM = 50;
    /**
     * miliseconds in one day, 1000 * 60 * 60 * 24
     */
    private static final long MS_IN_ONE_DAY = 86400000L;

    /**
     * seconds in one day
     */
    private static final int S_IN_ONE_DAY = 86400;

    /**
     * Lazily created by getInstance and set back to null by clearDatabase, so the next getInstance
     * builds a fresh helper.
     */
    private static AnalyticsDao instance;

    /**
     * Opens the database for every query. resetTable also calls its onCreate to rebuild the schema
     * after dropping a table.
     */
    private AnalyticsDbHelper dbHelper;

    /**
     * record the current event load failure count
     */
    private int eventFailureCount;
    /**
     * record the current trace load failure count
     */
    private int traceFailureCount;

    /**
     * Writes the timedate column in local time, a form SQLite strftime('%s', ...) can parse. The
     * expiry queries compare it against 'now', 'localtime'. It is only used inside the
     * synchronized insertEvent.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Private, so instances come only from getInstance.
     */
    private AnalyticsDao(Context context) {
        dbHelper = new AnalyticsDbHelper(context);

        // ensure the initial value is 0
        eventFailureCount = 0;
        traceFailureCount = 0;
    }

    /**
     * Keeps the application context, so the helper never holds a shorter-lived context. The
     * context argument is used only on the first call; later calls ignore it.
     */
    public static synchronized AnalyticsDao getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * insert traces
     *
     * @param items trace item list
     */
    public synchronized void insertTraces(Queue<TraceItem> items) {
        // Drains the queue with poll and inserts every row in one transaction. Items with an empty
        // business id or an empty payload are logged and dropped. Items that throw are also
        // dropped. Items whose insert returns a non-positive row id are put back into the caller's
        // queue after the loop, so they can be retried.
        if (items != null && !items.isEmpty()) {
            // One ContentValues is reused for every item. It is cleared in the finally block, so
            // one item's columns never carry into the next insert.
            ContentValues values = new ContentValues();
            LinkedList<TraceItem> failedItems = new LinkedList<>();
            SQLiteDatabase database = null;
            int count = 0;
            long result;
            try {
                database = dbHelper.getWritableDatabase();
                database.beginTransaction();

                // The loop ends when poll returns null. Failed items are buffered in failedItems
                // rather than offered back to the queue here; otherwise poll would hand them out
                // again and the loop would never end.
                while (true) {
                    TraceItem item = items.poll();
                    if (item == null) {
                        break;
                    }
                    try {
                        if (TextUtils.isEmpty(item.getBusinessId())) {
                            uSDKLogger.w("insert trace fail because bid == null");
                            continue;
                        }

                        final byte[] payload = item.getPayload();
                        if (payload == null || payload.length == 0) {
                            uSDKLogger.w("insert trace fail bid:%s  with null content", item.getBusinessId());
                            continue;
                        }

                        values.put("trace_content", payload);
                        values.put("timestamp", item.getTimestamp());
                        values.put("b_id", item.getBusinessId());
                        result = database.insert("trace", null, values);
                        // insert returns -1 on failure and row ids start at 1, so only a positive
                        // result counts as stored.
                        if (result > 0) {
                            count++;
                        } else {
                            failedItems.offer(item);
                            uSDKLogger.w("insert trace failed, id = %d, item = %s", result, item);
                        }
                    } catch (Exception e) {
                        uSDKLogger.w("insert trace occur exception. Exception -> %s", e);
                    } finally {
                        values.clear();
                    }
                }
            } catch (Exception e) {
                uSDKLogger.w("insert traces exception -> %s", e);
            }

            if (database != null) {
                // Commits only if at least one row went in; otherwise endTransaction rolls back.
                // For example, three polled items that all fail leave count at 0, the transaction
                // is rolled back, and all three are re-queued.
                if (count > 0) {
                    database.setTransactionSuccessful();
                }
                endTransaction(database);
            }

            if (!failedItems.isEmpty()) {
                items.addAll(failedItems);
            }
            uSDKLogger.d("insert traces success count[%d], failed count[%d]", count, failedItems.size());
            // Runs after every non-empty batch, even when nothing was inserted.
            scheduleMaximumCheck();
        } else {
            uSDKLogger.w("insert traces with null or empty");
        }
    }

    /**
     * insert one trace
     *
     * @param item trace item
     * @return true if insert trace success
     */
    public synchronized boolean insertTrace(TraceItem item) {
        // Applies the same checks as insertTraces and returns false without opening the database.
        if (item == null) {
            uSDKLogger.w("insert one trace with null");
            return false;
        }

        if (TextUtils.isEmpty(item.getBusinessId())) {
            uSDKLogger.w("insert one trace fail because bid == null");
            return false;
        }

        final byte[] payload = item.getPayload();
        if (payload == null || payload.length == 0) {
            uSDKLogger.w("insert one trace fail bid:%s  with null content", item.getBusinessId());
            return false;
        }

        SQLiteDatabase database = null;
        boolean insertSuccess = false;
        try {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("trace_content", payload);
            values.put("timestamp", item.getTimestamp());
            values.put("b_id", item.getBusinessId());
            if (database.insert("trace", null, values) > 0) {
                database.setTransactionSuccessful();
                insertSuccess = true;
            }
        } catch (Exception e) {
            uSDKLogger.w("insertOneTrace excp -> %s", e);
        } finally {
            // Runs even if getWritableDatabase threw, which is why endTransaction accepts null.
            // The size check is scheduled whether or not the insert succeeded.
            endTransaction(database);
            scheduleMaximumCheck();
        }

        return insertSuccess;
    }

    /**
     * insert on event data to database
     *
     * @param item event data
     * @return true if insert event success
     */
    public synchronized boolean insertEvent(DataItem item, List<EventHeader> items) {
        // Writes the event row and all its headers in one transaction. It returns true only when
        // the commit is reached. A null item or a null header list throws inside the try, so the
        // call returns false after a rollback. An empty header list commits the event alone, and
        // such events are later returned by loadEventsWithoutHeaders.
        SQLiteDatabase database = null;
        boolean insertSuccess = false;
        long itemId = 0L;
        try {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("session", item.getSession());
            values.put("contentdata", item.getContentData());
            values.put("uid", item.getUid());
            // The stored time is the moment of insertion, not a time carried by the item.
            values.put("timedate", dateFormat.format(new Date()));
            values.put("cmd", item.getCmd());
            itemId = database.insert(("uanalytics_table"), null, values);
            uSDKLogger.d("itemId = %d", itemId);

            if (itemId != 0 && items.size() > 0) {
                int headerLen = 0;
                for (EventHeader header : items) {
                    // Writes the new row id into the caller's header objects, even if the
                    // transaction is later rolled back.
                    header.setItemId((int) itemId);

                    ContentValues valuesHeader = new ContentValues();
                    valuesHeader.put("item_id", itemId);
                    valuesHeader.put("key", header.getKey());
                    valuesHeader.put("value", header.getValue());
                    if (database.insert("uanalytics_header", null, valuesHeader) > 0) {
                        headerLen++;
                    }
                }

                if (headerLen != items.size()) {
                    uSDKLogger.d("header save count not equals list size! headerCount = %d, size = %d", headerLen, items.size());
                    // Returning here skips setTransactionSuccessful, and the finally block still
                    // ends the transaction. The event row and any headers already written are
                    // therefore rolled back.
                    return false;
                }
            }

            if (itemId > 0) {
                database.setTransactionSuccessful();
                insertSuccess = true;
            }
        } catch (Exception e) {
            uSDKLogger.w("insertOneEvent excp -> %s", e);
        } finally {
            endTransaction(database);
        }

        return insertSuccess;
    }

    /**
     * delete event item from database
     *
     * @param items event data items
     */
    public synchronized void deleteEventItems(ArrayList<DataItem> items) {
        // Deletes each item's event row and header rows in one transaction, keyed by item id.
        if (ListUtil.isEmpty(items)) {
            return;
        }

        // Maps item id to whether the event row delete matched a row.
        SparseBooleanArray arr = new SparseBooleanArray();
        DataItem item;
        SQLiteDatabase database = null;
        int result;
        try {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            for (int i = 0; i < items.size(); i++) {
                item = items.get(i);
                result = database.delete("uanalytics_table", "item_id=?",
                        new String[]{"" + item.getItemId()});
                uSDKLogger.i("Delete item: %d, result: %d", item.getItemId(), result);
                // Stores one key per distinct id, whether or not the delete hit. A repeated id in
                // the list overwrites its earlier entry instead of adding a key.
                arr.append(item.getItemId(), result > 0);

                result = database.delete("uanalytics_header", "item_id=?",
                        new String[]{"" + item.getItemId()});
                uSDKLogger.i("Delete header item: %d, result: %d", item.getItemId(), result);
            }

            // check whether every item got a delete result
            if (arr.size() == items.size()) {
                database.setTransactionSuccessful();
            } else {
                // mark the remain event data's flag to send_flag = 1
                List<DataItem> remainItems = new ArrayList<>();
                for (DataItem i : items) {
                    // A false value means the event row delete matched nothing for that id, so the
                    // item is marked instead of deleted.
                    if (!arr.get(i.getItemId())) {
                        remainItems.add(i);
                    }
                }
                // If any mark fails, nothing is committed, so the deletes made above are rolled
                // back too.
                if (markSendFlag(database, remainItems)) {
                    database.setTransactionSuccessful();
                }
            }
        } catch (Exception e) {
            uSDKLogger.w("deleteEventItems error", e);
        } finally {
            endTransaction(database);
        }
    }

    /**
     * @param item event data to be marked as sent
     * @return whether all items were marked
     */
    private boolean markSendFlag(SQLiteDatabase database, List<DataItem> item) {
        // Runs inside the caller's transaction and neither begins nor ends one. It returns true
        // only when every update matched a row. An empty list gives 0 == 0, which is true.
        boolean isMark = false;
        int result;
        int markedCount = 0;
        for (int i = 0; i < item.size(); i++) {
            DataItem uh = item.get(i);
            ContentValues values = new ContentValues();
            values.put("send_flag", 1);
            result = database.update("uanalytics_table", values, "item_id=?",
                    new String[]{"" + uh.getItemId()});
            uSDKLogger.d("update send flag item: %d, result: %d", uh.getItemId(), result);
            if (result > 0) {
                markedCount++;
            }
        }

        if (markedCount == item.size()) {
            isMark = true;
        }
        return isMark;
    }

    /**
     * delete trace item from database
     *
     * @param items trace items
     */
    public synchronized void deleteTraceItems(ArrayList<TraceItem> items) {
        // Deletes by the id column that loadTraces fills in as traceId. It commits no matter how
        // many rows matched; any exception rolls back the whole batch.
        if (ListUtil.isEmpty(items)) {
            return;
        }
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            for (int i = 0; i < items.size(); i++) {
                database.delete("trace", "id=?",
                        new String[]{"" + items.get(i).getTraceId()});
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            uSDKLogger.w("deleteTraceItems error", e);
        } finally {
            endTransaction(database);
        }
    }

    /**
     * The two steps use separate transactions, so a failure while deleting expired events does not
     * undo the deletion of marked events.
     */
    public synchronized void purgeStaleData() {
        // 1. 删除所有send_flag=1的事件
        // 2. 删除过期的事件数据
        deleteSentMarkedData();
        deleteExpiredEvents();
    }

    private void deleteSentMarkedData() {
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();

            // The returned count covers event rows only, not headers.
            int sentEvents = deleteSentEvents(database);

            uSDKLogger.d("Schedule delete marked send_flag=1 count = %d", sentEvents);

            database.setTransactionSuccessful();
        } catch (Exception e) {
            uSDKLogger.w("Schedule delete marked data error", e);
        } finally {
            endTransaction(database);
        }
    }

    private void deleteExpiredEvents() {
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();

            // For example, an expire time of 7 days becomes a cutoff of 604800 seconds through
            // daysToSeconds.
            int days = SdkConfig.getInstance().getConfig().getExpireTime();
            final int i = deleteEventsOlderThan(database, days);
            uSDKLogger.d("Schedule delete expired %d days data count = %d", days, i);

            database.setTransactionSuccessful();
        } catch (Exception e) {
            uSDKLogger.w("Schedule delete expired data error", e);
        } finally {
            endTransaction(database);
        }
    }

    /**
     * Collects the ids of every event with send_flag=1. Query errors propagate to the caller's
     * catch.
     */
    private List<Integer> queryMarkedItemIds(SQLiteDatabase database) {
        Cursor event = database.query("uanalytics_table", null,
                "send_flag=?", new String[]{"1"}, null, null, null);

        List<Integer> ids = new ArrayList<>();
        while (event.moveToNext()) {
            ids.add(event.getInt(event.getColumnIndex("item_id")));
        }
        event.close();
        return ids;
    }

    /**
     * Deletes headers before the event row for each marked id. The returned count sums only the
     * event rows removed.
     */
    private int deleteSentEvents(SQLiteDatabase database) {
        // 先查出所有send_flag=1的数据item
        List<Integer> itemIds = queryMarkedItemIds(database);
        if (itemIds.isEmpty()) {
            uSDKLogger.w("Schedule send success data but not mark list is empty!");
            return 0;
        }

        uSDKLogger.d("Schedule send success data but not mark list: %s", itemIds);
        int count = 0;
        for (Integer id : itemIds) {
            int delete = database.delete("uanalytics_header",
                    "item_id = ?", new String[]{String.valueOf(id)});
            uSDKLogger.d("Schedule delete header of item: %d, result: %d", id, delete);

            delete = database.delete("uanalytics_table",
                    "item_id = ?", new String[]{String.valueOf(id)});
            uSDKLogger.d("Schedule delete analytics of item: %d, result: %d", id, delete);
            count += delete;
        }
        return count;
    }

    /**
     * The age of a row is the current local time in seconds minus the parsed timedate, which
     * insertEvent also wrote in local time. For example, with 3 days the limit is 259200, so a row
     * 4 days old (about 345600 seconds) is removed. Headers go first because their subquery
     * selects from uanalytics_table; deleting the events first would leave the subquery empty and
     * orphan the headers.
     */
    private int deleteEventsOlderThan(SQLiteDatabase database, int days) {
        String sql = "strftime('%s', 'now', 'localtime') - strftime('%s', timedate) > "
                + daysToSeconds(days);

        database.delete("uanalytics_header",
                "item_id in (select item_id from uanalytics_table where " + sql + ")", null);
        return database.delete("uanalytics_table", sql, null);
    }

    /**
     * Trace timestamps are epoch milliseconds. Because MS_IN_ONE_DAY is a long, days *
     * MS_IN_ONE_DAY is computed as a long; with 7 days the cutoff is now minus 604800000.
     */
    public synchronized void deleteExpiredTraces() {
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();

            int days = SdkConfig.getInstance().getConfig().getExpireTime();
            int result = database.delete("trace", "timestamp < ?",
                    new String[]{String.valueOf(System.currentTimeMillis() - (days * MS_IN_ONE_DAY))});
            uSDKLogger.d("Schedule delete expired %d days trace db item count = %d", days, result);

            database.setTransactionSuccessful();
        } catch (Exception e) {
            uSDKLogger.w("Schedule delete expired trace db item error", e);
        } finally {
            endTransaction(database);
        }
    }

    /**
     * delete the oldest 1% of the traces in database
     *
     * @param db           SQLiteDatabase
     * @param maximumCount the maximum of trace to keep
     */
    private void trimTraces(SQLiteDatabase db, int maximumCount) {
        // Reached from checkMaximumCount on the task scheduled by scheduleMaximumCheck, using that
        // method's database. It opens its own transaction, so the deletion is all or nothing.
        try {
            db.beginTransaction();
            // The result is truncated toward zero. A cap of 100000 deletes 1000 rows. A cap below
            // 100 gives 0, so "limit 0, 0" deletes nothing.
            int deleteCount = (int) (maximumCount * 0.01);
            // Selects the oldest rows by timestamp, starting at offset 0.
            String sql = "id in (select id from trace order by timestamp limit 0, " + deleteCount + ")";
            int result = db.delete("trace", sql, null);

            uSDKLogger.d("Schedule delete transfinite trace item count = %d, maximumCount = %d, limit = %d",
                    result, maximumCount, deleteCount);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            uSDKLogger.w("Schedule delete transfinite trace db item error", e);
        } finally {
            endTransaction(db);
        }
    }

    /**
     * get one user data from database by uid
     *
     * @param uid user id
     * @return user data list
     */
    public synchronized List<DataItem> loadEventsByUser(String uid) {

        // Returns up to 50 unsent, unexpired events for the user that have at least one header,
        // each with its headers loaded by a separate query. With no order clause, which 50 rows
        // come back is not fixed. On error it returns whatever rows were read before the failure.
        int days = SdkConfig.getInstance().getConfig().getExpireTime();

        List<DataItem> dataItemList = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            // A null or empty uid becomes the empty string for the bind argument.
            String usedId = TextUtils.isEmpty(uid) ? "" : uid;
            int seconds = daysToSeconds(days);
            // The join keeps only event ids present in uanalytics_header. loadEventsWithoutHeaders
            // uses "not in" with the same subquery, so between them the two loaders cover every
            // unsent event. The age test is strict, so a row exactly at the limit is excluded.
            String sql = "select u.* from (select distinct item_id from uanalytics_header where item_id not null) uh, "
                    + "uanalytics_table as u where uh.item_id = u.item_id and u.uid = ? and u.send_flag = 0"
                    + " and (strftime('%s', 'now', 'localtime') - strftime('%s', u.timedate) < cast(? as integer)) limit 0, 50";

            // The seconds limit is bound as a string and cast back to an integer in SQL, so the
            // comparison is numeric rather than textual.
            String args[] = new String[]{usedId, String.valueOf(seconds)};

            cursor = database.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                DataItem event = new DataItem();
                event.setItemId(cursor.getInt(cursor.getColumnIndex("item_id")));
                event.setSession(cursor.getLong(cursor.getColumnIndex("session")));
                event.setContentData(cursor.getBlob(cursor.getColumnIndex("contentdata")));
                event.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                event.setCmd(cursor.getInt(cursor.getColumnIndex("cmd")));
                event.setSendFlag(cursor.getInt(cursor.getColumnIndex("send_flag")));

                Cursor headCursor = database.query("uanalytics_header", null,
                        "item_id = ?", new String[]{String.valueOf(event.getItemId())},
                        null, null, null);
                List<EventHeader> headers = new ArrayList<>(headCursor.getCount());
                while (headCursor.moveToNext()) {
                    EventHeader header = new EventHeader();
                    header.setHeadId(headCursor.getInt(headCursor.getColumnIndex("header_id")));
                    header.setItemId(headCursor.getInt(headCursor.getColumnIndex("item_id")));
                    header.setKey(headCursor.getString(headCursor.getColumnIndex("key")));
                    header.setValue(headCursor.getString(headCursor.getColumnIndex("value")));
                    headers.add(header);
                }
                event.setHeaders(headers);
                headCursor.close();
                dataItemList.add(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The failure count here is shared with loadEventsWithoutHeaders and getUserIds. All
            // three can trigger the reset of uanalytics_table.
            if (eventFailureCount++ > MAX_FAILURE_CHECK_NUM) {
                resetTable("uanalytics_table");
                eventFailureCount = 0;
            }
        } finally {
            closeCursor(cursor);
        }

        return dataItemList;
    }

    /**
     * load user event data which has no headers in db by uid
     *
     * @param uid user id
     * @return user event data in a list sorted by session
     */
    public synchronized ArrayList<DataItem> loadEventsWithoutHeaders(String uid) {
        // Returns up to 50 unsent, unexpired events for the user that have no header rows, using
        // the same uid mapping and age rule as loadEventsByUser.
        ArrayList<DataItem> dataItemList = new ArrayList<>();
        int days = SdkConfig.getInstance().getConfig().getExpireTime();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            String sql = "select u.* from uanalytics_table as u where u.item_id not in "
                    + "(select distinct item_id from uanalytics_header where item_id not null)"
                    + " and u.uid = ? and u.send_flag = 0"
                    + " and (strftime('%s', 'now', 'localtime') - strftime('%s', u.timedate) < cast(? as integer)) limit 0, 50";

            // Any null or empty uid ends up as the empty string.
            String usedId = "";
            if (!TextUtils.isEmpty(uid)) {
                usedId = uid;
            } else {
                usedId = "";
            }
            String args[] = new String[]{usedId, String.valueOf(daysToSeconds(days))};
            cursor = database.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                DataItem event = new DataItem();
                event.setItemId(cursor.getInt(cursor.getColumnIndex("item_id")));
                event.setSession(cursor.getLong(cursor.getColumnIndex("session")));
                event.setContentData(cursor.getBlob(cursor.getColumnIndex("contentdata")));
                event.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                event.setCmd(cursor.getInt(cursor.getColumnIndex("cmd")));
                event.setSendFlag(cursor.getInt(cursor.getColumnIndex("send_flag")));

                dataItemList.add(event);
            }

            // 对查询出的缺失头部的事件数据进行排序
            Collections.sort(dataItemList, new Comparator<DataItem>() {
                @Override
                public int compare(DataItem o1, DataItem o2) {
                    return Long.compare(o1.getSession(), o2.getSession());
                }
            });
        } catch (Exception e) {
            uSDKLogger.w("Find event by user error", e);
            if (eventFailureCount++ > MAX_FAILURE_CHECK_NUM) {
                resetTable("uanalytics_table");
                eventFailureCount = 0;
            }
        } finally {
            closeCursor(cursor);
        }

        return dataItemList;
    }

    /**
     * get the specify business id trace data
     *
     * @param bid specify business id
     * @return trace data
     */
    public synchronized ArrayList<TraceItem> loadTraces(String bid) {
        // Returns up to 50 traces for the business id whose timestamp is newer than the expiry
        // cutoff, ordered by ascending id. The id increases with insertion order.
        ArrayList<TraceItem> traceList = new ArrayList<>();
        Cursor cursor = null;
        try {
            int days = SdkConfig.getInstance().getConfig().getExpireTime();
            long expireMillis = System.currentTimeMillis() - (days * MS_IN_ONE_DAY);
            uSDKLogger.d("Database: expireMillis expireMillis = %d, days = %d", expireMillis, days);
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            cursor = database.query("trace", null,
                    "b_id=? and timestamp > ?",
                    new String[]{bid, String.valueOf(expireMillis)}, null, null,
                    "id", "50");

            while (cursor.moveToNext()) {
                TraceItem traceItem = new TraceItem();
                traceItem.setPayload(cursor.getBlob(cursor.getColumnIndex("trace_content")));
                traceItem.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                traceItem.setTraceId(cursor.getInt(cursor.getColumnIndex("id")));
                traceItem.setBusinessId(cursor.getString(cursor.getColumnIndex(("b_id"))));
                traceList.add(traceItem);
            }
        } catch (Exception e) {
            uSDKLogger.w("getTraceList excp", e);
            if (traceFailureCount++ > MAX_FAILURE_CHECK_NUM) {
                resetTable("trace");
                traceFailureCount = 0;
            }
        } finally {
            closeCursor(cursor);
        }
        return traceList;
    }

    /**
     * get trace data from database by bid and limit
     *
     * @param bid       specify business id
     * @param threshold use a threshold limit size
     * @return trace data
     */
    public synchronized ArrayList<TraceItem> loadTracesWithLimit(String bid, int threshold) {
        ArrayList<TraceItem> traceList = new ArrayList<>();

        // A zero or negative limit falls back to 150 rows.
        if (threshold <= 0) {
            threshold = 150;
        }

        Cursor cursor = null;
        try {
            int days = SdkConfig.getInstance().getConfig().getExpireTime();
            long expireMs = System.currentTimeMillis() - (days * MS_IN_ONE_DAY);
            uSDKLogger.d("Database ==> expireMillis expireMillis = %d, days = %d, limit = %d", expireMs, days, threshold);
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            // Same filter and order as loadTraces, with the caller's limit in place of 50.
            cursor = database.query("trace", null,
                    "b_id=? and timestamp > ?",
                    new String[]{bid, String.valueOf(expireMs)}, null, null,
                    "id", threshold + "");

            while (cursor.moveToNext()) {
                TraceItem traceItem = new TraceItem();
                traceItem.setPayload(cursor.getBlob(cursor.getColumnIndex("trace_content")));
                traceItem.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                traceItem.setTraceId(cursor.getInt(cursor.getColumnIndex("id")));
                traceItem.setBusinessId(cursor.getString(cursor.getColumnIndex(("b_id"))));
                traceList.add(traceItem);
            }
        } catch (Exception e) {
            uSDKLogger.w("getTraceList excp", e);
            if (traceFailureCount++ > MAX_FAILURE_CHECK_NUM) {
                resetTable("trace");
                traceFailureCount = 0;
            }
        } finally {
            closeCursor(cursor);
        }
        return traceList;
    }

    /**
     * get user id list from database
     *
     * @return user id list
     */
    public synchronized ArrayList<String> getUserIds() {
        // Distinct uids sorted ascending, taken from every event row, including sent-flagged and
        // expired ones.
        ArrayList<String> userList = new ArrayList<String>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            cursor = database.query(true, "uanalytics_table", new String[]{"uid"},
                    null,
                    null, null, null, "uid", null);

            while (cursor.moveToNext()) {
                userList.add(cursor.getString(cursor.getColumnIndex("uid")));
            }
        } catch (Exception e) {
            uSDKLogger.w("getUserList excp", e);
            if (eventFailureCount++ > MAX_FAILURE_CHECK_NUM) {
                resetTable("uanalytics_table");
                eventFailureCount = 0;
            }
        } finally {
            closeCursor(cursor);
        }
        return userList;
    }

    /**
     * get distinct bid list from database
     *
     * @return distinct bid list
     */
    public synchronized ArrayList<String> getTraceBids() {
        // Distinct business ids sorted ascending, taken from every trace row, including expired
        // ones.
        ArrayList<String> automaticBIdList = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            cursor = database.query(true, "trace", new String[]{"b_id"},
                    null, null, null, null, "b_id", null);
            while (cursor.moveToNext()) {
                automaticBIdList.add(cursor.getString(cursor.getColumnIndex("b_id")));
            }
        } catch (Exception e) {
            uSDKLogger.w("getTraceBIdList error", e);
            if (traceFailureCount++ > MAX_FAILURE_CHECK_NUM) {
                resetTable("trace");
                traceFailureCount = 0;
            }
        } finally {
            closeCursor(cursor);
        }
        return automaticBIdList;
    }

    /**
     * Hands checkMaximumCount to uSDKAsyncTask instead of running it inline in the insert.
     */
    private void scheduleMaximumCheck() {
        uSDKAsyncTask.execute(this::checkMaximumCount, 1L);
    }

    /**
     * Reads only the first row of the count query. The cap is the configured maximum times 10000;
     * for example, a configured 10 gives 100000. Once the count reaches the cap, trimTraces
     * removes the oldest 1% of the cap.
     */
    private void checkMaximumCount() {
        Cursor countCursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            countCursor = db.rawQuery("select count(*) from  trace", null);
            // Stops early if the cursor has no columns to read.
            if (countCursor.getColumnCount() <= 0) {
                return;
            }
            while (countCursor.moveToNext()) {
                final int count = countCursor.getInt(0);
                uSDKLogger.d("Current trace count = %d", count);
                int maximum = SdkConfig.getInstance().getConfig().getMaximumCount() * 1000 * 10;
                if (count >= maximum) {
                    trimTraces(db, maximum);
                }
                break;
            }
        } catch (Exception e) {
            uSDKLogger.d("checkMaximumCount error", e);
        } finally {
            closeCursor(countCursor);
        }
    }

    /**
     * Swallows close errors, so finally blocks that call this never throw.
     */
    private static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (RuntimeException e) {
                uSDKLogger.d("Close cursor", e);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Accepts null for calls where getWritableDatabase threw before a transaction began. Without a
     * prior setTransactionSuccessful, ending the transaction rolls it back.
     */
    private static void endTransaction(SQLiteDatabase database) {
        if (database != null) {
            try {
                database.endTransaction();
            } catch (Exception e) {
                uSDKLogger.d("submit transaction", e);
            }
        }
    }

    /**
     * reset table when the load task too many times!
     *
     * @param table table name
     */
    private void resetTable(String table) {
        // Drops only the named table, losing all its rows, then runs dbHelper.onCreate on the same
        // database. Resetting uanalytics_table leaves uanalytics_header untouched.
        try {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            database.execSQL("DROP TABLE IF EXISTS " + table);
            dbHelper.onCreate(database);
        } catch (Exception e) {
            uSDKLogger.d("terrible situation database reset error!!!", e);
        }
    }

    /**
     * delete database and drop the singleton
     */
    public synchronized void clearDatabase() {
        // Clears instance under the class lock, the same lock getInstance uses, so the next
        // getInstance call builds a new instance.
        dbHelper.deleteDatabase();
        synchronized (AnalyticsDao.class) {
            instance = null;
        }
    }

    /**
     * Uses int arithmetic, so 7 days gives 604800. Results stay exact only up to 24855 days.
     */
    private int daysToSeconds(int days) {
        return days * S_IN_ONE_DAY;
    }

}
