package com.galdarix.uhome.usdk.bind;

import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

/**
 * Batch config and bind: progress and result per device, then one call when the batch ends.
 */
public interface IBatchConfigBindDevicesCallback {

    void progressNotify(BindProgress progress, ConfigurableDevice device);

    void boundNotify(ConfigurableDevice device, uSDKDevice uSDKDevice, uSDKError error);

    void completionHandler(uSDKError error);
}
