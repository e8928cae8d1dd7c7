/*
 * Replaces android.util.Log.d calls, as its Proxy and TargetClass annotations direct. If
 * LogSysTool.isNeedOriginPrint(tag, msg) holds, it calls the real Log.d and returns its result.
 * Otherwise it writes "[tag]msg" to the UpHookLogger debug logger and returns 0.
 */
package com.galdarix.uhome.uplus.seasia.main.presentation.loginregister;

import android.util.Log;

import com.galdarix.uhome.uplog.hook.LogSysTool;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class LoginRegisterActivity$UserDomainListener$_lancet {

    private LoginRegisterActivity$UserDomainListener$_lancet() {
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
