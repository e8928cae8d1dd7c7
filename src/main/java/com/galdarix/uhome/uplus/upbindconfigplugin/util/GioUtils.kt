package com.galdarix.uhome.uplus.upbindconfigplugin.util

import android.app.Activity
import com.galdarix.uhome.uplus.storage.UpStorageInjection
import com.galdarix.uhome.uplus.upbindconfigplugin.Log
import com.galdarix.uhome.uplus.upbindconfigplugin.model.GrowingBaseInfo
import com.galdarix.uhome.uplus.uptrace.UpEventTrace
import com.google.gson.Gson

/**
 * The bind's analytics snapshot: a page keeps it in storage (JSON of GrowingBaseInfo under
 * "gio_base_info_" + device id) and the bind's outcome is traced with its fields.
 */
object GioUtils {
    private const val KEY_PREFIX = "gio_base_info_"
    private const val EVENT_BINDING_RESULT = "binding_result"

    fun getGioBaseInfoFromUpStorage(deviceId: String?): GrowingBaseInfo? {
        val json = UpStorageInjection.getStorage().getStringValue(KEY_PREFIX + deviceId, null)
        if (json.isNullOrEmpty()) {
            return null
        }
        return try {
            Gson().fromJson(json, GrowingBaseInfo::class.java)
        } catch (e: Exception) {
            Log.logger().error("GioUtils getGioBaseInfoFromUpStorage error", e)
            null
        }
    }

    /**
     * Traces the outcome ("result") with the snapshot's set fields; the activity is the bind's page.
     */
    fun gioBindingResult(info: GrowingBaseInfo?, activity: Activity?, result: String) {
        val attrs = HashMap<String, Any>()
        attrs["result"] = result
        info?.let {
            @Suppress("UNCHECKED_CAST")
            val fields = Gson().fromJson(Gson().toJson(it), Map::class.java) as Map<String, Any?>
            fields.forEach { (k, v) -> if (v != null) attrs[k] = v }
        }
        Log.logger().debug("GioUtils gioBindingResult page = {} attrs = {}", activity, attrs)
        UpEventTrace.trace(EVENT_BINDING_RESULT, attrs)
    }
}
