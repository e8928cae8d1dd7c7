/*
 * Gates batch config binding through the static current field. A new request is refused while
 * current reports binding; otherwise a BatchBindProxyBinder is started and stored there. Cancel
 * uses current, hands it a proxy of the caller's callback and clears the field.
 * BatchBinderCallback wraps the caller's listener, posts each event to it on the UI thread,
 * reports trace data, and clears current when the batch completes.
 */
package app.qualetix;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.bind.BatchConfigBindInfo;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.bind.IBatchConfigBindDevicesCallback;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

import app.report.BindTraceReporter;

public class BatchBinderHolder {

    public static final String TAG = "UHomeBatchBinderHolder";

    /**
     * The binder of the latest accepted batch; it is cleared on cancel and on completion.
     */
    public static BatchBindProxyBinder current = null;

    public static void batchConfigBind(BatchConfigBindInfo devices, IBatchConfigBindDevicesCallback listener) {
        uSDKLogger.d("%s: start batchConfigBindDevices", TAG);

        // With no listener the request is dropped: nothing is started and nothing is reported.
        if (listener == null) {
            uSDKLogger.d("%s: start batchConfigBindDevices with null callback", TAG);
            return;
        }

        // A rejected request also pushes the in-binding error to the running binder through
        // notifyAllBound before failing the new caller's listener.
        if (current != null && current.isBinding()) {
            uSDKError error = ErrorConst.ERR_USDK_DEVICE_IS_IN_BINDING.toError();
            current.notifyAllBound(error);
            listener.completionHandler(error);
            uSDKLogger.w("%s: Enter the call batch bind again when it is not complete", TAG);
            return;
        }

        BatchBinderCallback callback = new BatchBinderCallback(listener);
        BatchBindProxyBinder binder  = new BatchBindProxyBinder(devices, callback);

        binder.start();

        // current is assigned only after start returns.
        current = binder;
    }

    public static void cancelBatchConfigBind(ICallback<Void> callback) {
        uSDKLogger.w("%s: start cancelBatchConfigBindDevice", TAG);

        // Without an active batch, the callback fails with the not-in-binding error and nothing is
        // cancelled.
        if (current == null || !current.isBinding()) {
            CallbackCaller.onFailure(callback, ErrorConst.ERR_USDK_DEVICE_IS_NOT_IN_BINDING.toError());
            uSDKLogger.w("%s: start cancelBatchConfigBindDevice with null", TAG);
            return;
        }

        current.traceStart();

        ICallback<Void> proxy = (ICallback<Void>) CallbackCaller.makeProxyCallback(callback, ICallback.class);
        current.cancelAsync(proxy);
        // current is cleared right after the cancel is requested, without waiting for its result,
        // so the next batchConfigBind call passes the guard at once.
        current = null;
    }

    public static class BatchBinderCallback implements IBatchConfigBindDevicesCallback {

        public final UIPoster uiPoster = UIPoster.getInstance();

        public final IBatchConfigBindDevicesCallback delegate;

        public BatchBinderCallback(IBatchConfigBindDevicesCallback delegate) {
            this.delegate = delegate;
        }


        @Override
        public void completionHandler(uSDKError error) {
            uSDKLogger.d("%s completionHandler %s", TAG, error);
            // The delegate call is queued for the UI thread, so the trace report and the clearing
            // of current below can happen before the caller sees the completion.
            uiPoster.post2UI(() -> delegate.completionHandler(error));
            BindTraceReporter.reportBindStopOrFinish(false);
            current = null;
        }

        @Override
        public void progressNotify(BindProgress bindProgress, ConfigurableDevice bluetoothDevice) {
            uSDKLogger.d("%s progressNotify %s %s", TAG, bluetoothDevice.getDevId(), bindProgress);
            uiPoster.post2UI(() -> delegate.progressNotify(bindProgress, bluetoothDevice));
        }

        @Override
        public void boundNotify(ConfigurableDevice bluetoothDevice, uSDKDevice usdkDevice, uSDKError error) {
            // The id prefers the bound device's id and falls back to the configurable device's id
            // when usdkDevice is null, so bluetoothDevice must be non-null in that case.
            String id = usdkDevice != null ? usdkDevice.getDeviceId() : bluetoothDevice.getDevId();
            uSDKLogger.d("%s boundNotify %s %s", TAG, id, error);
            uiPoster.post2UI(() -> delegate.boundNotify(bluetoothDevice, usdkDevice, error));
            BindTraceReporter.reportBindOnce(error, id);
        }
    }
}
