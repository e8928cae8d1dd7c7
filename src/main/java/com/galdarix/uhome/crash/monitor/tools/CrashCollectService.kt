/*
 * Bound service whose onBind hands every client the same lazily created ToolsBinder. Its other
 * lifecycle callbacks only log. attachBaseContext passes the incoming context through
 * LocalManageUtil.setLocal, so the service runs on the returned context. The action string is the
 * application package name from AppContext2 plus a fixed suffix.
 */
package com.galdarix.uhome.crash.monitor.tools

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil
import repackage.com.haier.uhome.crash.monitor.AppContext2
import repackage.com.haier.uhome.crash.monitor.CrashLog
import repackage.com.haier.uhome.crash.monitor.ToolsBinder

class CrashCollectService : Service() {
    companion object {
        private val action: Lazy<String> = lazy {
            AppContext2.instance.application.packageName +
                    ".crash.tools.crash.collect.service.action"
        }

        fun getAction(): String {
            return action.value
        }
    }

    private val collector: Lazy<ToolsBinder> = lazy {
        ToolsBinder()
    }

    fun getCollector(): ToolsBinder {
        return collector.value
    }

    /**
     * Returns the same ToolsBinder instance on every call for this service instance.
     */
    override fun onBind(intent: Intent?): IBinder? {
        CrashLog.debug("CrashCollectService", "onBind: $intent")
        return getCollector()
    }

    override fun onCreate() {
        super.onCreate()
        CrashLog.debug("CrashCollectService", "onCreate: ")
    }

    override fun onDestroy() {
        super.onDestroy()
        CrashLog.debug("CrashCollectService", "onDestroy: ")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        CrashLog.debug("CrashCollectService", "onStartCommand: ")
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * This runs before onCreate, so the service's resources come from the context returned by
     * setLocal.
     */
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(
            LocalManageUtil.setLocal(
                base
            )
        )
    }
}
