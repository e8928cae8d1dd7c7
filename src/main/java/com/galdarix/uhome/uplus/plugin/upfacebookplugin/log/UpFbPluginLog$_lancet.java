/*
 * Through lancet's @Proxy and @TargetClass, replaces calls to android.util.Log.d. When
 * LogSysTool.isNeedOriginPrint approves the tag and message, it prints through Log.d. Otherwise it
 * sends "[tag]msg" to the hook logger and returns 0.
 */
package com.galdarix.uhome.uplus.plugin.upfacebookplugin.log;

import android.util.Log;

import com.galdarix.uhome.uplog.hook.LogSysTool;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class UpFbPluginLog$_lancet {

    private UpFbPluginLog$_lancet() {}

    @Proxy("d")
    @TargetClass("android.util.Log")
    static int debug(String tag, String msg) {
        if (LogSysTool.isNeedOriginPrint(tag, msg)) {
            return Log.d(tag, msg);
        } else {
            LogSysTool.UpHookLogger.logger().debug("[" + tag + "]" + msg);
            return 0;
        }
    }

}
