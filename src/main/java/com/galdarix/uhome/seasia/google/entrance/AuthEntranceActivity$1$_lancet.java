/*
 * Marked by its annotations as a proxy for android.util.Log.d: it prints through Log.d when
 * LogSysTool.isNeedOriginPrint allows it; otherwise it sends the message, prefixed by its tag in
 * brackets, to LogSysTool's hook logger and returns 0.
 */
package com.galdarix.uhome.seasia.google.entrance;

import android.util.Log;

import com.galdarix.uhome.uplog.hook.LogSysTool;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class AuthEntranceActivity$1$_lancet {
    private AuthEntranceActivity$1$_lancet() {
    }

    @Proxy("d")
    @TargetClass("android.util.Log")
    static int com_galdarix_uhome_uplog_hook_LogSysTool_debug(String TAG, String message) {
        if (LogSysTool.isNeedOriginPrint(TAG, message)) {
            return Log.d(TAG, message);
        } else {
            LogSysTool.UpHookLogger.logger().debug("[" + TAG + "]" + message);
            return 0;
        }
    }
}
