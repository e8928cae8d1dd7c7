/*
 * Routes UpSystemUtils' error-level log calls: Log.e is used when LogSysTool.isNeedOriginPrint
 * allows it; otherwise the hook logger receives "[tag]message" and 0 is returned, since nothing
 * reached logcat.
 */
package com.galdarix.uhome.uplus.upsystem;

import android.util.Log;

import com.galdarix.uhome.uplog.hook.LogSysTool;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class UpSystemUtils$_lancet {
    private UpSystemUtils$_lancet() {
    }

    @TargetClass("android.util.Log")
    @Proxy("e")
    static int com_galdarix_uhome_uplog_hook_LogSysTool_error(String tag, String msg) {
        if (LogSysTool.isNeedOriginPrint(tag, msg)) {
            return Log.e(tag, msg);
        } else {
            LogSysTool.UpHookLogger.logger().error("[" + tag + "]" + msg);
            return 0;
        }
    }
}
