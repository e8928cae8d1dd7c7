/*
 * Stands in for android.util.Log.e, as marked by the Proxy and TargetClass annotations. It calls
 * Log.e when LogSysTool asks for original printing; otherwise it sends "[tag]msg" to the hook
 * logger and returns 0.
 */
package com.galdarix.uhome.uppermission.widget;

import android.util.Log;

import com.galdarix.uhome.uplog.hook.LogSysTool;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class PermissionDialog$_lancet {

    private PermissionDialog$_lancet() {}

    @Proxy("e")
    @TargetClass("android.util.Log")
    static int com_galdarix_uhome_uplog_hook_LogSysTool_error(String tag, String msg) {
        if(LogSysTool.isNeedOriginPrint(tag, msg)) {
            return Log.e(tag, msg);
        } else {
            LogSysTool.UpHookLogger.logger().error( "[" + tag + "]" + msg);
        }
        return 0;
    }

}
