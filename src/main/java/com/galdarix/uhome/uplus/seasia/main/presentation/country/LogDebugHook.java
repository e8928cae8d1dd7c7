/*
 * Lancet's Proxy annotation routes calls to android.util.Log.d into debug, which prints through
 * Log.d only when LogSysTool asks for original printing and otherwise sends "[tag]message" to the
 * hook logger and returns 0.
 */
package com.galdarix.uhome.uplus.seasia.main.presentation.country;

import android.util.Log;

import com.galdarix.uhome.uplog.hook.LogSysTool;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class LogDebugHook {
    private LogDebugHook() {

    }

    @Proxy("d")
    @TargetClass("android.util.Log")
    static int debug(String tag, String msg) {
        if (LogSysTool.isNeedOriginPrint(tag, msg)) {
            return Log.d(tag, msg);
        } else {
            LogSysTool.UpHookLogger.logger().debug("[" + tag + "]" + msg);
            return 0;
        }
    }
}
