package com.galdarix.uhome.usdk.bind;

import com.galdarix.uhome.usdk.base.api.uSDKError;

/**
 * Binding of several BLE mesh devices: progress per device, then one call when all are done.
 */
public interface IBindBLEMeshDevicesCallback {

    void progressNotify(BLEMeshBindProgressInfo info);

    void completionHandler(uSDKError error);
}
