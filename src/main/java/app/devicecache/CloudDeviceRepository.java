/*
 * A SQLite-backed repository for DeviceEntry rows in the cloud_device table. The SQLiteOpenHelper
 * supplies database handles. EntryMapper converts entries to ContentValues and cursor rows back to
 * entries. SqlBuilder turns criteria objects, column value lists and entry batches into SQL with
 * bound args. Every method catches its exceptions, logs them, and returns 0, null or the rows read
 * so far. Cursors are closed in finally blocks.
 */
package app.devicecache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.control.cloud.cache.entity.DeviceEntry;
import com.galdarix.uhome.control.cloud.cache.entity.DeviceEntryExample;
import com.galdarix.uhome.control.cloud.cache.entity.SqlSegment;
import com.galdarix.uhome.usdk.base.db.Repository;

import device.cache.EntryMapper;
import device.cache.SqlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudDeviceRepository implements Repository<DeviceEntry, DeviceEntryExample, Integer> {

    public final SQLiteOpenHelper helper;

    public final EntryMapper<DeviceEntry> converter;

    /**
     * The largest number of entries that saveInBatches hands to a single saveBatch call.
     */
    public static final int BATCH_SIZE = 30;

    public final SqlBuilder<DeviceEntry, DeviceEntryExample> sqlBuilder;

    public CloudDeviceRepository(SQLiteOpenHelper helper,
                                 EntryMapper<DeviceEntry> converter,
                                 SqlBuilder<DeviceEntry, DeviceEntryExample> sqlBuilder) {
        this.helper = helper;
        this.converter = converter;
        this.sqlBuilder = sqlBuilder;
    }

    /**
     * Returns the new row id narrowed to int. Android's insert returns -1 when the row could not
     * be inserted, so callers may see -1 as well as 0. The 0 comes back when an exception was
     * caught.
     */
    @Override
    public int save(DeviceEntry entry) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            long id = db.insert("cloud_device", null, converter.toValues(entry));
            uSDKLogger.d("CloudDeviceRepository: save device entry = %s, id = %d", entry, id);
            return (int) id;
        } catch (Exception e) {
            uSDKLogger.w("CloudDeviceRepository: save device error", e);
        }
        return 0;
    }

    /**
     * Rows are added in cursor order. If an exception occurs partway, the entries already read are
     * still returned instead of an empty list.
     */
    @Override
    public List<DeviceEntry> findAllByExample(DeviceEntryExample example) {
        List<DeviceEntry> deviceEntries = new ArrayList<DeviceEntry>(10);
        Cursor cursor = null;
        try {
            SqlSegment segment = sqlBuilder.buildCriteria(example);
            SQLiteDatabase db = helper.getReadableDatabase();
            cursor = db.query("cloud_device", null, segment.sql, segment.args, null, null, null);
            while (cursor.moveToNext()) {
                deviceEntries.add(converter.fromCursor(cursor));
            }
        } catch (Exception e) {
            uSDKLogger.w("CloudDeviceRepository: findByExample error!", e);
        } finally {
            closeCursorQuietly(cursor);
        }
        return deviceEntries;
    }

    /**
     * Only the first matching row is converted. The result is null when nothing matches or the
     * query throws.
     */
    @Override
    public DeviceEntry findByExample(DeviceEntryExample example) {
        Cursor cursor = null;
        try {
            SqlSegment segment = sqlBuilder.buildCriteria(example);
            SQLiteDatabase db = helper.getReadableDatabase();
            cursor = db.query("cloud_device", null, segment.sql, segment.args, null, null, null);
            return cursor.moveToNext() ? converter.fromCursor(cursor) : null;
        } catch (Exception e) {
            uSDKLogger.w("CloudDeviceRepository: findByExample error!", e);
        } finally {
            closeCursorQuietly(cursor);
        }
        return null;
    }

    /**
     * No where clause is used, so rows belonging to every user are deleted.
     */
    @Override
    public int deleteAll() {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            int count = db.delete("cloud_device", null, null);
            return count;
        } catch (Exception e) {
            uSDKLogger.e("CloudDeviceRepository: deleteAll error", e);
            return 0;
        }
    }

    @Override
    public int deleteInBatch(Iterable<DeviceEntry> entities) {
        List<Integer> ids = new ArrayList<Integer>();
        List<String> devIds = new ArrayList<String>();
        List<String> devTmpIds = new ArrayList<String>();
        for (DeviceEntry entry : entities) {
            if (entry.getId() > 0) {
                ids.add(entry.getId());
            } else if (StringUtil.isNotBlank(entry.getDevId())) {
                devIds.add(entry.getDevId());
            } else if (StringUtil.isNotBlank(entry.getDeviceTmpId())) {
                devTmpIds.add(entry.getDeviceTmpId());
            }
        }
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            // setTransactionSuccessful runs only after delete returns. If delete throws,
            // endTransactionQuietly therefore rolls the transaction back.
            db.beginTransaction();
            Map<String, List<?>> conditions = new HashMap<String, List<?>>();
            conditions.put("id", ids);
            conditions.put("dev_id", devIds);
            conditions.put("dev_tmp_id", devTmpIds);
            SqlSegment segment = sqlBuilder.buildCondition(conditions);
            int deleted = db.delete("cloud_device", segment.sql, segment.args);
            db.setTransactionSuccessful();
            return deleted;
        } catch (Exception e) {
            uSDKLogger.e("DeviceRepository: batch delete error", e);
            return 0;
        } finally {
            endTransactionQuietly(db);
        }
    }

    @Override
    public List<DeviceEntry> findAll() {
        Cursor cursor = null;
        List<DeviceEntry> deviceEntries = new ArrayList<DeviceEntry>();
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            cursor = db.query("cloud_device", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                deviceEntries.add(converter.fromCursor(cursor));
            }
        } catch (Exception e) {
            uSDKLogger.w("CloudDeviceRepository: findAll error!", e);
        } finally {
            closeCursorQuietly(cursor);
        }
        return deviceEntries;
    }

    @Override
    public int saveAll(List<DeviceEntry> entities) {
        return saveInBatches(entities);
    }

    /**
     * Lists shorter than 30, including an empty one, go to saveBatch in one call. Otherwise full
     * batches of 30 run first, followed by the remainder. For 65 entries this gives [0,30) and
     * [30,60) with processed ending at 60, then [60,65). For exactly 30 there is one batch and no
     * remainder. The batches are subList views of the caller's list.
     */
    public final int saveInBatches(List<DeviceEntry> entities) {
        int batchSize = BATCH_SIZE;
        int allSize = entities.size();
        if (entities.size() < batchSize) {
            return saveBatch(entities);
        }
        int processed = 0;
        int saved = 0;
        int count = allSize / batchSize;
        for (int batchIdx = 0; batchIdx < count; batchIdx++) {
            // processed is assigned inside the argument so that, after the loop, it holds the end
            // index of the last full batch.
            List<DeviceEntry> procList = entities.subList(batchIdx * batchSize, processed = (batchIdx * batchSize) + batchSize);
            saved += saveBatch(procList);
        }
        if (processed < allSize) {
            List<DeviceEntry> subList = entities.subList(processed, allSize);
            saved += saveBatch(subList);
        }
        return saved;
    }

    /**
     * One execSQL runs per batch, built by buildIn. It reports the batch size rather than the
     * affected row count, or 0 if anything throws. Batches share no transaction, so earlier
     * batches stay saved when a later one fails.
     */
    public final int saveBatch(List<DeviceEntry> entities) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            SqlSegment segment = sqlBuilder.buildIn(entities);
            db.execSQL(segment.sql, segment.args);
            return entities.size();
        } catch (Exception e) {
            uSDKLogger.w("CloudDeviceRepository: saveAll error:%s", e);
            return 0;
        }
    }

    /**
     * The id is bound as a string. Any exception yields null, the same as no match.
     */
    @Override
    public DeviceEntry findById(Integer integer) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            cursor = db.query("cloud_device", null, "id=?", new String[]{integer + ""}, null, null, null);
            return cursor.moveToNext() ? converter.fromCursor(cursor) : null;
        } catch (Exception e) {
            uSDKLogger.w("CloudDeviceRepository: findById error, id is %d e = %s!", integer, e);
        } finally {
            closeCursorQuietly(cursor);
        }
        return null;
    }

    /**
     * Returns the number of deleted rows. A null id throws inside the try and comes back as 0.
     */
    @Override
    public int deleteById(Integer integer) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            int count = db.delete("cloud_device", "id = ?", new String[]{integer.toString()});
            return count;
        } catch (Exception e) {
            uSDKLogger.w("CloudDeviceRepository: deleteById error id = %d, e = %s", integer, e);
            return 0;
        }
    }

    @Override
    public int deleteByExample(DeviceEntryExample example) {
        try {
            SqlSegment segment = sqlBuilder.buildCriteria(example);
            SQLiteDatabase db = helper.getWritableDatabase();
            int count = db.delete("cloud_device", segment.sql, segment.args);
            return count;
        } catch (Exception e) {
            uSDKLogger.w("CloudDeviceRepository: deleteByExample error %s!", e);
            return 0;
        }
    }

    /**
     * Every column produced by converter.toValues is overwritten on the row with this id. The
     * count of updated rows is returned, or 0 on error.
     */
    @Override
    public int updateById(Integer integer, DeviceEntry deviceEntry) {
        int updated = 0;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            updated = db.update("cloud_device", converter.toValues(deviceEntry), "id = ?", new String[]{integer.toString()});
        } catch (Exception e) {
            uSDKLogger.w("CloudDeviceRepository: updateById error %s!", e);
        }
        return updated;
    }

    /**
     * The where clause and args come from the example's criteria. The returned count is what
     * DeviceCacheImpl.put checks before reloading the row.
     */
    @Override
    public int updateByExample(DeviceEntryExample example, DeviceEntry deviceEntry) {
        int updated = 0;
        try {
            SqlSegment segment = sqlBuilder.buildCriteria(example);
            SQLiteDatabase db = helper.getWritableDatabase();
            updated = db.update("cloud_device", converter.toValues(deviceEntry),
                    segment.sql, segment.args);
        } catch (Exception e) {
            uSDKLogger.w("CloudDeviceRepository: updateByExample error %s!", e);
        }
        return updated;
    }
    /**
     * Does nothing when cursor is null, which happens when the query threw before assignment. A
     * close error is logged and not rethrown, so it cannot hide the method's own return value.
     */
    public static void closeCursorQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (RuntimeException e) {
                uSDKLogger.e("CloudDeviceRepository: Close cursor", e);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * connection is null when getWritableDatabase threw. Ending the transaction commits if it was
     * marked successful and rolls back otherwise.
     */
    public static void endTransactionQuietly(SQLiteDatabase connection) {
        if (connection != null) {
            try {
                connection.endTransaction();
            } catch (Exception e) {
                uSDKLogger.e("CloudDeviceRepository: submit transaction", e);
            }
        }
    }
}
