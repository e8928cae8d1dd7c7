/*
 * Starts PLC slave-device binding on the gateway named by deviceId, using bindSn and timeout from
 * the arguments. The SDK's callback is wrapped in an RxJava Observable that emits one
 * BindResultData, which the subscriber turns into an onResult call. The work is subscribed on the
 * io scheduler and observed on the Android main thread, so the SDK call starts off the main thread
 * while the result is reported on it. Errors inside the chain go to the Throwable consumer, and
 * errors before the subscription go to the catch block.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.device.DeviceManager;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.bind.BindResultData;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.JsonHelper;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.PluginError;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

/**
 * gtw start bind PLC slave devices
 */

public class StartBindPLCSlaveDevices extends UpPluginAction {

    public static final String NAME = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.StartBindPLCSlaveDevices";
    public static final String ACTION = "startBindPLCSlaveDevices";

    private static final String ID = "bind";

    /**
     * Keeps nothing from the platform argument.
     */
    public StartBindPLCSlaveDevices(PluginPlatform pluginPlatform) {
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject args, Activity activity) {
        super.execute(action, args, activity);
        try {
            UsdkPluginLog.logger().info("startBindPLCSlaveDevices arguments{}", args);
            String deviceId = JsonHelper.optString(args, "deviceId");
            final String bindSn = JsonHelper.optString(args, "bindSn");
            // The timeout is passed unchanged to startBindPLCSlaveDevice; its unit is not set in
            // this method.
            final int timeout = JsonHelper.optInt(args, "timeout");
            // Declared final, like bindSn and timeout, so the anonymous subscribe callback can
            // capture it.
            final uSDKDevice device = DeviceManager.getInstance().getUsdkDevice(deviceId);
            if (device == null) {
                UsdkPluginLog.logger().error("startBindPLCSlaveDevices device is null");
                // An unknown device is reported with USDK_ERROR and an empty JSONObject, and no
                // Observable is created.
                onResult(ResultUtil.createJsonResult(PluginError.USDK_ERROR.getErrorCode(),PluginError.USDK_ERROR.getName(), new JSONObject()));
                return;
            }
            // subscribeOn(Schedulers.io()) runs subscribe and the SDK call on an io thread.
            // observeOn(mainThread) moves the accept methods, and so every onResult in the chain,
            // onto the main thread.
            Observable.create(new ObservableOnSubscribe<BindResultData>() {
                @Override
                public void subscribe(final ObservableEmitter<BindResultData> emitter) throws Exception {
                    device.startBindPLCSlaveDevice(bindSn, timeout, new ICallback<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            UsdkPluginLog.logger().info("startBindPLCSlaveDevices onSuccess");
                            // Each callback branch emits exactly one item and then completes, so
                            // the subscriber's accept runs once per bind attempt.
                            emitter.onNext(BindResultData.createSuccessBindResult(new JSONObject()));
                            emitter.onComplete();
                        }
                        @Override
                        public void onFailure(uSDKError uSDKError) {
                            UsdkPluginLog.logger().error("startBindPLCSlaveDevices onFailure uSDKError{}", uSDKError);
                            String errCode = PluginError.USDK_ERROR.getErrorCode();
                            String errorInfo = PluginError.USDK_ERROR.getName();
                            if (uSDKError != null) {
                                // The SDK's numeric code becomes a string for the result; for
                                // example, code 12 becomes "12". Without an error object, the
                                // plugin's USDK_ERROR code and name stay in place.
                                errCode = String.valueOf(uSDKError.getCode());
                                errorInfo = uSDKError.getDescription();
                            }
                            emitter.onNext(BindResultData.createFailureBindResult(errCode, errorInfo));
                            emitter.onComplete();
                        }
                    });
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BindResultData>() {
                @Override
                public void accept(BindResultData bindResultData) throws Exception {
                    // A null item falls back to the USDK_ERROR code with an empty JSONObject.
                    if (bindResultData != null) {
                        if (bindResultData.isSuccess) {
                            // On success, the data is whatever BindResultData holds, which
                            // onSuccess built from an empty JSONObject.
                            onResult(ResultUtil.createJsonResult(PluginError.SUCCESS.getErrorCode(), PluginError.SUCCESS.getName(),bindResultData.getData()));
                        } else {
                            // On failure, the code and text set in onFailure go through unchanged,
                            // with an empty JSONObject as data.
                            onResult(ResultUtil.createJsonResult(bindResultData.errorCode, bindResultData.errorInfo, new JSONObject()));
                        }
                    } else {
                        onResult(ResultUtil.createJsonResult(PluginError.USDK_ERROR.getErrorCode(), PluginError.USDK_ERROR.getName(), new JSONObject()));
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    UsdkPluginLog.logger().error("StopBindPLCSlaveDevices accept throwable{}", throwable);
                    // Errors raised inside the chain, including from the success consumer, end
                    // here and are reported as EXCEPTION with the throwable's string form as data.
                    onResult(ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(), PluginError.EXCEPTION.getName(), throwable.toString()));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // Covers only the synchronous part, meaning argument reading, the lookup and setting
            // up the subscription; later failures go through the Throwable consumer above.
            onResult(ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(), PluginError.EXCEPTION.getName(), e.toString()));
        }

    }


}
