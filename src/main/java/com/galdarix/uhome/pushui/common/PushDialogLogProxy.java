/*
 * Replaces calls to android.util.Log.d, as marked by the annotations on debug, sending each one
 * either to the platform log or to the hook logger.
 */
package com.galdarix.uhome.pushui.common;

import com.galdarix.uhome.uplog.hook.LogSysTool;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

/**
 * 代理 android.util.Log.d，按需转到 UpHookLogger.logger() 输出
 */
@SuppressWarnings("unused")
class PushDialogLogProxy {

    private PushDialogLogProxy() {

    }

    @Proxy("d")
    @TargetClass(value = "android.util.Log")
    static int debug(String tag, String msg) {
        // 需要原始输出时走 android.util.Log，否则交给 UpHookLogger
        if (LogSysTool.isNeedOriginPrint(tag, msg)) {
            return android.util.Log.d(tag, msg);
        } else {
            LogSysTool.UpHookLogger.logger().debug("[" + tag + "]" + msg);
        }
        // Returns 0 on the hook-logger path, where nothing passes through android.util.Log.
        return 0;
    }
}
