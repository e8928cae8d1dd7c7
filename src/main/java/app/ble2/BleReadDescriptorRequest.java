/*
 * Reads one descriptor, with no state check before the read, and returns its bytes under
 * extra.byte.value. A read that starts arms the 30 s timer, and onDescriptorRead ends the request.
 */
package app.ble2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Bundle;

import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;

public class BleReadDescriptorRequest extends BleRequest {
    public final String serviceUuid;
    public final String characteristicUuid;
    public final String descriptorUuid;

    public BleReadDescriptorRequest(String srv, String chara, String desc, ICallback<Bundle> callback) {
        super(callback);
        this.serviceUuid = srv;
        this.characteristicUuid = chara;
        this.descriptorUuid = desc;
    }

    @Override
    public void onDescriptorRead(BluetoothGattDescriptor descriptor, int status, byte[] bytes) {
        // The timer is stopped before reporting so that it cannot close the link afterwards.
        stopTimer();

        if (status == BluetoothGatt.GATT_SUCCESS) {
            putExtraBytes("extra.byte.value", bytes);
            fail(uSDKError.RET_USDK_OK);
        } else {
            fail(ErrorUtil.ret2Error(status));
        }
    }

    @Override
    public void startRequest() {
        performReadDescriptor();
    }

    public final void performReadDescriptor() {
        // A false return, malformed UUIDs included, fails with code 94 and arms no timer.
        if (!readDescriptor(serviceUuid, characteristicUuid, descriptorUuid)) {
            // 读取描述符失败
            fail(errorFromCode(94));
        } else {
            startTimer();
        }
    }
}
