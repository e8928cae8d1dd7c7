/*
 * A BLE request that writes to a characteristic without asking for a response. Starting it
 * dispatches at once. If the inherited writeCharacteristicNoResponse returns false it fails with
 * ERR_INTERNAL, and otherwise it starts the timer.
 */
package app.ble2;

import android.os.Bundle;

import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;

public class BleWriteNoRspRequest extends BleRequest {
    public final String service;
    public final String character;
    public final byte[] value;

    public BleWriteNoRspRequest(String service, String character, byte[] value, ICallback<Bundle> callback) {
        super(callback);
        this.service = service;
        this.character = character;
        this.value = value;
    }

    @Override
    public void startRequest() {
        //发送写包
        sendWriteNoRsp();
    }

    //写包
    public final void sendWriteNoRsp() {
        boolean writeRlt = this.writeCharacteristicNoResponse(this.service, this.character, this.value);
        if (!writeRlt) {
            // Unlike the other write requests, a failed dispatch here reports the shared internal
            // error constant instead of a numeric code.
            fail(ErrorConst.ERR_INTERNAL.toError());
        } else {
            startTimer();
        }
    }
}
