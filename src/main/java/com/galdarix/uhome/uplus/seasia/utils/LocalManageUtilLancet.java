/*
 * Lancet proxy for android.util.Log.i: it prints to the system log when LogSysTool asks for
 * original output, otherwise sends a tagged line to the hook logger and returns 0.
 */
package com.galdarix.uhome.uplus.seasia.utils;

import android.util.Log;

import com.galdarix.uhome.uplog.hook.LogSysTool;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class LocalManageUtilLancet {
    private LocalManageUtilLancet() {
    }

    @Proxy("i")
    @TargetClass("android.util.Log")
    static int logInfo(String tag, String msg) {
        if (LogSysTool.isNeedOriginPrint(tag, msg)){
            return Log.i(tag, msg);
        } else {
            LogSysTool.UpHookLogger.logger().info("[" + tag + "]" + msg);
            return 0;
        }
    }
}
