/*
 * Wraps one private SharedPreferences file. Reads return null, and writes are dropped, until
 * initialize has run.
 */
package com.galdarix.uhome.uplus.updiscoverdevice.data.persistence

import android.content.Context
import android.content.SharedPreferences

/**
 * The discovery module's key-value store; initialize must run before it is read.
 */
object DiscoverPreference {

    private const val PREFERENCE_NAME = "up_discover_device"

    private var pref: SharedPreferences? = null

    fun initialize(context: Context) {
        if (pref == null) {
            // The application context is preferred so the store does not keep an activity alive.
            // Later initialize calls are ignored.
            pref = (context.applicationContext ?: context).getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
        }
    }

    fun putString(key: String, value: String?) {
        // Per Android, a null value removes the key, and apply writes asynchronously.
        pref?.edit()?.putString(key, value)?.apply()
    }

    fun getString(key: String): String? = pref?.getString(key, null)
}
