/*
 * Proxies for android.util.Log.d and Log.e. Each prints through the matching Log method when
 * LogSysTool.isNeedOriginPrint allows it. Otherwise each writes the message, prefixed by its tag
 * in brackets, to LogSysTool's hook logger at the matching level and returns 0.
 */
package com.galdarix.uhome.seasia.google.entrance;

import android.util.Log;

import com.galdarix.uhome.uplog.hook.LogSysTool;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class AuthEntranceActivity$_lancet {
    private AuthEntranceActivity$_lancet() {
    }

    @Proxy("d")
    @TargetClass("android.util.Log")
    static int com_galdarix_uhome_uplog_hook_LogSysTool_debug(String TAG, String message) {
        if (LogSysTool.isNeedOriginPrint(TAG, message)) {
            return Log.d(TAG, message);
        } else {
            // For example, tag "Auth" with message "start" is logged as "[Auth]start".
            LogSysTool.UpHookLogger.logger().debug("[" + TAG + "]" + message);
            return 0;
        }
    }

    @Proxy("e")
    @TargetClass("android.util.Log")
    static int com_galdarix_uhome_uplog_hook_LogSysTool_error(String TAG, String message) {
        if (LogSysTool.isNeedOriginPrint(TAG, message)) {
            return Log.e(TAG, message);
        } else {
            LogSysTool.UpHookLogger.logger().error("[" + TAG + "]" + message);
            return 0;
        }
    }
}
