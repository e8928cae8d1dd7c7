/*
 * Sends an info log to Log.i and returns its result when LogSysTool asks for the original print;
 * otherwise writes '[tag]msg' to the hook logger and returns 0.
 */
package com.galdarix.uhome.uplus.resource.presentation;

import android.util.Log;

import com.galdarix.uhome.uplog.hook.LogSysTool;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class UpResourceTestFragmentLogProxy {

    private UpResourceTestFragmentLogProxy(){
    }

    @Proxy("i")
    @TargetClass("android.util.Log")
    static int info(String tag, String msg) {
        if (LogSysTool.isNeedOriginPrint(tag, msg)) {
            return Log.i(tag, msg);
        }

        LogSysTool.UpHookLogger.logger().info("[" + tag + "]" + msg);
        return 0;
    }
}
