/*
 * Stops binding PLC slave devices on one device chosen by "deviceId". The device is looked up
 * before any SDK call, and an id that matches no device ends at once with USDK_ERROR. Otherwise
 * the device's stopBindPLCSlaveDevice call runs in an RxJava Observable subscribed on the io
 * scheduler. Its success or failure is turned into a BindResultData through the factory methods,
 * and the single result is delivered to onResult on the Android main thread.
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
 * 停止绑定PLC从设备
 */
public class StopBindPLCSlaveDevices extends UpPluginAction {

    public static final String ACTION = "stopBindPLCSlaveDevices";
    private static final String ID = "bind";
    public static final String NAME = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.StopBindPLCSlaveDevices";

    public StopBindPLCSlaveDevices(PluginPlatform mPluginPlatform) {

    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String service, JSONObject arguments, Activity activity) {
        super.execute(service, arguments, activity);
        try {
            UsdkPluginLog.logger().info("StopBindPLCSlaveDevices arguments{}", arguments);
            // An id that matches no device is rejected by the null check below.
            String deviceId = JsonHelper.optString(arguments, "deviceId");
            uSDKDevice uSDKDevice = DeviceManager.getInstance().getUsdkDevice(deviceId);
            // The early return keeps the Observable from being built, so stopBindPLCSlaveDevice is
            // only ever called on a device that was found.
            if (uSDKDevice == null) {
                UsdkPluginLog.logger().error("StopBindPLCSlaveDevices device is null");
                onResult(ResultUtil.createJsonResult(PluginError.USDK_ERROR.getErrorCode(), PluginError.USDK_ERROR.getName(), new JSONObject()));
                return;
            }
            Observable.create(new ObservableOnSubscribe<BindResultData>() {
                @Override
                public void subscribe(ObservableEmitter<BindResultData> emitter) throws Exception {
                    // Runs on an io thread because of subscribeOn below; the SDK callback then
                    // feeds the emitter.
                    uSDKDevice.stopBindPLCSlaveDevice(new ICallback<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            UsdkPluginLog.logger().info("StopBindPLCSlaveDevices onSuccess");
                            // Factory result carries an empty data object that the subscriber
                            // forwards with the SUCCESS code.
                            BindResultData bindResultData = BindResultData.createSuccessBindResult(new JSONObject());
                            emitter.onNext(bindResultData);
                            emitter.onComplete();
                        }

                        @Override
                        public void onFailure(uSDKError uSDKError) {
                            UsdkPluginLog.logger().error("StopBindPLCSlaveDevices onFailure uSDKError{}", uSDKError);
                            // Defaults used when the SDK reports failure without an error object.
                            String code = PluginError.USDK_ERROR.getErrorCode();
                            String errorInfo = PluginError.USDK_ERROR.getName();
                            if (uSDKError != null) {
                                // The numeric SDK code is sent as a string.
                                code = uSDKError.getCode() + "";
                                errorInfo = uSDKError.getDescription();
                            }
                            // Factory result carries the code and text that the subscriber passes
                            // straight to onResult.
                            BindResultData bindResultData = BindResultData.createFailureBindResult(code, errorInfo);
                            emitter.onNext(bindResultData);
                            // One item then completion, so onResult is called once for each
                            // request.
                            emitter.onComplete();
                        }
                    });
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BindResultData>() {
                        @Override
                        public void accept(BindResultData bindResultData) throws Exception {
                            if (bindResultData != null) {
                                if (bindResultData.isSuccess) {
                                    // Success answer uses the SUCCESS code and name together with
                                    // the result's data.
                                    onResult(ResultUtil.createJsonResult(PluginError.SUCCESS.getErrorCode(), PluginError.SUCCESS.getName(), bindResultData.getData()));
                                } else {
                                    onResult(ResultUtil.createJsonResult(bindResultData.errorCode, bindResultData.errorInfo, new JSONObject()));
                                }
                            } else {
                                // A null item falls back to the generic USDK_ERROR result.
                                onResult(ResultUtil.createJsonResult(PluginError.USDK_ERROR.getErrorCode(), PluginError.USDK_ERROR.getName(), new JSONObject()));
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            // Stream errors answer with EXCEPTION and the throwable's text as
                            // data.
                            onResult(ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(), PluginError.EXCEPTION.getName(), throwable.toString()));
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
            // Catches failures while reading the arguments or setting up the stream, and sends the
            // exception text as data.
            onResult(ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(), PluginError.EXCEPTION.getName(), e.toString()));
        }

    }
}
