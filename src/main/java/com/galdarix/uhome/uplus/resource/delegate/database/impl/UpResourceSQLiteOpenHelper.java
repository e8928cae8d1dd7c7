/*
 * Creates and migrates the SQLite schema for resources, query conditions and the relation table
 * linking them. A fresh install builds the version-11 schema directly. Upgrades from version 7 or
 * lower drop and rebuild every table, and later versions add missing columns step by step. Any
 * downgrade also drops and rebuilds, so every stored row is lost.
 */
package com.galdarix.uhome.uplus.resource.delegate.database.impl;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galdarix.uhome.uplus.resource.UpResourceLog;

class UpResourceSQLiteOpenHelper extends SQLiteOpenHelper implements UpResourceDatabaseTables {

    /**
     * Raising this requires a matching upgrade step and a case in onUpgrade; onCreate must already
     * contain the new columns.
     */
    private static final int CURRENT_DB_VERSION = 11;
    /**
     * 旧数据库版本:7.若小于等于7则删除所有信息并重建
     **/
    private static final int DB_UPGRADE_VIE_DROP_TABLES_LAST_VERSION = 7;

    private static final int OLD_DB_VERSION_V8 = 8;
    private static final int OLD_DB_VERSION_V9 = 9;
    private static final int OLD_DB_VERSION_V10 = 10;

    UpResourceSQLiteOpenHelper(Context context, String dbName) {
        super(context, dbName, null, CURRENT_DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column names here must match those used by UpResourceCursorHelper when writing and
        // reading rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS ur_resources(r_id INTEGER PRIMARY KEY AUTOINCREMENT, r_create_time INTEGER NOT NULL, r_update_time INTEGER NOT NULL, r_path TEXT, r_index_path TEXT, r_preset INTEGER NOT NULL DEFAULT 0, r_name TEXT(256) NOT NULL, r_type TEXT(64) NOT NULL, r_version TEXT(64) NOT NULL, r_server_latest INTEGER NOT NULL DEFAULT 0, r_resource_type TEXT, r_link TEXT, r_hash TEXT, rd_model TEXT, rd_type_id TEXT, rd_prod_no TEXT, rd_type_no TEXT, r_hideStatusBar TEXT, r_forceUpgrade INTEGER NOT NULL DEFAULT 0, r_resRules TEXT, r_resourceTakeOff TEXT, r_resStatus TEXT NOT NULL DEFAULT '0', r_remoteUrl TEXT );");
        // Unique on name, type and version, so a second row with the same triple conflicts on
        // insert.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_resource ON ur_resources (r_name, r_type, r_version);");

        db.execSQL("CREATE TABLE IF NOT EXISTS ur_conditions(c_id INTEGER PRIMARY KEY AUTOINCREMENT, c_create_time INTEGER NOT NULL, c_update_time INTEGER NOT NULL, c_app_version TEXT NOT NULL, c_condition TEXT NOT NULL, c_from_func INTEGER NOT NULL);");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_condition ON ur_conditions (c_app_version, c_condition, c_from_func);");

        // The cascade deletes apply only when the connection has SQLite foreign-key enforcement
        // switched on.
        db.execSQL("CREATE TABLE IF NOT EXISTS ur_relations(m_condition_id INTEGER NOT NULL REFERENCES ur_conditions(c_id) ON DELETE CASCADE, m_resource_id INTEGER NOT NULL REFERENCES ur_resources(r_id) ON DELETE CASCADE);");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_relation ON ur_relations (m_condition_id, m_resource_id);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        UpResourceLog.logger().info(" onUpgrade oldVersion {} newVersion {}", oldVersion, newVersion);

        // Dropping and recreating discards all stored resources, conditions and relations.
        if (oldVersion <= DB_UPGRADE_VIE_DROP_TABLES_LAST_VERSION) {
            doDelete(db);
            onCreate(db);
        } else {
            // 逐级升级，case 之间有意不加 break
            switch (oldVersion) {
                // The cases fall through: from 8 it runs V9, V10, V11; from 9 it runs V10, V11;
                // from 10 it runs only V11.
                case OLD_DB_VERSION_V8:
                    upgradeToV9(db);
                case OLD_DB_VERSION_V9:
                    upgradeToV10(db);
                case OLD_DB_VERSION_V10:
                    upgradeToV11(db);
                    break;
                // Versions 11 and above have nothing to migrate.
                default:
                    break;
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        doDelete(db);
        onCreate(db);
    }

    /**
     * The relation table references the other two, so it is dropped first; each index is dropped
     * before its table.
     */
    void doDelete(SQLiteDatabase db) {
        db.execSQL(String.format("DROP INDEX IF EXISTS %s", "idx_relation"));
        db.execSQL(String.format("DROP TABLE IF EXISTS %s", "ur_relations"));

        db.execSQL(String.format("DROP INDEX IF EXISTS %s", "idx_condition"));
        db.execSQL(String.format("DROP TABLE IF EXISTS %s", "ur_conditions"));

        db.execSQL(String.format("DROP INDEX IF EXISTS %s", "idx_resource"));
        db.execSQL(String.format("DROP TABLE IF EXISTS %s", "ur_resources"));
    }

    /**
     * Each ALTER sits in its own try, so if one column already exists the error is logged and the
     * remaining columns are still added.
     */
    private void upgradeToV9(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE ur_resources ADD r_forceUpgrade INTEGER NOT NULL DEFAULT 0 ;");
        } catch (SQLException exception) {
            UpResourceLog.logger().error(" upgradeToV9 addForceUpgrade exception ", exception);
        }

        try {
            db.execSQL("ALTER TABLE ur_resources ADD r_resRules TEXT ;");
        } catch (SQLException exception) {
            UpResourceLog.logger().error(" upgradeToV9 addRules exception", exception);
        }

        try {
            db.execSQL("ALTER TABLE ur_resources ADD r_resourceTakeOff TEXT ;");
        } catch (SQLException exception) {
            UpResourceLog.logger().error(" upgradeToV9 addTakeOff exception ", exception);
        }
    }

    private void upgradeToV10(SQLiteDatabase db) {
        try {
            // SQLite accepts a NOT NULL column added by ALTER only because a default is given;
            // existing rows get '0'.
            db.execSQL("ALTER TABLE ur_resources ADD r_resStatus TEXT NOT NULL DEFAULT '0'");
        } catch (SQLException exception) {
            UpResourceLog.logger().error(" upgradeToV10 addResStatus exception ", exception);
        }
    }

    private void upgradeToV11(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE ur_resources ADD r_remoteUrl TEXT");
        } catch (SQLException exception) {
            UpResourceLog.logger().error(" upgradeToV11 add r_remoteUrl exception ", exception);
        }

    }

}
