/*
 * Handles a notice that a BLE-advertising device is unbound. It converts the notice to a
 * BleAdvUnboundInfo and passes that same object first to the device-status notifier and then to
 * the "Scan_ADV_Res" message topic.
 */
package app.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.search.json.notify.DeviceBleAdvUnboundNotify;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.library.mq.core.UHomeMq;
import device.BleAdvUnboundInfo;

public class BleAdvUnboundHandler extends NotifyHandler{

    @Override
    public void handleReceive(BasicNotify basicNotify) {

        // A notice of the wrong type is logged and dropped before any conversion.
        if (!(basicNotify instanceof DeviceBleAdvUnboundNotify)) {
            uSDKLogger.e("current notify is not DeviceBleAdvUnboundNotify");
            return;
        }

        DeviceBleAdvUnboundNotify notify = (DeviceBleAdvUnboundNotify) basicNotify;
        BleAdvUnboundInfo bleInfo = BleAdvUnboundInfo.fromNotify(notify);

        DeviceSearchNotifier.getInstance().notifyDeviceStatus(bleInfo);
        uSDKLogger.d("SEARCH", "LO", "notify ble adv unbound: %s", new Object[]{basicNotify});

        // The info object is published after the status notification, so topic subscribers receive
        // the same instance the notifier received.
        UHomeMq.obtainTopic("Scan_ADV_Res")
                .obj(bleInfo)
                .send();

    }

}
