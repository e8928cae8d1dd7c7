/*
 * Stands in for the two-argument android.util.Log calls v, d, i, w and e, as marked by the Lancet
 * @Proxy and @TargetClass annotations, and is also called directly by AndroidLogger. Every method
 * asks LogSysTool.isNeedOriginPrint whether to print through Log. If so, it returns Log's result;
 * otherwise it sends "[tag]msg" to the UpHookLogger at the same level and returns 0.
 */
package com.realsil.sdk.core.loghook;

import android.util.Log;

import com.galdarix.uhome.uplog.hook.LogSysTool;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class SysLogProxy {

    private SysLogProxy() {
    }

    @Proxy("v")
    @TargetClass("android.util.Log")
    static int trace(String tag, String msg) {
        // Tag and message together decide the path; for example tag "Mesh" with message "ok", when
        // not printed natively, reaches the hook logger as "[Mesh]ok".
        boolean needOriginPrint = LogSysTool.isNeedOriginPrint(tag, msg);
        if (needOriginPrint) {
            return Log.v(tag, msg);
        } else {
            LogSysTool.UpHookLogger.logger().trace("[" + tag + "]" + msg);
            // 0 stands in for the value Log.v would have returned, since nothing went through Log.
            return 0;
        }
    }

    @Proxy("d")
    @TargetClass("android.util.Log")
    static int debug(String tag, String msg) {
        boolean needOriginPrint = LogSysTool.isNeedOriginPrint(tag, msg);
        if (needOriginPrint) {
            return Log.d(tag, msg);
        } else {
            LogSysTool.UpHookLogger.logger().debug("[" + tag + "]" + msg);
            return 0;
        }
    }

    @Proxy("i")
    @TargetClass("android.util.Log")
    static int info(String tag, String msg) {
        boolean needOriginPrint = LogSysTool.isNeedOriginPrint(tag, msg);
        if (needOriginPrint) {
            return Log.i(tag, msg);
        } else {
            LogSysTool.UpHookLogger.logger().info("[" + tag + "]" + msg);
            return 0;
        }
    }

    @Proxy("w")
    @TargetClass("android.util.Log")
    static int warn(String tag, String msg) {
        boolean needOriginPrint = LogSysTool.isNeedOriginPrint(tag, msg);
        if (needOriginPrint) {
            return Log.w(tag, msg);
        } else {
            LogSysTool.UpHookLogger.logger().warn("[" + tag + "]" + msg);
            return 0;
        }
    }

    @Proxy("e")
    @TargetClass("android.util.Log")
    static int error(String tag, String msg) {
        boolean needOriginPrint = LogSysTool.isNeedOriginPrint(tag, msg);
        if (needOriginPrint) {
            return Log.e(tag, msg);
        } else {
            LogSysTool.UpHookLogger.logger().error("[" + tag + "]" + msg);
            return 0;
        }
    }
}
