/*
 * Debug logging helper: a message goes to Log.d when LogSysTool asks for the original print, and
 * otherwise to the hook logger as "[key]msg", e.g. "[HainerModuleInit]Hainer init success".
 */
package com.galdarix.uhome.uplus.seasia.application.init;

import android.util.Log;

import com.galdarix.uhome.uplog.hook.LogSysTool;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class HainerModuleInitLancet {
    private HainerModuleInitLancet() {
    }

    @Proxy("d")
    @TargetClass(value = "android.util.Log")
    static int debug(String key, String msg) {
        if (LogSysTool.isNeedOriginPrint(key, msg)) {
            return Log.d(key, msg);
        } else {
            LogSysTool.UpHookLogger.logger().debug("[" + key + "]" + msg);
        }
        return 0;
    }
}
