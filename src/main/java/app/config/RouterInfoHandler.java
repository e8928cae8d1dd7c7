/*
 * Reads reason and error number from a router-info notify and forwards them to
 * ConfigNotifier.notifyProcessUpdate, which calls each listener's onProcessUpdate through
 * dispatchToMainThread.
 */
package app.config;

import com.galdarix.uhome.config.json.notify.GetHaierRouterInfoNotify;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class RouterInfoHandler extends NotifyHandler {

    @Override
    public void handleReceive(BasicNotify notify) {
        GetHaierRouterInfoNotify rr = (GetHaierRouterInfoNotify) notify;

        int reason = rr.getReason();
        int error = rr.getErrNo();

        ConfigNotifier.getInstance().notifyProcessUpdate(reason, error);
    }
}
