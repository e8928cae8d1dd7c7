/*
 * Lancet proxies route woven calls to Log.d and Log.w here. When LogSysTool asks for original
 * printing, the call goes to the real Log. Otherwise it writes "[tag]msg" through UpHookLogger and
 * returns 0.
 */
package com.galdarix.uhome.uplus.rust.channels

import android.util.Log
import com.galdarix.uhome.uplog.hook.LogSysTool
import me.ele.lancet.base.annotations.Proxy
import me.ele.lancet.base.annotations.TargetClass

@ProguardKeep
internal object RustChannelLogHook {
    @Proxy("d")
    @TargetClass("android.util.Log")
    @JvmStatic
    fun debug(tag: String, msg: String): Int {
        if (LogSysTool.isNeedOriginPrint(tag, msg)) {
            return Log.d(tag, msg)
        }
        LogSysTool.UpHookLogger.logger().debug("[$tag]$msg")
        return 0
    }

    @Proxy("w")
    @TargetClass("android.util.Log")
    @JvmStatic
    fun warn(tag: String, msg: String): Int {
        if (LogSysTool.isNeedOriginPrint(tag, msg)) {
            return Log.w(tag, msg)
        }
        LogSysTool.UpHookLogger.logger().warn("[$tag]$msg")
        return 0
    }
 }
