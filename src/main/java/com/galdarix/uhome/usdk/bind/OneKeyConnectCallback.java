package com.galdarix.uhome.usdk.bind;

import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

/**
 * One-key connect through a gateway: progress per device found, the result, and the end.
 */
public interface OneKeyConnectCallback extends ICallback<Void> {

    void progressNotify(BindProgress progress, ConfigurableDevice device);

    void completionHandler(uSDKError error);
}
