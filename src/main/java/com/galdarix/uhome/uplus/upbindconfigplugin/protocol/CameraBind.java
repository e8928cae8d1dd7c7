/*
 * bindDeviceByCameraScanQRCode stores both callbacks, checks its inputs, and builds the SDK's
 * camera QR bind info. That info holds the Wi-Fi name, MAC and password, the uplusId, the product
 * code and the timeout. The SDK then calls this object back with the code image, which goes to
 * imageCallback, and with the bind result, which BaseBind turns into the bind callback's success
 * or failure.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.protocol;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.WiFiInfo;
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.BindCallback;
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.QRCodeImageCallback;
import com.galdarix.uhome.uplus.upbindconfigplugin.delegate.UsdkManagerDelegate;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.Binding;
import com.galdarix.uhome.usdk.bind.CameraQRCodeBindInfo;
import com.galdarix.uhome.usdk.bind.IBindByCameraScanQRCodeCallback;

/**
 * Binds a device that scans a QR code shown on the phone: the SDK makes the code from the Wi-Fi
 * and the device's type, the image goes to imageCallback, then the bind result to the callback.
 */
public class CameraBind extends BaseBind implements IBindByCameraScanQRCodeCallback {

    private QRCodeImageCallback imageCallback;

    public void bindDeviceByCameraScanQRCode(UsdkManagerDelegate delegate, WiFiInfo wiFiInfo, String uplusId, String productCode, int timeout, QRCodeImageCallback imageCallback, BindCallback callback) {
        // Stored before the null check, so BaseBind's helpers and onQRCodeImageCallback use the
        // latest callbacks given.
        this.mBindCallback = callback;
        this.imageCallback = imageCallback;
        if (callback == null) {
            return;
        }
        // Only the network name is required; the MAC, password, uplusId and productCode go to the
        // builder as given, null or not.
        if (delegate == null || wiFiInfo == null || TextUtils.isEmpty(wiFiInfo.getName())) {
            callback.onFailure(illegalParameter());
            return;
        }
        CameraQRCodeBindInfo.Builder builder = new CameraQRCodeBindInfo.Builder();
        builder.ssid(wiFiInfo.getName())
                .BSSID(wiFiInfo.getMac())
                .password(wiFiInfo.getPassword())
                .uplusID(uplusId)
                .productCode(productCode)
                .timeout(timeout);
        Binding.getSingleInstance().bindDeviceByCameraScanQRCode(builder.build(), this);
    }

    @Override
    public void onQRCodeImageCallback(Bitmap qrCodeImage) {
        // The image callback is optional; without it the code image is dropped while the bind goes
        // on.
        if (imageCallback != null) {
            imageCallback.onQRCodeImageCallback(qrCodeImage);
        }
    }

    @Override
    public void onSuccess(uSDKDevice device) {
        successCallBack(device);
    }

    @Override
    public void onFailure(uSDKError error) {
        failureCallBack(error);
    }
}
