/*
 * Lancet proxy that replaces calls to android.util.Log.e: it prints through the real Log.e only
 * when LogSysTool asks for it, otherwise it sends the tagged message to the hook logger and
 * returns 0.
 */
package com.galdarix.uhome.uplus.lite.hainer.utils

import android.util.Log
import com.galdarix.uhome.uplog.hook.LogSysTool

import me.ele.lancet.base.annotations.Proxy
import me.ele.lancet.base.annotations.TargetClass

internal object AndroidBug5497WorkaroundLancet {
    @JvmStatic
    @Proxy("e")
    @TargetClass("android.util.Log")
    fun com_galdarix_uhome_uplog_hook_LogSysTool_error(tag: String, content: String?): Int {
        if (LogSysTool.isNeedOriginPrint(tag, content)) {
            return Log.e(tag, content)
        }
        LogSysTool.UpHookLogger.logger().error("[$tag]$content")
        return 0
    }
}
