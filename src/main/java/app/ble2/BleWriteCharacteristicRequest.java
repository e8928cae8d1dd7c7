/*
 * A queued BLE request that writes a value to a GATT characteristic and waits for the write
 * callback. startRequest sends only when the inherited state is 1 or 4, and otherwise fails at
 * once with error code 98. sendWrite fails with 97 when the inherited writeCharacteristic reports
 * false, and otherwise starts the timer. onCharacteristicWrite stops that timer and finishes the
 * request through fail, passing either the OK result or a mapped GATT error.
 */
package app.ble2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Bundle;

import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;

public class BleWriteCharacteristicRequest extends BleRequest {
    public final String service;
    public final String character;
    public final byte[] value;

    public BleWriteCharacteristicRequest(String service, String character, byte[] value, ICallback<Bundle> callback) {
        super(callback);
        this.service = service;
        this.character = character;
        this.value = value;
    }

    /**
     * Both this method and onCharacteristicWrite are synchronized on the request. A write callback
     * therefore cannot run between the state check and the dispatch.
     */
    @Override
    public synchronized void startRequest() {
        final int state = getState();
        // writing is only allowed in states 1 and 4
        if (state == 1
                || state == 4) {
            sendWrite();
        } else {
            fail(errorFromCode(98));
        }
    }

    /**
     * The written bytes passed in are not looked at. Only the status code decides the outcome. A
     * non-success code is translated by ErrorUtil.ret2Error.
     */
    @Override
    public synchronized void onCharacteristicWrite(final BluetoothGattCharacteristic gattCharacter, final int code, final byte[] value) {
        //停止硬编码超时计时器
        stopTimer();

        if (code == BluetoothGatt.GATT_SUCCESS) {
            // Success also finishes through fail, with RET_USDK_OK as the result.
            fail(uSDKError.RET_USDK_OK);
        } else {
            fail(ErrorUtil.ret2Error(code));
        }
    }

    //发送写指令
    public final void sendWrite() {
        boolean writeRlt = this.writeCharacteristic(this.service, this.character, this.value);
        if (!writeRlt) {
            fail(errorFromCode(97));
        } else {
            startTimer();
        }
    }

    @Override
    public String toString() {
        return "BleWriteCharacterReq{" +
                "service=" + service +
                ", character=" + character +
                '}';
    }
}
