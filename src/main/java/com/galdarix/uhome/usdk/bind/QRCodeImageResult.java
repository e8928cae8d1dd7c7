package com.galdarix.uhome.usdk.bind;

import android.graphics.Bitmap;

/**
 * The QR image a camera is to scan, whether the device first needs the user's bind time window,
 * and how many seconds the code stays valid.
 */
public class QRCodeImageResult {

    public final Bitmap qrCodeImage;
    public final boolean needOpenWindow;
    public final int expireSeconds;

    public QRCodeImageResult(Bitmap qrCodeImage, boolean needOpenWindow, int expireSeconds) {
        this.qrCodeImage = qrCodeImage;
        this.needOpenWindow = needOpenWindow;
        this.expireSeconds = expireSeconds;
    }
}
