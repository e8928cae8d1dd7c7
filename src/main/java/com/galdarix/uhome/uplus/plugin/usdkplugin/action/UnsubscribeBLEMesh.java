/*
 * Unsubscribes a device from BLE mesh for a plugin caller and reports the outcome once through
 * onResult. execute looks the device up by id in DeviceManager. It then wraps the callback-style
 * unsubscribeMesh call in an RxJava Observable that emits one BindResultData per callback and
 * completes. The call starts on an io thread and the result is handled on the Android main thread.
 * There, success, SDK failure, a null item or a stream error each map to a JSON result with its
 * own code.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.device.DeviceManager;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.PluginErrorCode;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.bind.BindResultData;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.PluginError;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnsubscribeBLEMesh extends UpPluginAction {

    /**
     * Name under which callers reach this action; getAction returns it.
     */
    public static String ACTION = "unsubscribeBLEMesh";
    public static String NAME = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.UnsubscribeBLEMesh";

    public UnsubscribeBLEMesh(PluginPlatform pluginPlatform) {
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String serviceName, JSONObject args, Activity activity) {
        super.execute(serviceName, args, activity);
        try {
            UsdkPluginLog.logger().info("unsubscribeBLEMesh arguments {}", args);
            // getString throws when deviceId is absent. That lands in the outer catch and yields
            // an EXCEPTION result carrying the exception text, not a NO_DEVICE result.
            String deviceId = args.getString("deviceId");
            final uSDKDevice device = DeviceManager.getInstance().getUsdkDevice(deviceId);
            UsdkPluginLog.logger().info("unsubscribeBLEMesh device {}", device);
            // An unknown id gives a null device and takes the else branch, which answers NO_DEVICE
            // with an empty JSONArray as data and builds no Observable.
            if (device != null) {
                // Observable.create turns the one-shot callback into a stream. subscribeOn(io)
                // starts unsubscribeMesh on a background thread, and observeOn(mainThread) runs
                // onResult on the main thread whatever thread the SDK calls back on.
                Observable.create(new ObservableOnSubscribe<BindResultData>() {
                    @Override
                    public void subscribe(final ObservableEmitter<BindResultData> emitter) throws Exception {
                        //取消订阅ble mesh, 没有返回值
                        device.unsubscribeMesh(new ICallback<Void>() {
                            @Override
                            public void onSuccess(Void data) {
                                UsdkPluginLog.logger().info("unsubscribeBLEMesh onSuccess");
                                // The unsubscribe has no payload, so success carries an empty
                                // JSONObject and blank error strings. onComplete right after
                                // onNext ends the stream after this single value.
                                final BindResultData bindResultData = new BindResultData(new JSONObject(), "", "", true, false);
                                emitter.onNext(bindResultData);
                                emitter.onComplete();
                            }

                            @Override
                            public void onFailure(uSDKError error) {
                                UsdkPluginLog.logger().info("unsubscribeBLEMesh uSDKError {}", error);
                                // These defaults apply when the SDK fails with a null error, so
                                // the caller still gets the USDK_ERROR code and name. Otherwise
                                // the numeric code becomes its decimal string, e.g. 10 becomes
                                // "10", and the description becomes the message.
                                String errCode = PluginError.USDK_ERROR.getErrorCode();
                                String errMsg = PluginError.USDK_ERROR.getName();
                                if (error != null) {
                                    errCode = String.valueOf(error.getCode());
                                    errMsg = error.getDescription();
                                }
                                final BindResultData bindResultData = new BindResultData(new JSONObject(), errCode, errMsg, false, false);
                                emitter.onNext(bindResultData);
                                emitter.onComplete();
                            }
                        });
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(data -> {
                            // On success, data.data forwards the empty object built in onSuccess;
                            // on failure, the SDK code and message are passed through with an
                            // empty object.
                            if (data != null) {
                                if (data.isSuccess) {//成功
                                    onResult(ResultUtil.createJsonResult(
                                            PluginError.SUCCESS.getErrorCode(),
                                            PluginError.SUCCESS.getName(),
                                            data.data));
                                } else {//失败
                                    onResult(ResultUtil.createJsonResult(
                                            data.errorCode,
                                            data.errorInfo,
                                            new JSONObject()));
                                }
                            } else {
                                // A null item falls back to the generic USDK_ERROR result. The
                                // second consumer below turns any error signalled by the stream,
                                // such as an exception thrown inside subscribe, into an EXCEPTION
                                // result whose data is the throwable's text.
                                onResult(ResultUtil.createJsonResult(
                                        PluginError.USDK_ERROR.getErrorCode(),
                                        PluginError.USDK_ERROR.getName(),
                                        new JSONObject()));
                            }
                        }, throwable -> onResult(ResultUtil.createJsonResult(
                                PluginError.EXCEPTION.getErrorCode(),
                                PluginError.EXCEPTION.getName(),
                                throwable.toString())));
            } else {
                onResult(ResultUtil.createJsonResult(PluginErrorCode.NO_DEVICE.getCode(), PluginErrorCode.NO_DEVICE.getName(), new JSONArray()));
            }
        } catch (Exception e) {
            // Any exception while reading arguments or setting up the chain reports EXCEPTION with
            // the exception's toString as data.
            onResult(ResultUtil.createJsonResult(
                    PluginError.EXCEPTION.getErrorCode(),
                    PluginError.EXCEPTION.getName(),
                    e.toString()));
        }
    }
}
