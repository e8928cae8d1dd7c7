/*
 * Stores one gray-level test flag in BindPreference; reading it before any write returns false.
 */
package com.galdarix.uhome.uplus.bind.asia.data.preference

object TestDataPersistence {

    private const val GRAY_LEVEL_TEST_SWITCH = "gray_level_test_switch"
    fun setGrayLevelTestSwitch(switch: Boolean) {
        BindPreference.getInstance().putBoolean(GRAY_LEVEL_TEST_SWITCH, switch)
    }
    fun getGrayLevelTestSwitch() = BindPreference.getInstance().getBoolean(GRAY_LEVEL_TEST_SWITCH, false)

}
