/*
 * Keeps four private SharedPreferences files and wraps the reads and writes the crash monitor
 * needs on them. The Application comes from AppContext2 when it reports itself initialized,
 * otherwise from UpCrashManager. Each prefs file is opened on its first getter call and then
 * reused. Every write goes through apply(), so it is queued and not committed before the method
 * returns.
 */
package repackage.com.haier.uhome.crash.monitor

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.galdarix.uhome.crash.monitor.config.UpCrashManager

/**
 * 统一的 SharedPreferences 访问层。
 */
object CrashPrefs {

    /**
     * The source is picked on first access and then cached, so a later change in AppContext2's
     * state does not switch which Application is used.
     */
    private val applicationLazy: Application by lazy {
        if (AppContext2.isApplicationInitialized) AppContext2.application
        else UpCrashManager.application
    }

    private val uploadedPrefsLazy: SharedPreferences by lazy {
        getApplication().getSharedPreferences("com.galdarix.uhome.upcrash.uploaded.config", Context.MODE_PRIVATE)
    }

    private val crashTimePrefsLazy: SharedPreferences by lazy {
        getApplication().getSharedPreferences("com.galdarix.uhome.upcrash.crashtime.cache", Context.MODE_PRIVATE)
    }

    private val startupPrefsLazy: SharedPreferences by lazy {
        getApplication().getSharedPreferences("com.galdarix.uhome.upcrash.startup.config", Context.MODE_PRIVATE)
    }

    private val commonPrefsLazy: SharedPreferences by lazy {
        getApplication().getSharedPreferences("com.galdarix.uhome.upcrash.common.config", Context.MODE_PRIVATE)
    }

    fun getApplication(): Application = applicationLazy

    @JvmName("getUploadedPrefs")
    fun getUploadedPrefs(): SharedPreferences = uploadedPrefsLazy

    @JvmName("getCrashTimePrefs")
    fun getCrashTimePrefs(): SharedPreferences = crashTimePrefsLazy

    @JvmName("getStartupPrefs")
    fun getStartupPrefs(): SharedPreferences = startupPrefsLazy

    @JvmName("getCommonPrefs")
    fun getCommonPrefs(): SharedPreferences = commonPrefsLazy

    // ----- 业务读写封装 -----

    @JvmName("getUploadedNames")
    fun getUploadedNames(): Set<String> = getUploadedPrefs().all.keys

    /**
     * Only the key matters because the uploaded set is this file's key set, so the value is an
     * empty string and marking the same name twice leaves a single entry.
     */
    fun markUploaded(name: String) {
        getUploadedPrefs().edit().putString(name, "").apply()
    }

    fun removeUploaded(key: String) {
        getUploadedPrefs().edit().remove(key).apply()
    }

    @JvmName("setCrashTime")
    fun setCrashTime(time: String) {
        // Only one crash time is kept, and each call overwrites the one before it.
        getCrashTimePrefs().edit().putString("crash_time_key", time).apply()
    }

    @JvmName("getCrashTime")
    fun getCrashTime(): String? = getCrashTimePrefs().getString("crash_time_key", null)

    @JvmName("clearCrashTime")
    fun clearCrashTime() {
        getCrashTimePrefs().edit().remove("crash_time_key").apply()
    }

    /**
     * An empty set is the default when the key is absent, so a missing key does not yield null
     * from the standard implementation.
     */
    @JvmName("getStartupKeys")
    fun getStartupKeys(): Set<String>? =
        getStartupPrefs().getStringSet("startup_key", HashSet<String>())

    fun addStartupKey(info: StartupInfo) {
        // A fresh copy is built because callers must not change the set returned by getStringSet
        // in place. Adding JSON equal to an existing entry keeps one element.
        val set = HashSet<String>()
        set.addAll(getStartupKeys() as Set<String>)
        set.add(GsonFactory.toJson(info))
        getStartupPrefs().edit().putStringSet("startup_key", set).apply()
    }

    @JvmName("clearStartupKeys")
    fun clearStartupKeys() {
        getStartupPrefs().edit().remove("startup_key").apply()
    }

    @JvmName("getCommonBoolean")
    fun getCommonBoolean(key: String): Boolean = getCommonPrefs().getBoolean(key, false)

    /**
     * A missing key gives an empty string, not null.
     */
    @JvmName("getCommonString")
    fun getCommonString(key: String): String? = getCommonPrefs().getString(key, "")

    fun putCommonValue(key: String, value: Any) {
        // Writes are dropped silently until UpCrashManager reports initialization. A value that is
        // not one of the five listed types is ignored, and apply() still runs on the empty edit.
        if (!UpCrashManager.isInitialize()) return
        val e = getCommonPrefs().edit()
        when (value) {
            is String -> e.putString(key, value)
            is Boolean -> e.putBoolean(key, value)
            is Int -> e.putInt(key, value)
            is Float -> e.putFloat(key, value)
            is Long -> e.putLong(key, value)
        }
        e.apply()
    }
}
