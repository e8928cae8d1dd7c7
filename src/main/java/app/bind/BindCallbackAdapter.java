/*
 * Supplies default bodies for the bind callback interface so subclasses override only the
 * notifications they need; two interface methods log a debug line and three extra hooks do
 * nothing.
 */
package app.bind;

import android.graphics.Bitmap;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.bind.IBindCallback;
import com.galdarix.uhome.usdk.bind.QRCodeImageResult;

public abstract class BindCallbackAdapter<R> implements IBindCallback<R> {

    @Override
    public void switchNetworkNotify() {
        // Only the exception's text is logged; nothing is thrown.
        uSDKLogger.d(new RuntimeException("not switchNetworkNotify").toString());
    }

    @Override
    public void notifyProgress(BindProgress progress, String des, String url) {
        uSDKLogger.d(new RuntimeException("not notifyProgress").toString());
    }

    public void onBindError(uSDKError error) {
    }

    public void QRCodeImageCallback(QRCodeImageResult result) {
    }

    public void onQRCodeImageCallback(Bitmap image) {
    }

}
