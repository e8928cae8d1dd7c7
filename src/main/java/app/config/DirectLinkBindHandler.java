/*
 * Reads devId, progress, result and error code from a direct-link bind progress notify. It passes
 * them to ConfigNotifier, which delivers them to each listener's onDeviceStateChanged through
 * dispatchToMainThread.
 */
package app.config;

import com.galdarix.uhome.config.json.notify.NewDirectLinkBindProgressNotify;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class DirectLinkBindHandler extends NotifyHandler {

    @Override
    public void handleReceive(BasicNotify notify) {
        NewDirectLinkBindProgressNotify rr = (NewDirectLinkBindProgressNotify) notify;

        String devId = rr.getDevId();
        int percent = rr.getProgress();
        int result = rr.getResult();
        int errorCode = rr.getErrNo();

        ConfigNotifier.getInstance().notifyDeviceStateChanged(devId, percent, result, errorCode);
    }
}
