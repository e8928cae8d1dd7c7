/*
 * Lancet proxy for android.util.Log.d calls. When LogSysTool asks for original printing, the call
 * goes to the platform log; otherwise the message, prefixed with the bracketed tag, goes to the
 * hook logger and 0 is returned.
 */
package com.galdarix.uhome.updevicesettingplugin;

import com.galdarix.uhome.uplog.hook.LogSysTool;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class Log$_lancet {
    private Log$_lancet() {
    }

    @Proxy("d")
    @TargetClass("android.util.Log")
    static int com_galdarix_uhome_uplog_hook_LogSysTool_debug(String tag, String msg) {
        if (LogSysTool.isNeedOriginPrint(tag, msg)) {
            return android.util.Log.d(tag, msg);
        } else {
            LogSysTool.UpHookLogger.logger().debug("[" + tag + "]" + msg);
            return 0;
        }
    }
}
