/*
 * Intercepts android.util.Log.e calls, sending each message to the uplog error logger, or handing
 * it to ItemTouchHelper.access$000 when LogSysTool says the original print is needed.
 */
package androidx.recyclerview.widget;

import com.galdarix.uhome.uplog.hook.LogSysTool;

import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class ItemTouchHelper$_lancet {
    private ItemTouchHelper$_lancet() {}

    // Routes Log.e to the uplog logger unless the original print is required.
    @Proxy("e")
    @TargetClass("android.util.Log")
    static int com_galdarix_uhome_uplog_hook_LogSysTool_error(
            String tag,
            String msg
    ) {
        if (!LogSysTool.isNeedOriginPrint(tag,msg)){
            // Tag "Net" and message "timeout" give "[Net]timeout", with no space after the
            // bracket.
            LogSysTool.UpHookLogger.logger().error("[" + tag + "]" + msg);
            // The hooked path always returns 0.
            return 0;
        } else {
            return androidx.recyclerview.widget.ItemTouchHelper.access$000(tag,msg);
        }
    }
}
