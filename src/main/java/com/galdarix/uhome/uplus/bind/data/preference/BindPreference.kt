/*
 * Wraps one private shared-preferences file in a single process-wide instance. initialize creates
 * it under double-checked locking and ignores later calls, and getInstance throws
 * IllegalStateException until then. The put methods save with apply, so they return before the
 * value reaches disk.
 */
package com.galdarix.uhome.uplus.bind.data.preference

import android.content.Context
import android.content.SharedPreferences

/**
 * The bind module's key-value store (one shared-preferences file). initialize must run before
 * getInstance.
 */
class BindPreference private constructor(context: Context) {

    val pref: SharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)

    fun putBoolean(key: String, value: Boolean) {
        pref.edit().putBoolean(key, value).apply()
    }

    fun getBoolean(key: String, defValue: Boolean = false): Boolean = pref.getBoolean(key, defValue)

    fun putString(key: String, value: String?) {
        pref.edit().putString(key, value).apply()
    }

    /**
     * The platform method's result is nullable in Kotlin, so the elvis turns a null into defValue
     * and this function never returns null.
     */
    fun getString(key: String, defValue: String = ""): String = pref.getString(key, defValue) ?: defValue

    companion object {
        private const val PREFERENCE_NAME = "bind_preference"

        @Volatile
        private var instance: BindPreference? = null

        @JvmStatic
        fun initialize(context: Context) {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        // Storing the application context means the instance holds no activity.
                        // The plain context is used when the application context is null.
                        instance = BindPreference(context.applicationContext ?: context)
                    }
                }
            }
        }

        @JvmStatic
        fun getInstance(): BindPreference =
            instance ?: throw IllegalStateException("BindPreference.initialize has not run")
    }
}
