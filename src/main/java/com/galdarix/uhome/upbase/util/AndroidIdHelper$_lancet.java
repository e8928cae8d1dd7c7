/*
 * Routes Log.e calls from AndroidIdHelper through LogSysTool. When LogSysTool.isNeedOriginPrint
 * accepts the tag and message, they go to the real Log.e; otherwise they are written to the hook
 * logger.
 */
package com.galdarix.uhome.upbase.util;

import android.util.Log;

import com.galdarix.uhome.uplog.hook.LogSysTool;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class AndroidIdHelper$_lancet {
    private AndroidIdHelper$_lancet() {

    }

    @Proxy("e")
    @TargetClass("android.util.Log")
    static int com_galdarix_uhome_uplog_hook_LogSysTool_error(String tag,String msg){
        if (LogSysTool.isNeedOriginPrint(tag,msg)){
            return Log.e(tag,msg);
        }
        // The hook-logger path formats the entry as "[tag]msg" and returns 0 instead of Log.e's
        // result.
        LogSysTool.UpHookLogger.logger().error("["+tag+"]"+msg);
        return 0;
    }

}
