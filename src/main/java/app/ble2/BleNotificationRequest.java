/*
 * Turns notifications on or off for one characteristic and reports when the descriptor write
 * callback arrives. startRequest accepts only states 4 and 1. performNotification then calls
 * setCharacteristicNotification and arms the 30 s timer, and onDescriptorWrite ends the request
 * with success or the mapped status.
 */
package app.ble2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Bundle;

import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;

public class BleNotificationRequest extends BleRequest {

    public final boolean enable;
    public final String serviceUuid;
    public final String characteristicUuid;

    public BleNotificationRequest(String srv, String ch, boolean enable, ICallback<Bundle> callback) {
        super(callback);
        this.serviceUuid = srv;
        this.characteristicUuid = ch;
        this.enable = enable;
    }

    @Override
    public void startRequest() {
        switch (getState()) {
            case 4:
            case 1:
                break;
            // Any other state fails at once with ERR_INTERNAL without touching the connection.
            default:
                fail(ErrorConst.ERR_INTERNAL.toError());
                return;
        }

        performNotification();
    }

    public final void performNotification() {
        boolean success = setCharacteristicNotification(serviceUuid, characteristicUuid, enable);

        //检测Notification执行结果
        if (!success) {
            // A false return, which includes a malformed UUID, fails with ERR_INTERNAL and arms no
            // timer.
            fail(ErrorConst.ERR_INTERNAL.toError());

        } else {
            startTimer();
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
        // The timer is stopped first so that it cannot close the link after the answer has
        // arrived.
        stopTimer();

        if (status == BluetoothGatt.GATT_SUCCESS) {
            fail(uSDKError.RET_USDK_OK);

        } else {
            fail(ErrorUtil.ret2Error(status));
        }
    }

    @Override
    public String toString() {
        return "BleNotificationReq{character=" + characteristicUuid + "}";
    }
}
