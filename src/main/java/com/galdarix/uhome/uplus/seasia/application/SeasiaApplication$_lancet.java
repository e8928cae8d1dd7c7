/*
 * Replaces the two-argument android.util.Log calls i, d, w and e, as named in each method's @Proxy
 * and @TargetClass annotations, with static routing methods. Each method asks
 * LogSysTool.isNeedOriginPrint(tag, msg) whether the message should still go to the system log. If
 * it should, the method returns the system call's result. Otherwise it sends "[tag]msg" to
 * UpHookLogger at the matching level and returns 0.
 */
package com.galdarix.uhome.uplus.seasia.application;

import com.galdarix.uhome.uplog.hook.LogSysTool;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class SeasiaApplication$_lancet {

    private SeasiaApplication$_lancet() {
    }

    @Proxy("i")
    @TargetClass("android.util.Log")
    static int com_galdarix_uhome_uplog_hook_LogSysTool_info(final String tag, final String msg) {
        if (LogSysTool.isNeedOriginPrint(tag, msg)) {
            return android.util.Log.i(tag, msg);
        } else {
            // For example, tag "Main" and msg "start" are sent as "[Main]start", and 0 is returned
            // because nothing was written to the system log.
            LogSysTool.UpHookLogger.logger().info("[" + tag + "]" + msg);
            return 0;
        }
    }

    @Proxy("d")
    @TargetClass("android.util.Log")
    static int com_galdarix_uhome_uplog_hook_LogSysTool_debug(final String tag, final String msg) {
        if (LogSysTool.isNeedOriginPrint(tag, msg)) {
            return android.util.Log.d(tag, msg);
        } else {
            LogSysTool.UpHookLogger.logger().debug("[" + tag + "]" + msg);
            return 0;
        }
    }

    @Proxy("w")
    @TargetClass("android.util.Log")
    static int com_galdarix_uhome_uplog_hook_LogSysTool_warn(final String tag, final String msg) {
        if (LogSysTool.isNeedOriginPrint(tag, msg)) {
            return android.util.Log.w(tag, msg);
        } else {
            LogSysTool.UpHookLogger.logger().warn("[" + tag + "]" + msg);
            return 0;
        }
    }

    @Proxy("e")
    @TargetClass("android.util.Log")
    static int com_galdarix_uhome_uplog_hook_LogSysTool_error(final String tag, final String msg) {
        if (LogSysTool.isNeedOriginPrint(tag, msg)) {
            return android.util.Log.e(tag, msg);
        } else {
            LogSysTool.UpHookLogger.logger().error("[" + tag + "]" + msg);
            return 0;
        }
    }
}
