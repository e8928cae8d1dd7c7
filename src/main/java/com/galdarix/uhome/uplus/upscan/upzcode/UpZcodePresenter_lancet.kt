/*
 * Handles the presenter's debug messages: when LogSysTool.isNeedOriginPrint allows it, the message
 * goes to Log.d and that result is returned; otherwise it goes to LogSysTool's logger, e.g. tag T
 * and msg m become "[T]m", and 0 is returned.
 */
package com.galdarix.uhome.uplus.upscan.upzcode

import android.util.Log
import com.galdarix.uhome.uplog.hook.LogSysTool

import me.ele.lancet.base.annotations.Proxy
import me.ele.lancet.base.annotations.TargetClass

internal object UpZcodePresenter_lancet {
    @JvmStatic
    @Proxy("d")
    @TargetClass("android.util.Log")
    fun com_galdarix_uhome_uplog_hook_LogSysTool_debug(tag: String, msg: String): Int {
        var result: Int = 0
        if (LogSysTool.isNeedOriginPrint(tag,
                msg)) result = Log.d(tag, msg)
        else {
            LogSysTool.UpHookLogger.logger().debug("[" + tag + "]" +
                    msg)
        }
        return result
    }
}
