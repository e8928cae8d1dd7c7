/*
 * Extends BaseActivity with a left/right layout helper keyed on a stored user language and a
 * resources override that pins font scale to the default.
 */
package com.galdarix.uhome.uplus.bind.base

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import com.galdarix.uhome.uplus.storage.UpStorageInjection

open class LanguageActivity: BaseActivity() {

    companion object {
        const val USER_SETTED_LAN = "user_setted_lan_key"
        const val LAN_UR = "ur"
        const val LAN_AR= "ar"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * 根据语言处理镜像
     */
    private fun setUpMirrorAccordLan() {
        // Reads the user's language from UpStorage. "ur" and "ar" give right-to-left layout, and
        // any other value, including the empty default, gives left-to-right.
        val userSettedLanStr = UpStorageInjection.storage.getStringValue(USER_SETTED_LAN, "")
        userSettedLanStr?.let {
            if(LAN_UR == it || LAN_AR == it) {
                window.decorView.layoutDirection =  View.LAYOUT_DIRECTION_RTL
            } else {
                window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR
            }
        }
    }

    override fun getResources(): Resources {
        val resources: Resources = super.getResources()
        // With a system font scale of, say, 1.3, the resources are updated with a default
        // Configuration, which brings fontScale back to 1, so text ignores the system font size.
        // Once the scale is 1, later calls skip the update.
        if (resources.configuration.fontScale != 1f) { //非默认值
            val newConfig = Configuration();
            newConfig.setToDefaults(); //设置默认
            resources.updateConfiguration(newConfig, resources.displayMetrics);
        }
        return resources
    }
}
