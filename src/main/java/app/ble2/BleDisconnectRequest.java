/*
 * Only a callback is held, since startRequest does nothing; the result comes from the inherited
 * state-change handler or from fail.
 */
package app.ble2;

import android.os.Bundle;

import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

public class BleDisconnectRequest extends BleRequest {
    public BleDisconnectRequest(ICallback<Bundle> callback) {
        super(callback);
    }

    @Override
    public void startRequest() {
    }

    @Override
    public void fail(uSDKError error) {
        super.fail(error);
    }
}
