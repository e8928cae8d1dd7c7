/*
 * Binds a slave device through a master device that is already known, and reports progress and the
 * final result to the plugin caller. execute reads the "slave" options, finds the master
 * uSDKDevice by mac through DeviceManager, and builds a SlaveDeviceBindInfo before any Rx work
 * starts. Inside an Observable started on the io scheduler, the SDK callback emits progress items
 * without completing. It then emits one final success or failure item and completes. On the main
 * thread the subscriber sends progress as "onSlaveDeviceBind" events through onChanged and the
 * final item through onResult.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action;

import android.annotation.SuppressLint;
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
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.bind.Binding;
import com.galdarix.uhome.usdk.bind.IBindResultCallback;
import com.galdarix.uhome.usdk.bind.SlaveDeviceBindInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

@SuppressLint("CheckResult")
public class BindSlaveDevice extends UpPluginAction {

    public static String ACTION = "bindSlaveDevice";

    public static String NAME = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.BindSlaveDevice";

    /**
     * Event name that JsonHelper.getObjectData wraps around each progress payload before it is
     * passed to onChanged.
     */
    private static String EVENT_NAME = "onSlaveDeviceBind";

    public BindSlaveDevice(PluginPlatform pluginPlatform) {
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject arguments, Activity activity) {
        super.execute(action, arguments, activity);
        try {
            // "slave" is read with getJSONObject, unlike the other fields. A missing or non-object
            // value throws a JSONException, which lands in the outer catch.
            JSONObject slave = arguments.getJSONObject("slave");

            String productCode = JsonHelper.optString(slave, "productCode");
            String typeId = JsonHelper.optString(slave, "typeId");
            int timeout = JsonHelper.optInt(slave, "timeout");
            String mac = JsonHelper.optString(slave, "mac");
            String extendInfo = JsonHelper.optString(slave, "extendInfo");
            // The mac is used to find the master device, which goes to masterDevice; typeId is
            // passed to the builder as the uplus id.
            uSDKDevice usdkDevice = DeviceManager.getInstance().getUsdkDevice(mac);
            // The bind info is built on the calling thread before the Observable exists, so any
            // builder exception is caught by the outer catch, not by the Rx error consumer.
            SlaveDeviceBindInfo bindInfo = new SlaveDeviceBindInfo.Builder()
                    .extendInfo(extendInfo)
                    .productCode(productCode)
                    .uplusID(typeId)
                    .masterDevice(usdkDevice)
                    .timeout(timeout).build();
            // Work is started on the io scheduler, and items are observed on the Android main
            // thread, so onChanged and onResult run there.
            Observable.create(new ObservableOnSubscribe<BindResultData>() {
                @Override
                public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<BindResultData> emitter) throws Exception {
                    // A new callback is created for each subscription and keeps that
                    // subscription's emitter.
                    Binding.getSingleInstance().bindSlaveDevice(bindInfo, new IBindResultCallback<uSDKDevice>() {
                        @Override
                        public void notifyProgress(BindProgress bindProgress, String deviceId, String typeId) {
                            UsdkPluginLog.logger().info("bindSlaveDevice onSuccess  bindProgress{}, deviceId {}, typeId {}", bindProgress, deviceId, typeId);
                            // BindProgressUtil turns the SDK progress value into a string sent as
                            // {"bindEvent": ...}, and a failing put is only printed.
                            String bindEvent = BindProgressUtil.bindProgressTransform(bindProgress);
                            JSONObject data = new JSONObject();
                            try {
                                data.put("bindEvent", bindEvent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            BindResultData bindResultData = new BindResultData(data, "", "", false, true);
                            // The stream is not completed here, so the SDK can report several
                            // steps before the final item.
                            emitter.onNext(bindResultData);
                        }

                        @Override
                        public void onSuccess(uSDKDevice usdkDevice) {
                            UsdkPluginLog.logger().info("bindSlaveDevice onSuccess  device{}", usdkDevice);
                            // Success data is built by JsonHelper.getBindSuccessData from the
                            // bound device.
                            JSONObject successData = JsonHelper.getBindSuccessData(usdkDevice);
                            BindResultData bindResultData = new BindResultData(successData, "", "", true, false);
                            emitter.onNext(bindResultData);
                            emitter.onComplete();
                        }

                        @Override
                        public void onFailure(uSDKError usdkError) {
                            UsdkPluginLog.logger().info("bindSlaveDevice onFailure {}", usdkError);
                            // Uses USDK_ERROR unless the SDK passes an error object, whose integer
                            // code is then sent as text with its description.
                            String errorCode = PluginError.USDK_ERROR.getErrorCode();
                            String errorInfo = PluginError.USDK_ERROR.getName();
                            if (usdkError != null) {
                                errorCode = String.valueOf(usdkError.getCode());
                                errorInfo = usdkError.getDescription();
                            }
                            BindResultData bindResultData = new BindResultData(new JSONObject(), errorCode, errorInfo, false, false);
                            emitter.onNext(bindResultData);
                            // Completing after the final item makes the emitter drop any later
                            // callback from the SDK.
                            emitter.onComplete();
                        }
                    });
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BindResultData>() {
                @Override
                public void accept(BindResultData bindResultData) throws Exception {
                    if (bindResultData != null) {
                        if (bindResultData.isCallback) {
                            // Progress items are checked first and passed on with getExtraData as
                            // the event payload; only final items reach onResult.
                            BindSlaveDevice.this.onChanged(JsonHelper.getObjectData(EVENT_NAME, bindResultData.getExtraData()));
                        } else if (bindResultData.isSuccess) {
                            BindSlaveDevice.this.onResult(ResultUtil.createJsonResult(PluginError.SUCCESS.getErrorCode(),
                                    PluginError.SUCCESS.getName(), bindResultData.getData()));
                        } else {
                            BindSlaveDevice.this.onResult(ResultUtil.createJsonResult(bindResultData.errorCode,
                                    bindResultData.errorInfo, new JSONObject()));
                        }
                    } else {
                        BindSlaveDevice.this.onResult(ResultUtil.createJsonResult(PluginError.USDK_ERROR.getErrorCode(),
                                PluginError.USDK_ERROR.getName(), new JSONObject()));
                    }
                }
            }, throwable -> {
                // Errors thrown inside subscribe, including any from the SDK bind call, become an
                // EXCEPTION result with the throwable's text.
                throwable.printStackTrace();
                onResult(ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(),
                        PluginError.EXCEPTION.getName(), throwable.toString()));
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the Rx error path, this catch returns an empty JSON object as data, not the
            // exception text.
            onResult(ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(),
                    PluginError.EXCEPTION.getName(), new JSONObject()));
        }
    }
}
