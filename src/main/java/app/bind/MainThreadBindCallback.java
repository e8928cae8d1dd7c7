/*
 * Wraps an IBindByCameraScanQRCodeCallback so each of its three methods reaches it on the Android
 * main thread. A call made on the main looper is forwarded directly; a call from any other thread
 * is posted through UIPoster. With a null wrapped callback, every method logs an error and
 * returns.
 */
package app.bind;

import android.graphics.Bitmap;
import android.os.Looper;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.IBindByCameraScanQRCodeCallback;

/**
 * 确保回调Callback在MainThread中被调用。
 */
public final class MainThreadBindCallback implements IBindByCameraScanQRCodeCallback {
    /**
     * Public and mutable. It is checked for null at call time, and a posted runnable reads it
     * again when it runs.
     */
    public IBindByCameraScanQRCodeCallback originCallback;

    public MainThreadBindCallback(IBindByCameraScanQRCodeCallback originCallback) {
        this.originCallback = originCallback;
    }


    @Override
    public void onSuccess(final uSDKDevice device) {
        if (null == originCallback) {
            uSDKLogger.e("Origin callback is null!");
            return;
        }

        //noinspection ConstantConditions
        if (Looper.myLooper() != Looper.getMainLooper()) {
            UIPoster.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    originCallback.onSuccess(device);
                }
            });
        } else {
            originCallback.onSuccess(device);
        }
    }

    @Override
    public void onFailure(final uSDKError e) {
        if (null == originCallback) {
            uSDKLogger.e("Origin callback is null!");
            return;
        }

        //noinspection ConstantConditions
        if (Looper.myLooper() != Looper.getMainLooper()) {
            UIPoster.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    originCallback.onFailure(e);
                }
            });
        } else {
            originCallback.onFailure(e);
        }
    }

    @Override
    public void onQRCodeImageCallback(final Bitmap qrCodeImage) {
        if (null == originCallback) {
            uSDKLogger.e("Origin callback is null!");
            return;
        }

        //noinspection ConstantConditions
        if (Looper.myLooper() != Looper.getMainLooper()) {
            UIPoster.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    originCallback.onQRCodeImageCallback(qrCodeImage);
                }
            });
        } else {
            originCallback.onQRCodeImageCallback(qrCodeImage);
        }
    }
}
