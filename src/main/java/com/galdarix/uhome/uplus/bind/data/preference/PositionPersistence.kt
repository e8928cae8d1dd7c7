/*
 * Saves and loads a position list string in BindPreference under a key suffixed with the value
 * stored for app_current_lan_key, so each value of that setting keeps its own list.
 */
package com.galdarix.uhome.uplus.bind.data.preference

import com.galdarix.uhome.uplus.storage.UpStorageInjection

object PositionPersistence {

    private const val KEY_POSITION_LIST = "key_position_list"

    fun setPositionList(positionJson: String) {
        val currentLanKey = UpStorageInjection.getStorage().getStringValue("app_current_lan_key", "")
        BindPreference.getInstance().putString(KEY_POSITION_LIST + "_" + currentLanKey, positionJson)
    }

    fun getPositionList(): String {
        val currentLanKey = UpStorageInjection.getStorage().getStringValue("app_current_lan_key", "")
        // Gives an empty string when nothing was saved under the current suffix.
        return BindPreference.getInstance().getString(KEY_POSITION_LIST + "_" + currentLanKey, "")
    }
}
