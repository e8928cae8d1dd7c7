/*
 * Saves and reads one boolean flag for the scan hint in BindPreference; reading returns false
 * until it has been set.
 */
package com.galdarix.uhome.uplus.bind.data.preference

object GuidePersistence {
    private const val KEY_SHOW_HINT_CODE = "key_scan_hint_code"

    fun setScanHintCode(enable: Boolean) {
        BindPreference.getInstance().putBoolean(KEY_SHOW_HINT_CODE, enable)
    }

    fun getScanHintCode() = BindPreference.getInstance().getBoolean(KEY_SHOW_HINT_CODE, false)
}
