/*
 * Exposes a ToolsBinder to other processes through a content provider. A query on the "crash" path
 * of this provider's authority returns a BinderCursor holding the binder; any other URI returns a
 * BinderCursor holding null. attachInfo initializes AppContext2, RetrofitManager and LoopThread.
 * The authority string is read from AppContext2's application package name, so the lazy matcher
 * must not be touched before AppContext2 is initialized.
 */
package com.galdarix.uhome.crash.monitor.tools

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.net.Uri
import com.galdarix.uhome.crash.monitor.ipc.BinderCursor
import repackage.com.haier.uhome.crash.monitor.AppContext2
import repackage.com.haier.uhome.crash.monitor.CrashLog
import repackage.com.haier.uhome.crash.monitor.LoopThread
import repackage.com.haier.uhome.crash.monitor.RetrofitManager
import repackage.com.haier.uhome.crash.monitor.ToolsBinder

class CrashCollectProvider : ContentProvider() {

    companion object {
        /**
         * Built once, on first use. It maps "<authority>/crash" to code 100. For example, package
         * "com.example" gives the authority
         * "com.example.crash.tools.crash.collect.provider.action".
         */
        private val uriMatcher: Lazy<UriMatcher> = lazy {
            UriMatcher(UriMatcher.NO_MATCH).apply {
                addURI(getAction(), "crash", 100)
            }
        }

        private val action: Lazy<String> = lazy {
            AppContext2.instance.application.packageName +
                    ".crash.tools.crash.collect.provider.action"
        }

        fun getAction(): String {
            return action.value
        }

        fun getUriMatcher(): UriMatcher {
            return uriMatcher.value
        }
    }

    /**
     * One ToolsBinder per provider instance, created on the first matching query and returned by
     * every later one.
     */
    private val collector: Lazy<ToolsBinder> = lazy {
        ToolsBinder()
    }

    /**
     * Setup is done in attachInfo instead of here.
     */
    override fun onCreate(): Boolean {
        return false
    }

    override fun attachInfo(context: Context?, info: ProviderInfo?) {
        super.attachInfo(context, info)
        CrashLog.info("CrashCollectProvider", "attachInfo")
        // If any step throws, including checkNotNull on a null context, the steps after it do not
        // run. The failure is only logged, and the provider stays attached.
        runCatching {
            AppContext2.instance.init(checkNotNull(context))
            RetrofitManager.instance.initClient()
            LoopThread.instance.start()
        }.onFailure {
            CrashLog.warn("CrashCollectProvider", "attachInfo: ", it)
        }
    }

    fun getCollector(): ToolsBinder {
        return collector.value
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        TODO("Not yet implemented")
    }

    override fun getType(uri: Uri): String? {
        TODO("Not yet implemented")
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        TODO("Not yet implemented")
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor {
        // Only code 100 yields the binder. A non-matching URI still gets a cursor, with a null
        // binder.
        val binder = when (getUriMatcher().match(uri)) {
            100 -> {
                getCollector()
            }
            else -> null
        }
        return BinderCursor(arrayOf("CrashCollectProvider"), binder)
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        TODO("Not yet implemented")
    }
}
