/*
 * Asks the SDK to stop the running sub-device bind and relays the outcome to the optional
 * callback. That outcome is onSuccess with no data, or a BindFailure that BaseBind.failureOf
 * builds from the SDK error.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.protocol;

import com.galdarix.uhome.uplus.upbindconfigplugin.callback.StopSlaveBindCallback;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.Binding;

/**
 * Stops a gateway's running sub-device bind.
 */
public class SlaveBatchStopBind extends BaseBind {

    public void stopBind(StopSlaveBindCallback callback) {
        // The SDK call takes no gateway, only the callback.
        Binding.getSingleInstance().stopBindSlaveDevices(new ICallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                if (callback != null) {
                    callback.onFailure(failureOf(error));
                }
            }
        });
    }
}
