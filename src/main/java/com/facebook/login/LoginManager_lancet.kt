package com.facebook.login

import android.util.Log
import com.galdarix.uhome.uplog.hook.LogSysTool
import me.ele.lancet.base.annotations.Proxy
import me.ele.lancet.base.annotations.TargetClass

// Redirects android.util.Log.w calls to the uplog hook logger unless the original print is required.
object LoginManager_lancet {
    /**
     * Only the two-argument Log.w(tag, msg) overload is proxied.
     */
    @Proxy("w")
    @TargetClass("android.util.Log")
    @JvmStatic
    fun com_galdarix_uhome_uplog_hook_LogSysTool_warn(tag: String?, msg: String?): Int {
        return if (LogSysTool.isNeedOriginPrint(tag, msg)) {
            Log.w(tag, msg)
        } else {
            LogSysTool.UpHookLogger.logger().warn("[$tag]$msg")
            // Log.w returns bytes written; zero signals nothing reached logcat.
            0
        }
    }
}
