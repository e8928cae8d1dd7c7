/*
 * Writes error logs either through android.util.Log.e or through the LogSysTool hook logger, as
 * LogSysTool.isNeedOriginPrint decides for each tag and message.
 */
package com.galdarix.uhome.uplus.ui.widget;

import android.util.Log;

import com.galdarix.uhome.uplog.hook.LogSysTool;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class MBottomAlertDialogNewLancet {

    private MBottomAlertDialogNewLancet() {}

    @Proxy("e")
    @TargetClass("android.util.Log")
    static int logError(String tag, String msg) {
        if (LogSysTool.isNeedOriginPrint(tag, msg)) {
            return Log.e(tag, msg);
        } else {
            LogSysTool.UpHookLogger.logger().error("[" + tag + "]" + msg);
            return 0;
        }
    }
}
