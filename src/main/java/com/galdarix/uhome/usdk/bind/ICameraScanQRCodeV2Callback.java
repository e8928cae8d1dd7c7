/*
 * Device callback that also receives a QRCodeImageResult through QRCodeImageCallback.
 */
package com.galdarix.uhome.usdk.bind;

import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.ICallback;

public interface ICameraScanQRCodeV2Callback extends ICallback<uSDKDevice> {
    void QRCodeImageCallback(QRCodeImageResult result);
}
