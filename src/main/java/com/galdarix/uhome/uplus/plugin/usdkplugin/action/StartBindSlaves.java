/*
 * Starts a batch bind of slave devices under one master device and relays its progress to the
 * caller. execute reads the "slave" object from the arguments, looks up the master uSDKDevice by
 * its "mac" value, and builds a SlaveDeviceBindInfo with the timeout and extendInfo. The SDK bind
 * call runs inside an RxJava Observable subscribed on the io scheduler. Each progress callback
 * becomes an event sent through onChanged, and the completion callback becomes the final onResult.
 * The stream is observed on the Android main thread, so its events and its result reach the caller
 * there.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.device.DeviceManager;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.bind.BindResultData;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.BindProgressUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.JsonHelper;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.PluginError;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.Binding;
import com.galdarix.uhome.usdk.bind.IBindSlaveDevicesCallback;
import com.galdarix.uhome.usdk.bind.SlaveDeviceBindInfo;
import com.galdarix.uhome.usdk.bind.entity.BindProgressInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

/**
 * 多模同时绑定设备
 */
public class StartBindSlaves extends UpPluginAction {

    /**
     * Event name that wraps each progress payload before it goes out through onChanged.
     */
    private static final String EVENT_NAME = "onBatchSlavesBind";
    /**
     * Action string returned by getAction, which the plugin platform uses to route calls here.
     */
    public static String ACTION = "startBindBatchSlaveDevices";
    public static String NAME = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.StartBindSlaves";

    public StartBindSlaves(PluginPlatform mPluginPlatform) {

    }


    @Override
    public boolean isListener() {
        // Declares the action a listener; it pushes repeated progress events through onChanged
        // before its single onResult.
        return true;
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String service, JSONObject arguments, Activity activity) {
        super.execute(service, arguments, activity);
        UsdkPluginLog.logger().info("startBindBatchSlaveDevices arguments{}", arguments);
        try {
            // getJSONObject throws JSONException when "slave" is missing or is not an object; the
            // outer catch then answers with the EXCEPTION result.
            JSONObject slaveJson = arguments.getJSONObject("slave");
            int timeout = JsonHelper.optInt(slaveJson, "timeout");
            String deviceId = JsonHelper.optString(slaveJson, "mac");
            // The "mac" value is used as the device id for the lookup, and the result goes into
            // the builder without a null check.
            uSDKDevice uSDKDevice = DeviceManager.getInstance().getUsdkDevice(deviceId);
            String extendInfo = JsonHelper.optString(slaveJson, "extendInfo");
            SlaveDeviceBindInfo bindInfo = new SlaveDeviceBindInfo.Builder()
                    .extendInfo(extendInfo)
                    .masterDevice(uSDKDevice)
                    .timeout(timeout)
                    .build();

            /**
             * 开始绑定从设备
             */
            Observable.create(new ObservableOnSubscribe<BindResultData>() {
                @Override
                public void subscribe(ObservableEmitter<BindResultData> emitter) throws Exception {
                    // The bind request is made when the Observable is subscribed, which happens on
                    // an io thread because of subscribeOn below.
                    Binding.getSingleInstance().bindSlaveDevicesWithBindInfo(bindInfo, new IBindSlaveDevicesCallback() {
                        @Override
                        public void progressNotify(BindProgressInfo bindProgressInfo, uSDKDevice device) {
                            /**
                             * 绑定进度信息回调，需要正常显示
                             */
                            UsdkPluginLog.logger().info("startBindBatchSlaveDevices bindProgressInfo{}, device {}", bindProgressInfo, device);
                            // Progress callbacks that carry null info are dropped, so no event is
                            // emitted for them.
                            if (bindProgressInfo != null) {
                                JSONObject progressData = new JSONObject();
                                // Converts the SDK bind progress into the event string sent to the
                                // caller as "bindEvent".
                                String bindEvent = BindProgressUtil.bindProgressTransform(bindProgressInfo.getBindProgress());
                                try {
                                    progressData.put("bindEvent", bindEvent);
                                    JSONObject deviceData = new JSONObject();
                                    // With a null device the "device" field is still sent, as an
                                    // empty object.
                                    if (device != null) {
                                        deviceData.put("deviceId", device.getDeviceId());
                                        deviceData.put("typeId", device.getUplusId());
                                        deviceData.put("deviceName", device.getDeviceName());
                                        deviceData.put("productCode", device.getProductCode());
                                    }
                                    progressData.put("device", deviceData);

                                } catch (Exception e) {
                                    // A failed put is only printed; the partly filled progressData
                                    // is still emitted below.
                                    e.printStackTrace();
                                }
                                UsdkPluginLog.logger().info("startBindBatchSlaveDevices progress data {}", progressData);
                                // Empty code and message; the subscriber sends this through
                                // onChanged because of its isCallback branch, so a progress event
                                // never ends the call.
                                BindResultData bindResultData = new BindResultData(progressData, "", "", false, true);
                                emitter.onNext(bindResultData);
                            }
                        }

                        @Override
                        public void completionHandler(uSDKError uSDKError) {
                            UsdkPluginLog.logger().info("startBindBatchSlaveDevices uSDKError {}", uSDKError);
                            // Defaults used when the SDK passes no error object.
                            String code = PluginError.USDK_ERROR.getErrorCode();
                            String errorInfo = PluginError.USDK_ERROR.getName();
                            if (uSDKError != null) {
                                // The numeric SDK code is turned into a string, for example 0
                                // becomes "0".
                                code = "" + uSDKError.getCode();
                                errorInfo = uSDKError.getDescription();
                            }
                            // Completion always yields a non-success result that carries the SDK
                            // code and description, so the subscriber answers through the else
                            // branch of onResult with those values.
                            BindResultData bindResultData = new BindResultData(new JSONObject(), code, errorInfo, false, false);
                            /**
                             * 异常或绑定完成流程结束
                             */
                            emitter.onNext(bindResultData);
                            // Completing after this last onNext ends the stream, so any later
                            // progress callback is ignored by the emitter.
                            emitter.onComplete();

                        }
                    });
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BindResultData>() {
                        @Override
                        public void accept(BindResultData bindResultData) throws Exception {
                            // A null item falls back to the generic USDK_ERROR result.
                            if (bindResultData != null) {
                                if (bindResultData.isCallback) {
                                    // Progress payload is wrapped under EVENT_NAME before being
                                    // pushed to the caller.
                                    onChanged(JsonHelper.getObjectData(EVENT_NAME, bindResultData.getData()));
                                } else {
                                    if (bindResultData.isSuccess) {
                                        // Success answer uses the SUCCESS code and name together
                                        // with the result's data.
                                        onResult(ResultUtil.createJsonResult(PluginError.SUCCESS.getErrorCode(), PluginError.SUCCESS.getName(), bindResultData.getData()));
                                    } else {
                                        onResult(ResultUtil.createJsonResult(bindResultData.errorCode, bindResultData.errorInfo, new JSONObject()));
                                    }
                                }
                            } else {
                                onResult(ResultUtil.createJsonResult(PluginError.USDK_ERROR.getErrorCode(), PluginError.USDK_ERROR.getName(), new JSONObject()));
                            }
                        }
                    }, e -> {
                        e.printStackTrace();
                        // An error raised in the stream, such as an exception thrown inside
                        // subscribe, ends the call with EXCEPTION and the throwable's text as
                        // data.
                        onResult(ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(), PluginError.EXCEPTION.getName(), e.toString()));
                    });
        } catch (Exception e) {
            e.printStackTrace();
            // Catches failures while reading the arguments or building the bind info, before any
            // subscription exists.
            onResult(ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(), PluginError.EXCEPTION.getName(), new JSONObject()));
        }

    }
}
