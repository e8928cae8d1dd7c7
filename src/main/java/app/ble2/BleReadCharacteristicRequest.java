/*
 * Reads one characteristic and returns its bytes under extra.byte.value. startRequest checks the
 * state, performRead issues the read and arms the 30 s timer, and onCharacteristicRead ends the
 * request. Both entry points are synchronized on the request instance.
 */
package app.ble2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Bundle;

import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;

public class BleReadCharacteristicRequest extends BleRequest {
    public final String serviceUuid;
    public final String characteristicUuid;

    public BleReadCharacteristicRequest(String srv, String chara, ICallback<Bundle> callback) {
        super(callback);
        this.serviceUuid = srv;
        this.characteristicUuid = chara;
    }

    @Override
    public synchronized void onCharacteristicRead(
            BluetoothGattCharacteristic characteristic, int status, byte[] value) {
        stopTimer();

        if (status == BluetoothGatt.GATT_SUCCESS) {
            putExtraBytes("extra.byte.value", value);
            fail(uSDKError.RET_USDK_OK);
        } else {
            // A failure maps the GATT status through ErrorUtil.ret2Error.
            fail(ErrorUtil.ret2Error(status));
        }
    }

    @Override
    public synchronized void startRequest() {
        switch (getState()) {
            // Only states 1 and 4 proceed; any other state fails with code 98.
            case 1:
            case 4:
                break;
            default:
                fail(errorFromCode(98));
                return;
        }

        performRead();
    }

    public final void performRead() {
        ErrorConst errorConst = readCharacteristic(serviceUuid, characteristicUuid);

        // RET_USDK_OK arms the timer and a missing characteristic is reported as it is. Any other
        // value, including ERR_INTERNAL from a malformed UUID, becomes code 96.
        if (ErrorConst.RET_USDK_OK == errorConst) {
            // 成功 启动超时
            startTimer();
        } else if (ErrorConst.ERR_USDK_BLE_CHARACTERISTICS_NOT_FOUND == errorConst) {
            // 不存在
            fail(errorConst.toError());

        } else {
            fail(errorFromCode(96));
        }
    }

    @Override
    public String toString() {
        return "BleReadCharacterReq{service="
                + serviceUuid + ", character=" + characteristicUuid + "}";
    }
}
