/*
 * Casts the incoming notify to a bluetooth state notify, hands its state to the BtStateNotifier
 * singleton to relay to its registered listeners, then logs the notify. It expects a non-null
 * notify of that type.
 */
package com.galdarix.uhome.usdk.base.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.json.notify.BluetoothStateChangedNotify;

public class BluetoothStateChangedNotifyHandler extends NotifyHandler {
    /**
     * @param notify 通知的json对象
     */
    @Override
    public void handleReceive(BasicNotify notify) {
        BluetoothStateChangedNotify bluetoothStateChangedNotify = (BluetoothStateChangedNotify) notify;
        BtStateNotifier.getInstance().notifyBtStateChanged(((BluetoothStateChangedNotify) notify).getState());
        uSDKLogger.d("notify bt state change %s", bluetoothStateChangedNotify);
    }
}
