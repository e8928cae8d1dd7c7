/*
 * Keeps a gray level test on/off flag in BindPreference, which reads false until it has been set.
 */
package com.galdarix.uhome.uplus.bind.data.preference

object TestDataPersistence {

    private const val GRAY_LEVEL_TEST_SWITCH = "gray_level_test_switch"

    fun setGrayLevelTestSwitch(enable: Boolean) {
        BindPreference.getInstance().putBoolean(GRAY_LEVEL_TEST_SWITCH, enable)
    }

    fun getGrayLevelTestSwitch(): Boolean {
        return BindPreference.getInstance().getBoolean(GRAY_LEVEL_TEST_SWITCH, false)
    }

}
