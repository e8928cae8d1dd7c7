/*
 * Lancet hook replacing calls to Log.d(tag, message): LogSysTool decides per message whether the
 * real call runs or the text goes to its hook logger as "[tag]message".
 */
package repackage.com.haier.uhome.crash.monitor;

import android.util.Log;

import com.galdarix.uhome.uplog.hook.LogSysTool;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class LancetLogProxy {

    private LancetLogProxy() {
    }

    @Proxy("d")
    @TargetClass(value = "android.util.Log")
    static int debug(String tag, String message) {
        if (LogSysTool.isNeedOriginPrint(tag, message)) {
            // 调用原始的 Log.d
            return Log.d(tag, message);

        } else {
            LogSysTool.UpHookLogger.logger().debug("[" + tag + "]" + message);
            // 0 bytes are reported because nothing reached logcat.
            return 0;
        }
    }
}
