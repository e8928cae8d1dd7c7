/*
 * Proxy for Log.e calls: when LogSysTool asks for original printing it calls Log.e, otherwise it
 * logs "[tag]message" through the hook logger and returns 0.
 */
package com.galdarix.uhome.uplus.seasia.main.presentation.welcome;

import android.util.Log;

import com.galdarix.uhome.uplog.hook.LogSysTool;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class WelcomeActivity$_lancet {
    private WelcomeActivity$_lancet() {
    }

    @Proxy("e")
    @TargetClass("android.util.Log")
    static int com_galdarix_uhome_uplog_hook_LogSysTool_error(String tag, String message) {
        if (LogSysTool.isNeedOriginPrint(tag, message)) {
            return Log.e(tag, message);
        }
        LogSysTool.UpHookLogger.logger().error("[" + tag + "]" + message);
        return 0;
    }
}
