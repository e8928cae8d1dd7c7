/*
 * Takes the place of android.util.Log.d through its Proxy and TargetClass annotations. When
 * LogSysTool.isNeedOriginPrint accepts the tag and message, it forwards them to the real Log.d.
 * Otherwise it logs "[tag]msg" through UpHookLogger and returns 0.
 */
package com.galdarix.uhome.uplus.seasia.main.presentation.loginregister;

import android.util.Log;

import com.galdarix.uhome.uplog.hook.LogSysTool;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class LoginRegisterActivity$_lancet {

    private LoginRegisterActivity$_lancet() {
    }

    @Proxy("d")
    @TargetClass("android.util.Log")
    static int com_galdarix_uhome_uplog_hook_LogSysTool_debug(String tag, String msg) {
        if (LogSysTool.isNeedOriginPrint(tag,msg)) {
            return Log.d(tag, msg);
        } else {
            LogSysTool.UpHookLogger.logger().debug("[" + tag + "]" + msg);
            return 0;
        }
    }

}
