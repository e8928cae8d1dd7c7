/*
 * Copies every node that storageDelegate returns into the simple_path_tree table of the SQLite
 * database this helper opens. migrate reads all nodes first, then deletes that database file by
 * name, then inserts the rows through writableDatabase. On a missing file, writableDatabase runs
 * onCreate to build the table. All inserts share one transaction, and the finish flag is set only
 * after every insert has succeeded.
 */
package com.galdarix.uhome.uplus.storage

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.galdarix.uhome.uplus.storage.delegate.StorageDelegate
import com.galdarix.uhome.uplus.storage.node.UpNodeData

class MultiUpStorageMigrator(
    private val context: Context,
    private val storageDelegate: StorageDelegate
) : SQLiteOpenHelper(
    context, NEW_DATABASE_NAME,
    null, DATABASE_VERSION
) {

    companion object {
        private const val DATABASE_VERSION = 1
        private const val NEW_DATABASE_NAME = "rust.upstorage.db"
        private const val TAG = "MultiUpStorageMigrator"
    }


    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL(
            """
            CREATE TABLE IF NOT EXISTS simple_path_tree(
                spt_uuid TEXT UNIQUE NOT NULL,
                spt_name TEXT UNIQUE NOT NULL,
                spt_create_time INTEGER NOT NULL,
                spt_update_time INTEGER NOT NULL,
                spt_type INTEGER NOT NULL,
                spt_value TEXT
            );
        """.trimIndent()
        )
    }

    /**
     * Left empty, so raising DATABASE_VERSION would not change the table.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {}

    fun migrate() {
        val data = selectAllFromOldStorage()
        Log.i(TAG, "selectAllFromOldStorage: data.size=${data.size}")
        // A failed delete is logged and reported as false, and migration goes on regardless.
        Log.i(TAG, "delete old rust data. result=${deleteRustStorageDatabase()}")
        migrateData(data)
    }

    private fun migrateData(data: List<UpNodeData>) {
        val db = this.writableDatabase
        db.beginTransaction()
        try {
            // With spt_uuid and spt_name both UNIQUE, a row that shares either value with an
            // earlier row replaces that row instead of failing.
            val nodeSql = """
            INSERT OR REPLACE INTO simple_path_tree 
            (spt_uuid, spt_name, spt_create_time, spt_update_time, spt_type, spt_value)
            VALUES (?, ?, ?, ?, ?, ?)
        """.trimIndent()
            // The statement is compiled once and reused for every row.
            val nodeStatement = db.compileStatement(nodeSql)
            data.forEach { nd ->
                nodeStatement.clearBindings()

                nodeStatement.bindString(1, nd.uuid)
                nodeStatement.bindString(2, nd.name)
                nodeStatement.bindLong(3, nd.createTime)
                nodeStatement.bindLong(4, nd.updateTime)
                // The type is stored as its enum ordinal, so reordering the UpNodeType constants
                // changes what stored numbers mean.
                nodeStatement.bindLong(5, nd.type.ordinal.toLong())
                val value = nd.value
                if (value != null) {
                    nodeStatement.bindString(6, value)
                } else {
                    nodeStatement.bindNull(6)
                }
                nodeStatement.executeInsert()
            }

            db.setTransactionSuccessful()
            Log.i(TAG, "set Migrate Finish")
            // This runs after the transaction is marked successful but before endTransaction
            // commits it.
            UpStorageInjection.setMigrateFinish()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w(TAG, "migrate: ", e)
        } finally {
            db.endTransaction()
            db.close()
        }
    }

    private fun selectAllFromOldStorage(): List<UpNodeData> {
        return storageDelegate.searchAllNode()
    }

    private fun deleteRustStorageDatabase(): Boolean {
        // runCatching turns a thrown exception into false, and deleteDatabase itself returns false
        // when no file was deleted.
        return kotlin.runCatching {
            context.deleteDatabase(NEW_DATABASE_NAME)
        }.onFailure {
            Log.e(TAG, "deleteRustStorageData: ", it)
        }.getOrDefault(false)
    }


}
