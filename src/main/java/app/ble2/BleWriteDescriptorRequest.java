/*
 * A BLE request that writes bytes to a GATT descriptor. Starting it sends the write right away,
 * with no state check. If writeDescriptor returns false it fails with error code 95, and otherwise
 * it starts the timer.
 */
package app.ble2;

import android.os.Bundle;

import com.galdarix.uhome.usdk.base.api.ICallback;

public class BleWriteDescriptorRequest extends BleRequest {
    public final String service;
    public final String character;
    public final String descriptor;
    public final byte[] value;
    public BleWriteDescriptorRequest(String service, String character, String descriptor, byte[] value, ICallback<Bundle> callback) {
        super(callback);
        this.service = service;
        this.character = character;
        this.descriptor = descriptor;
        this.value = value;
    }
    @Override
    public void startRequest() {
        sendWriteDescriptor();
    }
    /** 发送写动作包 */
    public final void sendWriteDescriptor() {
        boolean writeRlt = this.writeDescriptor(this.service, this.character, this.descriptor, this.value);
        if (!writeRlt) {
            // The timer is started only when the write was handed off, so a failed dispatch never
            // leaves a timeout pending.
            fail(errorFromCode(95));
        } else {
            startTimer();
        }
    }
}
