/*
 * Sends info logs through the uplog hook: when LogSysTool asks for the original print it calls
 * Log.i and returns its result, otherwise it logs "[tag]msg" to the hook logger and returns 0.
 */
package com.galdarix.uhome.uplus.seasia.application;

import android.util.Log;

import com.galdarix.uhome.uplog.hook.LogSysTool;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class DebugServiceProviderLancet {
    private DebugServiceProviderLancet() {
    }

    @Proxy("i")
    @TargetClass("android.util.Log")
    static int info(String tag, String msg) {
        if (LogSysTool.isNeedOriginPrint(tag, msg)) {
            return Log.i(tag, msg);
        } else {
            LogSysTool.UpHookLogger.logger().info("[" + tag + "]" + msg);
            return 0;
        }
    }
}
