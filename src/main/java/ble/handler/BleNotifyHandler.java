/*
 * Turns a BLE notify into frame callbacks. A BleHistoryNotify becomes onFrame with its current and
 * total counts, a BleRealTimeNotify becomes onRawFrame, and any other type is only logged. In both
 * handled cases the payload string is Base64-decoded with DEFAULT flags before BleNotifier
 * forwards it to the device's own listener.
 */
package ble.handler;

import android.util.Base64;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.local.json.notify.BleHistoryNotify;
import com.galdarix.uhome.control.local.json.notify.BleRealTimeNotify;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class BleNotifyHandler extends NotifyHandler {

    @Override
    public void handleReceive(BasicNotify notify) {
        uSDKLogger.d("notify ble data", notify);

        if (notify instanceof BleHistoryNotify) {

            BleHistoryNotify n = (BleHistoryNotify)notify;
            BleNotifier.getInstance().onFrame(n.getDevId(), n.getCurrentCount(), n.getTotalCount(),
                    Base64.decode(n.getHistoryData(), Base64.DEFAULT));
        }

        else if (notify instanceof BleRealTimeNotify){
            BleRealTimeNotify n = (BleRealTimeNotify)notify;
            BleNotifier.getInstance().onRawFrame(n.getDevId(), Base64.decode(n.getRealTimeData(), Base64.DEFAULT));
        }

        else {
            uSDKLogger.w("BleNotifyHandler with unknown notify " + notify);
        }
    }
}
