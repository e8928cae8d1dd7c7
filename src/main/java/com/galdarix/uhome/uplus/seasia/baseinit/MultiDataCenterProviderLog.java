/*
 * Debug-level logging for the data-center provider. It prints through android.util.Log.d when
 * LogSysTool allows origin printing; otherwise it sends "[tag]message" to the hook logger and
 * returns 0.
 */
package com.galdarix.uhome.uplus.seasia.baseinit;

import com.galdarix.uhome.uplog.hook.LogSysTool;

class MultiDataCenterProviderLog {
    private MultiDataCenterProviderLog() {
    }

    static int debug(String tag, String msg) {
        boolean needOriginPrint = LogSysTool.isNeedOriginPrint(tag, msg);
        if (needOriginPrint) {
            return android.util.Log.d(tag, msg);
        } else {
            LogSysTool.UpHookLogger.logger().debug("[" + tag + "]" + msg);
            return 0;
        }
    }
}
