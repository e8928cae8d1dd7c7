/*
 * Forwards an OTA progress notify to every OTA listener through BleNotifier.notifyProgress. The
 * notify's session value fills the step argument, while progress, result and reason pass through
 * unchanged. The cast assumes only BleOtaProgressNotify instances arrive.
 */
package ble.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.local.json.notify.BleOtaProgressNotify;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class BleOtaProgressHandler extends NotifyHandler {

    @Override
    public void handleReceive(BasicNotify notify) {

        uSDKLogger.d("Ble ota: notify: %s", notify);

        BleOtaProgressNotify n =
                (BleOtaProgressNotify)notify;

        BleNotifier.getInstance().notifyProgress(
                n.getDevId(),
                n.getSession(),
                n.getProgress(),
                n.getResult(),
                n.getReason()
        );
    }
}
