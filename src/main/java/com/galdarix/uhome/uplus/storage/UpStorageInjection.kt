/*
 * Builds one process-wide UpStorage on the first initialize call, picking a mixed store over the
 * database delegate when the flag is on, or a native UpStorageManager otherwise. A private
 * SharedPreferences file holds two flags across launches: whether migration finished, and the
 * toggle value from the last run. initMixStorage reads both to decide whether
 * MultiUpStorageMigrator must run before the mixed store is returned. initialize must run before
 * storage is read.
 */
package com.galdarix.uhome.uplus.storage

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.galdarix.uhome.uplog.hook.LogSysTool
import com.galdarix.uhome.uplus.rust.storage.RustStorage
import com.galdarix.uhome.uplus.storage.database.simplepath.SimplePathDatabase
import com.galdarix.uhome.uplus.storage.delegate.StorageDelegate
import com.galdarix.uhome.uplus.storage.strategy.MixStorageAdapter
import me.ele.lancet.base.annotations.Proxy
import me.ele.lancet.base.annotations.TargetClass
import java.util.concurrent.atomic.AtomicBoolean

object UpStorageInjection {

    const val TAG = "UpStorageInjection"

    private const val DB_NAME = "up-storage.db"

    private const val SP_NAME = "rust_${TAG}"

    //是否迁移完成
    private const val KEY_MIGRATE_FINISH = "is_migrate_finish"

    //上次加密开关状态
    private const val KEY_LAST_TOGGLE = "storage_last_toggle"


    /**
     * Null until initialize, so before then every flag read here returns false and every write
     * does nothing.
     */
    private var sp: SharedPreferences? = null

    private var upStorageMigrator: MultiUpStorageMigrator? = null

    /**
     * Being lateinit, reading this before initialize throws instead of returning null.
     */
    lateinit var storage: UpStorage
        @JvmName("storage") get
        private set

    /**
     * The same store as [storage], for callers that ask for it by this name.
     */
    fun getStorage(): UpStorage = storage

    private val initialized = AtomicBoolean()

    /**
     * 1. 按开关选择混合存储或原生存储
     * 2. 初始化RustStorage存储库地址
     */
    fun initialize(context: Context, password: String, isRustStorageEnabled: Boolean) {
        // Only the first call does any work; later calls are ignored, even with a different
        // password or flag.
        if (initialized.compareAndSet(false, true)) {
            // This must be set before initMixStorage, which reads the saved flags from it.
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            UpStorageLog.initialize()  //初始化日志
            Lancet.logInfo(TAG, "initialize. rustStorageConfig isRustStorageEnabled=$isRustStorageEnabled")
            val database: StorageDelegate = SimplePathDatabase(context, DB_NAME, password)
            upStorageMigrator = MultiUpStorageMigrator(context, database)

            if (isRustStorageEnabled) {
                storage = initMixStorage(context, database)
                // Only the parent directory, the app's database folder, is used; the file name is
                // never opened.
                val rootPath = context.getDatabasePath("ignore").parent
                if (rootPath != null) {
                    RustStorage.init(rootPath)
                }
            } else {
                storage = initNativeStorage(database)
            }

            // Saved only after the store is chosen, so initMixStorage sees the value from the
            // previous run rather than this one.
            setLastToggle(isRustStorageEnabled)
            Lancet.logDebug(TAG, "initialize. storage=" + storage.javaClass)
        }
    }

    private fun initNativeStorage(storageDelegate: StorageDelegate): UpStorage {
        return UpStorageManager(storageDelegate, true)
    }

    /**
     * 1. 上次加密开关打开
     *  a. 如果已经迁移结束，则不需要迁移
     *  b. 否则执行迁移
     * 2. 上次开关没有打开
     *  a. 不论之前迁移有无结束，执行迁移
     */
    private fun initMixStorage(context: Context, storageDelegate: StorageDelegate): UpStorage {
        // Example: off last run and on now, the finish flag is cleared and migration runs; on in
        // both runs with the flag true, migration is skipped.
        if (getLastToggle()) {
            if (!isMigrateFinish()) {
                getMigrator(context, storageDelegate).migrate()
            }
        } else {
            clearMigrateFinish()
            getMigrator(context, storageDelegate).migrate()
        }
        return MixStorageAdapter(storageDelegate)
    }

    /**
     * Nothing in this object sets the flag to true; other code must call this once migration
     * completes.
     */
    fun setMigrateFinish() {
        //标记迁移完成
        sp?.edit()?.putBoolean(KEY_MIGRATE_FINISH, true)?.apply()
    }

    private fun clearMigrateFinish() {
        sp?.edit()?.putBoolean(KEY_MIGRATE_FINISH, false)?.apply()
    }

    private fun isMigrateFinish(): Boolean {
        return (sp?.getBoolean(KEY_MIGRATE_FINISH, false) ?: false)
    }

    private fun getLastToggle(): Boolean {
        //存储开关的上一次状态
        return (sp?.getBoolean(KEY_LAST_TOGGLE, false) ?: false)
    }

    private fun setLastToggle(isRustStorageEnabled: Boolean) {
        //记录本次存储开关状态
        sp?.edit()?.putBoolean(KEY_LAST_TOGGLE, isRustStorageEnabled)?.apply()
    }

    /**
     * initialize has already created the migrator, so this normally returns it; the fallback
     * builds one from the application context.
     */
    private fun getMigrator(context: Context, storageDelegate: StorageDelegate): MultiUpStorageMigrator {
        if (upStorageMigrator == null) {
            upStorageMigrator = MultiUpStorageMigrator(context.applicationContext, storageDelegate)
        }
        return upStorageMigrator!!
    }

    /**
     * Annotated as proxies for Log.d and Log.i, sending each message either to the platform log or
     * to the LogSysTool hook logger.
     */
    private object Lancet {
        /**
         * d(TAG, message)
         */
        @JvmStatic
        @Proxy("d")
        @TargetClass("android.util.Log")
        fun logDebug(tag: String, message: String): Int {
            return if (LogSysTool.isNeedOriginPrint(tag, message)) {
                Log.d(tag, message)
            } else {
                LogSysTool.UpHookLogger.logger().debug("[$tag]$message")
                // Returns 0 in place of Log's written-byte count when the message goes to the hook
                // logger.
                0
            }
        }

        /**
         * i(TAG, message)
         */
        @JvmStatic
        @Proxy("i")
        @TargetClass("android.util.Log")
        fun logInfo(tag: String, message: String): Int {
            return if (LogSysTool.isNeedOriginPrint(tag, message)) {
                Log.i(tag, message)
            } else {
                LogSysTool.UpHookLogger.logger().info("[$tag]$message")
                0
            }
        }
    }
}
