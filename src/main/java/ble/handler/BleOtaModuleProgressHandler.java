/*
 * Forwards a module OTA progress notify to every OTA listener through BleNotifier.notifyStatus.
 * The notify's error fills the reason argument and its session fills the status argument. The cast
 * assumes only BleOtaModuleProgressNotify instances arrive here.
 */
package ble.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.local.json.notify.BleOtaModuleProgressNotify;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class BleOtaModuleProgressHandler extends NotifyHandler {

    @Override
    public void handleReceive(BasicNotify notify) {

        uSDKLogger.d("Ble ota: ble module progress notify: %s", notify);

        BleOtaModuleProgressNotify n =
                (BleOtaModuleProgressNotify)notify;

        BleNotifier.getInstance().notifyStatus(
                n.getDevId(),
                n.getState(),
                n.getError(),
                n.getSession()
        );
    }
}
