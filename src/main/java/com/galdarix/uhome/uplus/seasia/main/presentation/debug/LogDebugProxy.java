/*
 * Lancet proxy for android.util.Log.d. When LogSysTool says a message needs original printing, it
 * forwards to Log.d and returns that result; otherwise it sends "[tag]msg" to the hook logger and
 * returns 0.
 */
package com.galdarix.uhome.uplus.seasia.main.presentation.debug;

import android.util.Log;

import com.galdarix.uhome.uplog.hook.LogSysTool;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class LogDebugProxy {

    private LogDebugProxy() {}

    @TargetClass("android.util.Log")
    @Proxy("d")
    static int debug(String tag, String msg) {

        boolean needOriginPrint = LogSysTool.isNeedOriginPrint(tag, msg);
        if (needOriginPrint) {
            return Log.d(tag, msg);
        }

        LogSysTool.UpHookLogger.logger().debug("[" + tag + "]" + msg);

        return 0;
    }
}
