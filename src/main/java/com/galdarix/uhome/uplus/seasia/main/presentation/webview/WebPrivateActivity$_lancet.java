/*
 * Stands in for Log.d calls: it asks LogSysTool whether the tag and message should still reach the
 * system log, and otherwise routes them to the hook logger.
 */
package com.galdarix.uhome.uplus.seasia.main.presentation.webview;

import android.util.Log;

import com.galdarix.uhome.uplog.hook.LogSysTool;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

@SuppressWarnings("ALL")
class WebPrivateActivity$_lancet {
    private WebPrivateActivity$_lancet() {
    }

    @Proxy("d")
    @TargetClass("android.util.Log")
    static int com_galdarix_uhome_uplog_hook_LogSysTool_debug(String tag, String msg) {
        boolean needOriginPrint = LogSysTool.isNeedOriginPrint(tag, msg);
        if (needOriginPrint) {
            return Log.d(tag, msg);
        }
        LogSysTool.UpHookLogger.logger().debug("[" + tag + "]" + msg);
        // Returns 0 on the hooked path because nothing was written through Log.d.
        return 0;
    }
}
