/*
 * Runs one camera QR-code bind at a time through a process-wide singleton. startCameraBind cancels
 * any bind still running and stores the bind info and a proxied callback in static fields. It then
 * builds a CameraQRCodeBinder and a DeviceRegister record and starts bindDevice with an adapter
 * that sends success through the record, and failures and QR images to the stored callback. The
 * running flag is set when a bind starts and cleared on success, failure or cancel.
 */
package app.bind;

import android.graphics.Bitmap;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.api.DeviceWrapper;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.bind.CameraQRCodeBindInfo;
import com.galdarix.uhome.usdk.bind.IBindByCameraScanQRCodeCallback;
import com.galdarix.uhome.usdk.bind.RetryBindDeviceHandler;
import register.DeviceRegister;

import java.util.concurrent.atomic.AtomicBoolean;

public class CameraQRCodeBinder2 {

    /**
     * Holder is initialized on first access, so the single instance is created lazily, once, by
     * class initialization.
     */
    public static CameraQRCodeBinder2 getInstance() {
        return CameraQRCodeBinder2.Holder.instance;
    }

    public static class Holder {
        public static final CameraQRCodeBinder2 instance = new CameraQRCodeBinder2();
    }

    /*************************************主要处理逻辑************************************/

    public DeviceRegister qrBindRecord;

    //绑定信息
    public static CameraQRCodeBindInfo cameraBindInfo;

    //是否在绑定过程中
    public final AtomicBoolean running = new AtomicBoolean();

    //绑定的callback
    public static IBindByCameraScanQRCodeCallback bindCallback;

    public BaseDeviceBinder binder;

    public synchronized void cancelCurrentBind() {
        uSDKLogger.d("cancelCurrentCameraScanQRCodeBind isRunning <%s>", running.get());
        // With no bind running there is nothing to cancel, so no cancel failure is sent.
        if (!running.get()) {
            return;
        }
        // The caller hears the cancel before the binder is stopped; the cast holds because
        // startCameraBind always assigns a CameraQRCodeBinder before setting running.
        if (bindCallback != null) {
            bindCallback.onFailure(ErrorConst.ERR_USDK_BIND_DEVICE_IS_CANCELED.toError());
        }
        ((CameraQRCodeBinder) binder).cancelBind();
        running.set(false);
    }

    public synchronized void startCameraBind(CameraQRCodeBindInfo bindInfo, IBindByCameraScanQRCodeCallback callback) {
        // Any earlier bind is cancelled first, so its callback gets the cancel error before the
        // static fields are overwritten for the new bind.
        cancelCurrentBind();
        cameraBindInfo = bindInfo;
        bindCallback = (IBindByCameraScanQRCodeCallback) CallbackCaller.makeProxyCallback(callback, IBindByCameraScanQRCodeCallback.class);
        //初始化binder
        binder = new CameraQRCodeBinder(cameraBindInfo);
        //初始化
        RetryBindDeviceHandler.getSingleInstance().setBindType("bindDeviceByCameraScanQRCode");
        qrBindRecord = DeviceRegister.fromCheckTimeout(cameraBindInfo);

        uSDKLogger.d("bindDeviceByCameraScanQRCode latch<%s>", running.get());

        if (running.compareAndSet(false, true)) {
            binder.bindDevice(new BindCallbackAdapter<DeviceWrapper>() {
                @Override
                public void onSuccess(DeviceWrapper device) {
                    // Success is handed, with the stored callback, to the DeviceRegister record
                    // made for this bind instead of being called back directly.
                    qrBindRecord.dispatchRegistered(device.getDevice(), bindCallback);
                    running.set(false);
                }

                @Override
                public void onFailure(uSDKError uSDKError) {
                    bindCallback.onFailure(uSDKError);
                    // The failure is also recorded in RetryBindDeviceHandler after being reported.
                    RetryBindDeviceHandler.getSingleInstance().setErrorConst(uSDKError);
                    running.set(false);
                }

                @Override
                public void onQRCodeImageCallback(Bitmap bitmap) {
                    bindCallback.onQRCodeImageCallback(bitmap);
                }
            });
        } else {
            uSDKLogger.d("bindDeviceByCameraScanQRCode is running!");
            //如果当前绑定流程正在进行则直接返回
            bindCallback.onFailure(ErrorConst.ERR_USDK_DEVICE_IS_IN_BINDING.toError());
        }
    }
}
