/*
 * Supplies replacements for android.util.Log's d and e calls, selected through the Lancet Proxy
 * and TargetClass annotations. Each one first asks LogSysTool whether the message should go to the
 * original Log method. If not, it writes the message to the hook logger with the tag in brackets
 * and returns 0.
 */
package com.galdarix.uhome.seasia.google.jump;

import android.util.Log;

import com.galdarix.uhome.uplog.hook.LogSysTool;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class JumpAuthorizationActivity$_lancet {
    private JumpAuthorizationActivity$_lancet() {
    }

    @Proxy("d")
    @TargetClass("android.util.Log")
    static int logDebug(String tag, String msg) {
        if (LogSysTool.isNeedOriginPrint(tag, msg)) {
            return Log.d(tag, msg);
        }
        // The tag is joined without a separator, so tag "A" and msg "b" give "[A]b".
        LogSysTool.UpHookLogger.logger().debug("[" + tag + "]" + msg);
        return 0;
    }
    @Proxy("e")
    @TargetClass("android.util.Log")
    static int logError(String tag, String msg) {
        if (LogSysTool.isNeedOriginPrint(tag, msg)) {
            return Log.e(tag, msg);
        }
        LogSysTool.UpHookLogger.logger().error("[" + tag + "]" + msg);
        return 0;
    }
}
