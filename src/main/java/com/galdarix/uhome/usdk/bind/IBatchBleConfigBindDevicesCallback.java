/*
 * Callbacks for batch Bluetooth binding: overall completion, progress per device id, and each
 * device's bound result with its error.
 */
package com.galdarix.uhome.usdk.bind;

import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.uSDKError;

public interface IBatchBleConfigBindDevicesCallback {
    void completionHandler(uSDKError error);

    void progressNotify(BindProgress bindProgress, String deviceId);

    void boundNotify(String deviceId, uSDKDevice device, uSDKError error);
}
