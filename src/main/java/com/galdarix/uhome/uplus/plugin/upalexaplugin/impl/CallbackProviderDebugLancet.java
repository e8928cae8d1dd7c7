/*
 * Lancet hook for Log.d. Each message goes either to the real Log.d or to the hook logger, as
 * LogSysTool.isNeedOriginPrint decides for that tag and message.
 */
package com.galdarix.uhome.uplus.plugin.upalexaplugin.impl;

import android.util.Log;

import com.galdarix.uhome.uplog.hook.LogSysTool;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class CallbackProviderDebugLancet {

    private CallbackProviderDebugLancet() {
    }

    @TargetClass(value = "android.util.Log")
    @Proxy("d")
    static int com_galdarix_uhome_uplog_hook_LogSysTool_debug(String tag, String msg) {
        if (LogSysTool.isNeedOriginPrint(tag, msg)) {
            return Log.d(tag, msg);
        } else {
            LogSysTool.UpHookLogger.logger().debug("[" + tag + "]" + msg);
        }
        // Returns 0 when the message went to the hook logger instead of Log.d.
        return 0;
    }
}
