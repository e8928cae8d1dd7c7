/*
 * Holds a Lancet proxy for android.util.Log.e that HainerActivity also calls directly. It forwards
 * to Log.e when LogSysTool.isNeedOriginPrint allows; otherwise it logs "[tag]message" to the hook
 * logger and returns 0.
 */
package com.galdarix.uhome.uplus.lite.hainer.activity

import android.util.Log

import com.galdarix.uhome.uplog.hook.LogSysTool

import me.ele.lancet.base.annotations.Proxy
import me.ele.lancet.base.annotations.TargetClass

internal class HainerActivityLancet private constructor() {

    companion object {

        @JvmStatic
        @Proxy("e")
        @TargetClass("android.util.Log")
        fun com_galdarix_uhome_uplog_hook_LogSysTool_error(tag: String, message: String): Int {
            if (LogSysTool.isNeedOriginPrint(tag, message)) {
                return Log.e(tag, message)
            } else {
                LogSysTool.UpHookLogger.logger().error("[$tag]$message")
            }
            return 0;
        }

    }
}
