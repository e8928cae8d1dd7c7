/*
 * Stands in for android.util.Log.d calls through Lancet annotations. LogSysTool decides between
 * printing through Log.d and sending "[tag]msg" to the hook logger, in which case it returns 0.
 */
package com.galdarix.uhome.uplus.seasia.application.init.pre;

import com.galdarix.uhome.uplog.hook.LogSysTool;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class UpFinishLogHook {

    private UpFinishLogHook() {
    }

    @Proxy("d")
    @TargetClass(value = "android.util.Log")
    static int debugLog(String tag, String msg) {
        if (LogSysTool.isNeedOriginPrint(tag, msg)) {
            return android.util.Log.d(tag, msg);
        } else {
            LogSysTool.UpHookLogger.logger().debug("[" + tag + "]" + msg);
            return 0;
        }
    }

}
