package app.ble2;

import android.os.Bundle;

import com.galdarix.uhome.usdk.base.api.ICallback;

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
    public void startRequest() {
        performReadDescriptor();
    }

    /**
     * No state check happens first. false, including from malformed UUIDs, fails with code 94;
     * true waits up to 30 s.
     */
    public final void performReadDescriptor() {
        if (!readDescriptor(serviceUuid, characteristicUuid, descriptorUuid)) {
            // 读取描述符失败
            fail(errorFromCode(94));
        } else {
            startTimer();
        }
    }
}
