package com.galdarix.uhome.usdk.bind;

import android.graphics.Bitmap;

import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.ICallback;

/**
 * Camera bind by QR code: the QR image for the camera to scan, then the bound device.
 */
public interface IBindByCameraScanQRCodeCallback extends ICallback<uSDKDevice> {

    void onQRCodeImageCallback(Bitmap qrCodeImage);
}
