/*
 * Stores nodes as rows of one SQLite table, acting as a StorageDelegate. Path names are unique,
 * and descendants are found by matching the "name/" prefix. Every query is sorted by name.
 * Transactions are exposed as separate begin, mark-successful and end calls that callers must
 * pair.
 */
package com.galdarix.uhome.uplus.storage.database.simplepath

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.galdarix.uhome.uplus.storage.UpStorageLog
import com.galdarix.uhome.uplus.storage.delegate.StorageDelegate
import com.galdarix.uhome.uplus.storage.node.UpNodeData
import com.galdarix.uhome.uplus.storage.node.UpNodeType
import java.util.UUID

/**
 * The node table in an SQLite database of the app: one row per node, keyed by a uuid, with the
 * path name, times, type ordinal and value text. The password is kept for an encrypting database;
 * this one stores plain SQLite.
 */
class SimplePathDatabase(context: Context, name: String, private val password: String) :
    SQLiteOpenHelper(context, name, null, DATABASE_VERSION), StorageDelegate {

    companion object {
        private const val DATABASE_VERSION = 1
        private const val TABLE = "simple_path_tree"
        /**
         * The order here is the cursor order that toNode reads by index: 0 uuid, 1 name, 2 create
         * time, 3 update time, 4 type, 5 value.
         */
        private val COLUMNS = arrayOf("spt_uuid", "spt_name", "spt_create_time", "spt_update_time", "spt_type", "spt_value")
    }

    override fun onCreate(db: SQLiteDatabase) {
        // The UNIQUE name column makes a second createNode with an existing name fail rather than
        // duplicate the node.
        db.execSQL(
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
     * With version 1 and no upgrade steps, a schema change would need both a new version and code
     * here.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    override fun createNode(name: String, type: UpNodeType, value: String?): UpNodeData? {
        val now = System.currentTimeMillis()
        // Create and update times start equal, and only updateNode moves the update time.
        val node = UpNodeData(UUID.randomUUID().toString(), name, now, now, value, type)
        val values = ContentValues().apply {
            put("spt_uuid", node.uuid)
            put("spt_name", name)
            put("spt_create_time", now)
            put("spt_update_time", now)
            put("spt_type", type.ordinal)
            put("spt_value", value)
        }
        // insert returns -1 on failure, e.g. a duplicate name, so the caller gets null instead of
        // a node that was never stored.
        return if (writableDatabase.insert(TABLE, null, values) != -1L) node else null
    }

    override fun updateNode(uuid: String, type: UpNodeType, newValue: String?): Boolean {
        val values = ContentValues().apply {
            put("spt_update_time", System.currentTimeMillis())
            put("spt_value", newValue)
        }
        // A row matches only when both uuid and type match, so updating a node with another type
        // changes nothing and returns false; the name is never changed.
        return writableDatabase.update(TABLE, values, "spt_uuid = ? AND spt_type = ?", arrayOf(uuid, type.ordinal.toString())) > 0
    }

    override fun deleteNode(name: String): Boolean {
        // The trailing slash keeps siblings apart: deleting "a/b" removes "a/b" and "a/b/c" but
        // not "a/bc", because substr(spt_name, 1, 4) must equal "a/b/".
        val prefix = "$name/"
        return writableDatabase.delete(
            TABLE, "spt_name = ? OR substr(spt_name, 1, ?) = ?", arrayOf(name, prefix.length.toString(), prefix)
        ) > 0
    }

    override fun searchNode(name: String): UpNodeData? {
        // Names are unique, so there is at most one row and firstOrNull yields it or null.
        return query("spt_name = ?", arrayOf(name)).firstOrNull()
    }

    override fun searchChildren(name: String): List<UpNodeData> {
        val prefix = "$name/"
        // The prefix match returns descendants at every depth, not only one level, e.g. "a" finds
        // "a/b" and "a/b/c", but never "a" itself.
        return query("substr(spt_name, 1, ?) = ?", arrayOf(prefix.length.toString(), prefix))
    }

    override fun searchAllNode(): List<UpNodeData> = query(null, null)

    override fun deleteNodeTable() {
        // A null where clause deletes every row but keeps the table.
        writableDatabase.delete(TABLE, null, null)
    }

    override fun beginTransaction(): Boolean {
        return try {
            // Failure to open a transaction is logged and reported as false, so callers should
            // only call setTransactionSuccessful and endTransaction after a true result.
            writableDatabase.beginTransaction()
            true
        } catch (e: Exception) {
            UpStorageLog.logger().error("beginTransaction failed", e)
            false
        }
    }

    override fun setTransactionSuccessful() {
        writableDatabase.setTransactionSuccessful()
    }

    override fun endTransaction() {
        writableDatabase.endTransaction()
    }

    private fun query(selection: String?, args: Array<String>?): List<UpNodeData> {
        // use closes the cursor even when the list is returned from inside it. Sorting is by name
        // text, so "a/10" comes before "a/2".
        readableDatabase.query(TABLE, COLUMNS, selection, args, null, null, "spt_name").use { cursor ->
            val nodes = mutableListOf<UpNodeData>()
            while (cursor.moveToNext()) {
                nodes.add(toNode(cursor))
            }
            return nodes
        }
    }

    /**
     * The type is restored by ordinal into UpNodeType.entries, so reordering that enum would
     * change the meaning of stored rows, and an SQL NULL value is kept as null rather than turned
     * into a string.
     */
    private fun toNode(cursor: Cursor) = UpNodeData(
        uuid = cursor.getString(0),
        name = cursor.getString(1),
        createTime = cursor.getLong(2),
        updateTime = cursor.getLong(3),
        value = if (cursor.isNull(5)) null else cursor.getString(5),
        type = UpNodeType.entries[cursor.getInt(4)]
    )
}
