/*
 * Keeps Wi-Fi passwords in BindPreference keyed by SSID, plus one flag for whether the
 * remember-password option is checked.
 */
package com.galdarix.uhome.uplus.bind.data.preference

/**
 * sp存储wifi的密码
 */
object WifiPersistence {

    private const val REMEMBER_PSW_IS_CHECKED = "is_checked"

    fun setPassword(ssid: String, password: String) {
        BindPreference.getInstance().putString(ssid, password)
    }

    fun getPassword(ssid: String) :String{
        return BindPreference.getInstance().getString(ssid, "")
    }

    fun setPasswordChecked(isChecked: Boolean) {
        BindPreference.getInstance().putBoolean(REMEMBER_PSW_IS_CHECKED, isChecked)
    }

    /**
     * Defaults to true, so the option reads as checked until it is first saved.
     */
    fun getPasswordChecked() = BindPreference.getInstance().getBoolean(REMEMBER_PSW_IS_CHECKED, true)
}
