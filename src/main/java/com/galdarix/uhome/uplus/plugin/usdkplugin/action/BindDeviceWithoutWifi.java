/*
 * Binds a configurable device that the plugin manager already holds, found by "deviceId", without
 * a Wi-Fi setup step, and passes progress and outcome to the caller. The SDK callback emits
 * BindResultData items into an Observable. Progress items go out through onChanged under
 * onBindDeviceWithoutWifiProgressNotify, and the one final item goes through onResult, after which
 * the stream completes. The bind is subscribed on the io scheduler and observed on the Android
 * main thread. If no device matches, the call answers NO_SCANNER_DEVICE without binding;
 * exceptions while setting up, or inside the stream, answer EXCEPTION.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.UpUsdkPluginManager;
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
import com.galdarix.uhome.usdk.bind.WithoutWifiBindInfo;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备免配网绑定接口
 */
public class BindDeviceWithoutWifi extends UpPluginAction {
    /**
     * The action string returned by getAction.
     */
    public static String ACTION_NAME = "bindDeviceWithoutWifiFromUsdk";
    public static String CLASS_NAME = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.BindDeviceWithoutWifi";
    /**
     * Event name under which every progress item is sent through onChanged.
     */
    private final String EVENT_NAME = "onBindDeviceWithoutWifiProgressNotify";

    public BindDeviceWithoutWifi(PluginPlatform pluginPlatform) {
    }

    @Override
    public String getAction() {
        return ACTION_NAME;
    }

    @Override
    public boolean isListener() {
        return true;
    }

    @Override
    public void execute(String action, JSONObject data, Activity activity) {
        super.execute(action, data, activity);
        try {
            UsdkPluginLog.logger().info("BindDeviceWithoutWifi  arguments{}", data);
            String deviceId = JsonHelper.optString(data, "deviceId");
            // The timeout is handed to the SDK builder without a range check.
            int timeout = JsonHelper.optInt(data, "timeout");
            // A null result means the manager holds no configurable device for this id. The action
            // then ends with NO_SCANNER_DEVICE and no bind is started.
            final ConfigurableDevice configurableDevice = UpUsdkPluginManager.getInstance()
                    .getConfigurableDevice(deviceId);
            if (configurableDevice == null) {
                UsdkPluginLog.logger().info(
                        "BindDeviceWithoutWifi error no configurableDevice");
                onResult(ResultUtil.createJsonResult(PluginError.NO_SCANNER_DEVICE.getErrorCode(),
                        PluginError.NO_SCANNER_DEVICE.getName(), new JSONObject()));
                return;
            }
            // The bind runs only when this Observable is subscribed below; subscribeOn moves the
            // SDK call onto an io thread.
            Observable<BindResultData> observable = Observable.create(new ObservableOnSubscribe<BindResultData>() {

                @Override
                public void subscribe(ObservableEmitter<BindResultData> emitter) throws Exception {
                    // configurableDevice and timeout are captured from execute. The builder wraps
                    // the scanned device together with the requested timeout.
                    WithoutWifiBindInfo withoutWifiBindInfo = new WithoutWifiBindInfo.Builder().setConfigurableDevice(configurableDevice)
                            .timeout(timeout).build();
                    Binding.getSingleInstance().bindDeviceWithoutWifi(withoutWifiBindInfo,
                            new IBindResultCallback<uSDKDevice>() {
                                @Override
                                public void notifyProgress(BindProgress bindProgress, String deviceId, String
                                        typeId) {
                                    UsdkPluginLog.logger().info(
                                            "BindDeviceWithoutWifi  bindProgress{}, deviceId {}, typeId {}", bindProgress,
                                            deviceId, typeId);
                                    // Each progress event carries the converted bind step together
                                    // with the device id and type id that the SDK reports for it.
                                    JSONObject data = new JSONObject();
                                    try {
                                        data.put("bindEvent", BindProgressUtil.bindProgressTransform(bindProgress));
                                        data.put("deviceId", deviceId);
                                        data.put("typeId", typeId);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // The final true flag marks a progress item, so the subscriber
                                    // sends it as a change event and does not end the call.
                                    BindResultData bindResultData = new BindResultData(data, "", "", false, true);
                                    emitter.onNext(bindResultData);
                                }

                                @Override
                                public void onSuccess(uSDKDevice device) {
                                    UsdkPluginLog.logger().info(
                                            "bindBLEMeshDevice onSuccess  device{}", device);
                                    JSONObject jsonObject = new JSONObject();
                                    // A null device still yields success with an empty JSON
                                    // object.
                                    if (device != null) {
                                        String deviceId = device.getDeviceId();
                                        String uplusId = device.getUplusId();
                                        String deviceName = device.getDeviceName();
                                        try {
                                            jsonObject.put("deviceId", deviceId);
                                            jsonObject.put("typeId", uplusId);
                                            jsonObject.put("deviceName", deviceName);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    UsdkPluginLog.logger().info("BindDeviceWithoutWifi data {}", jsonObject);
                                    // The success flag is true and the callback flag false, so the
                                    // subscriber answers SUCCESS with the device fields.
                                    BindResultData data = new BindResultData(jsonObject, "", "", true, false);
                                    emitter.onNext(data);
                                    emitter.onComplete();
                                }

                                @Override
                                public void onFailure(uSDKError error) {
                                    UsdkPluginLog.logger().info("BindDeviceWithoutWifi uSDKError {}", error);
                                    String errorCode = PluginError.USDK_ERROR.getErrorCode();
                                    String errorInfo = PluginError.USDK_ERROR.getName();
                                    // With no SDK error object, the generic USDK_ERROR code and
                                    // name are used. Otherwise the numeric code becomes text, so
                                    // code 3 becomes "3".
                                    if (error != null) {
                                        errorCode = String.valueOf(error.getCode());
                                        errorInfo = error.getDescription();
                                    }
                                    BindResultData data = new BindResultData(new JSONObject(),
                                            errorCode, errorInfo, false, false);
                                    emitter.onNext(data);
                                    // Completing here ends the stream, so RxJava drops any later
                                    // SDK callbacks.
                                    emitter.onComplete();
                                }

                            });
                }
            });
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BindResultData>() {
                        @Override
                        public void accept(BindResultData data) throws Exception {
                            if (data != null) {
                                // Progress items become change events through
                                // JsonHelper.getObjectData, and only final items reach onResult.
                                if (data.isCallback) {
                                    onChanged(JsonHelper.getObjectData(EVENT_NAME, data.getData()));
                                } else {
                                    if (data.isSuccess) {
                                        onResult(ResultUtil.createJsonResult(PluginError.SUCCESS.getErrorCode(),
                                                PluginError.SUCCESS.getName(), data.data));
                                    } else {
                                        // The failure reply carries the SDK code and description
                                        // with an empty data object.
                                        onResult(ResultUtil.createJsonResult(data.errorCode,
                                                data.errorInfo, new JSONObject()));
                                    }

                                }
                            } else {
                                onResult(ResultUtil.createJsonResult(PluginError.USDK_ERROR.getErrorCode(),
                                        PluginError.USDK_ERROR.getName(), new JSONObject()));
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            UsdkPluginLog.logger().info("BindDeviceWithoutWifi error {}", throwable);
                            // Stream errors, including exceptions thrown inside the subscribe
                            // block on the io thread, are answered as EXCEPTION with an empty
                            // object.
                            onResult(ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(),
                                    PluginError.EXCEPTION.getName(), new JSONObject()));
                        }
                    });
        } catch (Exception e) {
            // Covers exceptions thrown synchronously in execute while reading arguments, looking
            // up the device or building and subscribing the stream.
            e.printStackTrace();
            onResult(ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(),
                    PluginError.EXCEPTION.getName(), new JSONObject()));
        }
    }
}
