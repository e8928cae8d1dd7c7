/*
 * Lancet hook for Log.e. Each message goes either to the real Log.e or to the hook logger, as
 * LogSysTool.isNeedOriginPrint decides for that tag and message.
 */
package com.galdarix.uhome.uplus.plugin.upalexaplugin.impl;

import android.util.Log;

import com.galdarix.uhome.uplog.hook.LogSysTool;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class CallbackProviderErrorLancet {

    private CallbackProviderErrorLancet() {
    }

    @TargetClass(value = "android.util.Log")
    @Proxy("e")
    static int com_galdarix_uhome_uplog_hook_LogSysTool_error(String tag, String msg) {
        if (LogSysTool.isNeedOriginPrint(tag, msg)) {
            return Log.e(tag, msg);
        } else {
            LogSysTool.UpHookLogger.logger().error("[" + tag + "]" + msg);
        }
        // Returns 0 when the message went to the hook logger instead of Log.e.
        return 0;
    }
}
