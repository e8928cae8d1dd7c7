/*
 * Reports module OTA progress as a progress-only update: BleNotifier.notifySimpleProgress sends
 * listeners the notify's progress together with step -1, result -1 and an empty reason.
 */
package ble.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.local.json.notify.ModuleOTAProgressNotify;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class OtaProgressHandler extends NotifyHandler {

    @Override
    public void handleReceive(BasicNotify notify) {

        uSDKLogger.d("notify ota progress %s", notify);
        ModuleOTAProgressNotify n = (ModuleOTAProgressNotify)notify;
        BleNotifier.getInstance().notifySimpleProgress(n.getDevId(), n.getProgress());
    }
}
