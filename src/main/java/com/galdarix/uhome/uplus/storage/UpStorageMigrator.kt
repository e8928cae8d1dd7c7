/*
 * Copies every node from the old storage into a fresh Room database named NEW_NAME. migrate reads
 * all nodes through the delegate on the caller's thread, deletes any existing file with that name,
 * builds the database and passes it to migrateData. migrateData inserts on a background thread and
 * then reports completion to UpStorageInjection on the main thread.
 */
package com.galdarix.uhome.uplus.storage

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.room.Room

import com.galdarix.uhome.uplus.storage.database.MigrationDataBase
import com.galdarix.uhome.uplus.storage.database.NodeDataEntity
import com.galdarix.uhome.uplus.storage.delegate.StorageDelegate
import com.galdarix.uhome.uplus.storage.node.UpNodeData

import java.util.concurrent.Executors

class UpStorageMigrator(private val context: Context, private val storageDelegate: StorageDelegate) {

    companion object {
        const val NEW_NAME = "rust.upstorage.db"
        private const val TAG = "UpStorageMigrator"
    }

    fun migrate() {
        val data = selectAllFromOldStorage()
        Log.d("UpStorageMigrator", "selectAllFromOldStorage: data.size=${data.size}")
        // Deleting first means the inserts land in an empty database; a false result, from a
        // missing file or a caught failure, does not stop the migration.
        Log.d("UpStorageMigrator", "delete old rust data. result=${deleteRustStorageDatabase()}")
        migrateData(createRustStorageDatabase(), data)
    }

    private fun migrateData(database: MigrationDataBase?, data: List<UpNodeData>) {
        if (database != null) {
            // One-shot executor: the shutdown below lets the queued insert finish and then ends
            // the thread.
            val executor = Executors.newSingleThreadExecutor()
            executor.execute {
                try {
                    database.nodeDataDao()
                        .insertAll(data.map {
                            // Each node maps field for field, with its type stored as the enum
                            // ordinal, so reordering UpNodeType would change how stored rows read
                            // back.
                            NodeDataEntity(
                                it.uuid,
                                it.name,
                                it.createTime,
                                it.updateTime,
                                it.type.ordinal,
                                it.value
                            )
                        })

                    // Completion is flagged only after insertAll returns; if it throws, the
                    // database is still closed but setMigrateFinish is never called.
                    Handler(Looper.getMainLooper()).post {
                        Log.d("UpStorageMigrator", "migrate: success.")
                        UpStorageInjection.setMigrateFinish()
                    }
                } finally {
                    database.close()
                }
            }
            executor.shutdown()
        } else {
            Log.w("UpStorageMigrator", "migrateData: database is null!")
        }
    }

    private fun selectAllFromOldStorage() = storageDelegate.searchAllNode()

    private fun createRustStorageDatabase(): MigrationDataBase? {
        // Room opens the file only on first use, so errors from opening it surface inside the
        // executor task rather than here.
        return kotlin.runCatching {
            Room.databaseBuilder(
                context,
                MigrationDataBase::class.java,
                NEW_NAME
            )
                .build()
        }
            .onFailure { Log.w("UpStorageMigrator", "createRustStorageDatabase: ", it) }
            .getOrNull()
    }

    private fun deleteRustStorageDatabase(): Boolean {
        return kotlin.runCatching {
            context.deleteDatabase(NEW_NAME)
        }
            .onFailure { Log.w("UpStorageMigrator", "deleteRustStorageData: ", it) }
            .getOrDefault(false)
    }
}
