/*
 * Exercises the device table's schema upgrade and the device cache's bulk removal, each under
 * Robolectric. The first test builds a version-1 database file by hand and then lets the helper
 * open it, so the upgrade path runs rather than creation. The second test stores one entry for
 * user1 and then removes and reads it, each step through a new cache object for the same user.
 */
package device.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdarix.uhome.control.cloud.cache.entity.DeviceEntry;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;

import app.devicecache.DeviceCacheImpl;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceDbHelperTest {

    private static List<String> columns(SQLiteDatabase db) {
        List<String> names = new ArrayList<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + DeviceDbHelper.TABLE_NAME + ")", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(c.getColumnIndexOrThrow("name")));
            }
        }
        return names;
    }

    @Test
    public void upgradeFromVersion1KeepsRowsAndAddsEveryLaterColumn() {
        Application app = RuntimeEnvironment.getApplication();
        // Writes a version-1 layout straight into the file the helper opens, so the helper later
        // finds an older version and upgrades instead of creating the table.
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(DeviceDbHelper.DB_NAME), null);
        v1.execSQL("create table " + DeviceDbHelper.TABLE_NAME + "(id integer primary key autoincrement, dev_id character(32))");
        ContentValues row = new ContentValues();
        row.put("dev_id", "DEV0001");
        v1.insert(DeviceDbHelper.TABLE_NAME, null, row);
        // Setting the version before closing is what marks the file as version 1. Left at 0, the
        // helper would take its create path instead of upgrading.
        v1.setVersion(DeviceDbHelper.VERSION_1);
        v1.close();

        SQLiteDatabase db = new DeviceDbHelper(app).getWritableDatabase();
        // Opening from version 1 must land on VERSION_3, so every upgrade step between them runs
        // during this one open.
        assertEquals(DeviceDbHelper.VERSION_3, db.getVersion());
        List<String> names = columns(db);
        for (String c : new String[] {"pid", "data_format", "up_router", "net_id_addr", "user_group_ids"}) {
            assertTrue(c + " in " + names, names.contains(c));
        }
        try (Cursor c = db.rawQuery("select dev_id, data_format, up_router from " + DeviceDbHelper.TABLE_NAME, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("DEV0001", c.getString(0));
            // The old row gets the added columns' defaults: data_format reads back as the string
            // "0" and up_router as 0.
            assertEquals("0", c.getString(1));
            assertEquals(0, c.getInt(2));
        }
    }

    @Test
    public void removingDevicesNoneOfWhichIsCachedKeepsTheStoredRows() {
        SDKRuntime.getInstance().setContext(RuntimeEnvironment.getApplication());
        DeviceEntry entry = new DeviceEntry();
        entry.setDevId("DEV0001");
        assertTrue(new DeviceCacheImpl("user1").put("DEV0001", entry));

        // Removing an id that was never cached reports 0 removed, and the stored DEV0001 must
        // survive the call.
        assertEquals(0, new DeviceCacheImpl("user1").removeAll(new ArrayList<>(List.of("DEV0002"))));
        assertNotNull(new DeviceCacheImpl("user1").get("DEV0001"));
    }
}
