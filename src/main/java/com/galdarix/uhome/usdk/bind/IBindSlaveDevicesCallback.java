package com.galdarix.uhome.usdk.bind;

import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.entity.BindProgressInfo;

/**
 * Binding of slave devices through a master: progress per device, then one call at the end.
 */
public interface IBindSlaveDevicesCallback {

    void progressNotify(BindProgressInfo bindProgressInfo, uSDKDevice device);

    void completionHandler(uSDKError error);
}
