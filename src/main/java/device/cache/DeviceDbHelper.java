/*
 * Creates and migrates the SQLite database that holds the cloud_device table and its indexes on
 * dev_id, user_id and dev_tmp_id. The constructor always opens at VERSION_3, so SQLiteOpenHelper
 * calls onCreate for a fresh database and onUpgrade when a stored version differs.
 * CREATE_TABLE_SQL already holds every column that the version 2 and 3 upgrades add, so a new
 * install needs no ALTER steps.
 */
package device.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DeviceDbHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "usdk_os.db";
    public static final int VERSION_1 = 1;
    public static final int VERSION_2 = 2;
    public static final int VERSION_3 = 3;
    // 设备表名称
    public static final String TABLE_NAME = "cloud_device";

    /**
     * Any column added here must also get an ALTER step in onUpgrade, or upgraded databases will
     * lack it while fresh ones have it.
     */
    public static final String CREATE_TABLE_SQL = "create table if not exists "
            + TABLE_NAME + "(id integer primary key autoincrement, "
            + "user_id character(64), name character(64), "
            + "dev_id character(32), dev_tmp_id character(64), uplus_id text, "
            + "online integer, "
            + "machine_id character(32), product_code character(32), "
            + "element_addr integer, "
            + "net_id_addr text, "
            + "user_group_ids text, "
            + "is_group boolean, "
            + "group_id character(64), "
            + "channel integer, "
            + "parent_dev_id character(64), "
            + "dev_ver character(16), "
            + "dev_role integer, "
            + "mesh_dev_key character(64), "
            + "bind_timestamp long, "
            + "state_code integer, "
            + "quality_level integer, "
            + "control_strategy character(64), group_ability integer, group_role integer, group_ids text, "
            + "is_ble_auto_connect integer, "
            + "pid text, "
            + "data_format character(8) default \"0\", "
            + "up_router integer default 0 "
            + ");";

    /**
     * These use plain create index without if not exists, so they only run after the table has
     * been created or dropped in the same pass.
     */
    public static final String INDEX_DEV_ID_SQL = "create index `idx_dev_id` on " + TABLE_NAME
            + "(`dev_id`)";
    public static final String INDEX_USER_ID_SQL = "create index `idx_user_id` on " + TABLE_NAME
            + "(`user_id`)";
    public static final String INDEX_DEV_TMP_ID_SQL = "create index `idx_dev_tmp_id` on "
            + TABLE_NAME + "(`dev_tmp_id`)";

    public DeviceDbHelper(Context context) {
        super(context, DB_NAME, null, VERSION_3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
        db.execSQL(INDEX_DEV_ID_SQL);
        db.execSQL(INDEX_USER_ID_SQL);
        db.execSQL(INDEX_DEV_TMP_ID_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade, or a call with equal versions, drops the table and rebuilds it empty.
        // Dropping a table in SQLite also drops its indexes, which lets onCreate recreate them
        // without a name clash.
        if (newVersion <= oldVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
            return;
        }

        // Going from 1 to 2 adds the three columns that version 2 introduced, each with the same
        // type and default as in CREATE_TABLE_SQL.
        if (newVersion == VERSION_2 && oldVersion == VERSION_1) {
            db.execSQL("alter table " + TABLE_NAME + " add column pid text;");
            db.execSQL("alter table " + TABLE_NAME + " add column data_format character(8) default \"0\";");
            db.execSQL("alter table " + TABLE_NAME + " add column up_router integer default " + 0 + ";");
            return;
        }
        if (newVersion == VERSION_3) {
            // Going from 1 to 3 runs both sets of additions, the three version 2 columns and then
            // the two version 3 columns.
            if (oldVersion == VERSION_1) {
                db.execSQL("alter table " + TABLE_NAME + " add column pid text;");
                db.execSQL("alter table " + TABLE_NAME + " add column data_format character(8) default \"0\";");
                db.execSQL("alter table " + TABLE_NAME + " add column up_router integer default " + 0 + ";");
                db.execSQL("alter table " + TABLE_NAME + " add column net_id_addr text;");
                db.execSQL("alter table " + TABLE_NAME + " add column user_group_ids text;");
                return;
            }
            // This branch runs for every old version other than 1 when the new version is 3, and
            // it adds only net_id_addr and user_group_ids.
            if (oldVersion == VERSION_2 || newVersion == VERSION_3) {
                db.execSQL("alter table " + TABLE_NAME + " add column net_id_addr text;");
                db.execSQL("alter table " + TABLE_NAME + " add column user_group_ids text;");
                return;
            }
        }

        // Any other upgrade path, such as one to a version above 3, loses the cached rows because
        // the table is rebuilt from scratch.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
