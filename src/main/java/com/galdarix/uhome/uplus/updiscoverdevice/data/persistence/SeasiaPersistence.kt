/*
 * Stores each list as Gson JSON in DiscoverPreference. The key is suffixed with the current app
 * language, so switching language switches which copy is read or written. Every property access
 * reads the preference and parses it again; no parsed object is cached.
 */
package com.galdarix.uhome.uplus.updiscoverdevice.data.persistence

import com.galdarix.uhome.uplus.bind.asia.data.cloud.GetHotNameResponse
import com.galdarix.uhome.uplus.bind.asia.data.cloud.GetMiddleTypeResponse
import com.galdarix.uhome.uplus.storage.UpStorageInjection
import com.google.gson.Gson

/**
 * The last hot-name and middle-type lists from the server, one copy per app language, kept so
 * discovery can name devices before the next request returns.
 */
object SeasiaPersistence {

    private const val HOT_NAME_DATA = "seasia_hot_name_data"
    private const val MIDDLE_TYPE_DATA = "seasia_middle_type_data"

    var hotNameData: GetHotNameResponse?
        get() = read(HOT_NAME_DATA, GetHotNameResponse::class.java)
        set(value) = write(HOT_NAME_DATA, value)

    var middleTypeData: GetMiddleTypeResponse?
        get() = read(MIDDLE_TYPE_DATA, GetMiddleTypeResponse::class.java)
        set(value) = write(MIDDLE_TYPE_DATA, value)

    private fun key(name: String): String {
        val language = UpStorageInjection.storage.getStringValue("app_current_lan_key", "").orEmpty()
        // For example, name "seasia_hot_name_data" with language "en" gives
        // "seasia_hot_name_data_en".
        return "${name}_$language"
    }

    private fun <T> read(name: String, type: Class<T>): T? {
        val json = DiscoverPreference.getString(key(name))
        // A missing entry, or a store that is not yet initialized, reads as null.
        return if (json.isNullOrEmpty()) null else Gson().fromJson(json, type)
    }

    private fun write(name: String, value: Any?) {
        // Assigning null removes the stored copy for the current language.
        DiscoverPreference.putString(key(name), value?.let { Gson().toJson(it) })
    }
}
