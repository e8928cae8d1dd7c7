/*
 * Routes error, info and debug messages either to android.util.Log, when
 * LogSysTool.isNeedOriginPrint allows it for that tag and message, or to the hook logger at the
 * same level as "[tag]message".
 */
package com.galdarix.uhome.uplus.seasia.baseinit;

import com.galdarix.uhome.uplog.hook.LogSysTool;

class UPInitKitInjectionLog {
    private UPInitKitInjectionLog() {
    }

    /**
     * Only the android.util.Log path returns that call's result; the hook path always returns 0,
     * and info and debug follow the same rule.
     */
    static int error(String tag, String msg) {
        boolean needOriginPrint = LogSysTool.isNeedOriginPrint(tag, msg);
        if (needOriginPrint) {
            return android.util.Log.e(tag, msg);
        } else {
            LogSysTool.UpHookLogger.logger().error("[" + tag + "]" + msg);
            return 0;
        }
    }

    static int info(String tag, String msg) {
        boolean needOriginPrint = LogSysTool.isNeedOriginPrint(tag, msg);
        if (needOriginPrint) {
            return android.util.Log.i(tag, msg);
        } else {
            LogSysTool.UpHookLogger.logger().info("[" + tag + "]" + msg);
            return 0;
        }
    }

    static int debug(String tag, String msg) {
        boolean needOriginPrint = LogSysTool.isNeedOriginPrint(tag, msg);
        if (needOriginPrint) {
            return android.util.Log.d(tag, msg);
        } else {
            LogSysTool.UpHookLogger.logger().debug("[" + tag + "]" + msg);
            return 0;
        }
    }
}
