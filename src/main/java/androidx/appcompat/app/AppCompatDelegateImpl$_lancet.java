package androidx.appcompat.app;

import com.galdarix.uhome.uplog.hook.LogSysTool;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class AppCompatDelegateImpl$_lancet {
    private AppCompatDelegateImpl$_lancet() {}

    // Routes Log.i to the uplog logger unless the original print is required.
    @Proxy("i")
    @TargetClass("android.util.Log")
    static int com_galdarix_uhome_uplog_hook_LogSysTool_info(
            String tag,
            String msg
    ) {
        if (!LogSysTool.isNeedOriginPrint(tag,msg)){
            // The tag goes in brackets with no separator before the message: tag "Net" and msg
            // "up" give "[Net]up".
            LogSysTool.UpHookLogger.logger().info("[" + tag + "]" + msg);
            // Callers of Log.i get 0 here, not a written-byte count, whenever the message is sent
            // to uplog.
            return 0;
        } else {
            return androidx.appcompat.app.AppCompatDelegateImpl.access$000(tag,msg);
        }
    }

    // Routes Log.w to the uplog logger unless the original print is required.
    @Proxy("w")
    @TargetClass("android.util.Log")
    static int com_galdarix_uhome_uplog_hook_LogSysTool_warn(
            String tag,
            String msg
    ) {
        if (!LogSysTool.isNeedOriginPrint(tag,msg)){
            LogSysTool.UpHookLogger.logger().warn("[" + tag + "]" + msg);
            return 0;
        } else {
            return androidx.appcompat.app.AppCompatDelegateImpl.access$001(tag,msg);
        }
    }
}
