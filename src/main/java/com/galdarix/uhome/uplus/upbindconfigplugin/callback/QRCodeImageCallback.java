package com.galdarix.uhome.uplus.upbindconfigplugin.callback;

import android.graphics.Bitmap;

/**
 * The QR code image the device's camera is to scan.
 */
public interface QRCodeImageCallback {
    void onQRCodeImageCallback(Bitmap bitmap);
}
