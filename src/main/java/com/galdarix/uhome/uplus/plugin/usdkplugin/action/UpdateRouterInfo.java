/*
 * Updates the Wi-Fi router credentials on a device and streams progress back to the caller before
 * one final result. execute reads the device id, SSID, BSSID, password and timeout, looks the
 * device up in DeviceManager, and wraps updateRouterSSID in an RxJava Observable. Progress
 * callbacks emit items flagged as callbacks, which the subscriber forwards through onChanged.
 * Success or failure emits one final item and completes the stream, and the subscriber turns that
 * item into onResult. The SDK call starts on an io thread, and every item is handled on the
 * Android main thread in the order emitted.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action;

import android.app.Activity;

import com.galdarix.uhome.control.local.api.UpdateProgress;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.device.DeviceManager;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.bind.BindResultData;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.BindProgressUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.JsonHelper;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.PluginError;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKUpdateRouterSSIDCallBack;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKRouterInfo;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateRouterInfo extends UpPluginAction {

    /**
     * Name callers use to reach this action; getAction returns it.
     */
    public static String ACTION_NAME = "updateRouterInfoFromUsdk";
    public static String CLASS_NAME = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.UpdateRouterInfo";
    /**
     * Event name passed with each progress payload when it is forwarded through onChanged.
     */
    private final String EVENT_NAME = "onUpdateSsIdProgress";

    public UpdateRouterInfo(PluginPlatform pluginPlatform) {
    }

    @Override
    public String getAction() {
        return ACTION_NAME;
    }

    @Override
    public void execute(String serviceName, JSONObject args, Activity activity) {
        super.execute(serviceName, args, activity);
        try {
            UsdkPluginLog.logger().info("UpdateRouterInfo deviceId{}", JsonHelper.optString(args, "deviceId"));
            String deviceId = JsonHelper.optString(args, "deviceId");
            String ssid = JsonHelper.optString(args, "ssid");
            String bssid = JsonHelper.optString(args, "bssid");
            String password = JsonHelper.optString(args, "password");
            // The timeout is handed unchanged to the router info builder as its timeout interval.
            int timeout = JsonHelper.optInt(args, "timeout");

            // The lookup runs on the calling thread before any Observable is built. An unknown id
            // therefore answers NO_DEVICE at once and returns without starting an update.
            final uSDKDevice device = DeviceManager.getInstance().getUsdkDevice(deviceId);

            if (device == null) {
                UsdkPluginLog.logger().info("UpdateRouterInfo error no configurableDevice");
                onResult(ResultUtil.createJsonResult(PluginError.NO_DEVICE.getErrorCode(), PluginError.NO_DEVICE.getName(), new JSONObject()));
                return;
            }

            // ssid, bssid, password and timeout are captured by this anonymous class. It compiles
            // only because they are never reassigned after being read.
            Observable.create(new ObservableOnSubscribe<BindResultData>() {
                @Override
                public void subscribe(final ObservableEmitter<BindResultData> emitter) throws Exception {
                    //更新路由器信息, 回调类型
                    //构造 路由器信息的bean
                    uSDKRouterInfo routerInfo = new uSDKRouterInfo.Builder()
                            .setSSID(ssid)
                            .setBSSID(bssid)
                            .setPassword(password)
                            .setTimeoutInterval(timeout)
                            .build();
                    // updateSSIDProgress may fire before the terminal onSuccess or onFailure. Only
                    // those two terminal callbacks call onComplete, so the stream stays open
                    // through every progress event.
                    device.updateRouterSSID(routerInfo, new IuSDKUpdateRouterSSIDCallBack() {
                        @Override
                        public void updateSSIDProgress(UpdateProgress updateProgress) {
                            UsdkPluginLog.logger().info("UpdateRouterInfo  bindProgress = {} ", updateProgress);
                            // Each progress update is converted by BindProgressUtil and stored
                            // under "bindEvent". If put throws, the trace is printed and the event
                            // is still emitted with an empty object.
                            JSONObject bindEventData = new JSONObject();
                            try {
                                bindEventData.put("bindEvent", BindProgressUtil.updateRouterInfoProgressTransform(updateProgress));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // onNext without onComplete keeps the stream open for later events.
                            // The item carries blank error strings and is flagged as a callback
                            // rather than a success.
                            BindResultData bindResultData = new BindResultData(bindEventData, "", "", false, true);
                            emitter.onNext(bindResultData);
                        }

                        @Override
                        public void onSuccess(Integer status) {

                            UsdkPluginLog.logger().info("UpdateRouterInfo onSuccess  device{}", device);

                            // The result reports the device's id under deviceId, its uplusId under
                            // typeId and its device name under deviceName. A failing put only
                            // prints the trace and keeps any fields already added.
                            JSONObject data = new JSONObject();
                            if (device != null) {
                                String deviceId1 = device.getDeviceId();
                                String uplusId = device.getUplusId();
                                String deviceTypeName = device.getDeviceName();
                                try {
                                    data.put("deviceId", deviceId1);
                                    data.put("typeId", uplusId);
                                    data.put("deviceName", deviceTypeName);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            UsdkPluginLog.logger().info("UpdateRouterInfo data {}", data);
                            emitter.onNext(new BindResultData(data, "", "", true, false));
                            emitter.onComplete();
                        }

                        @Override
                        public void onFailure(uSDKError error) {
                            UsdkPluginLog.logger().info("UpdateRouterInfo uSDKError {}", error);
                            // These defaults stand when the SDK fails with a null error. Otherwise
                            // the numeric code becomes its decimal string, e.g. 10 becomes "10",
                            // and the description becomes the message.
                            String errCode = PluginError.USDK_ERROR.getErrorCode();
                            String errMsg = PluginError.USDK_ERROR.getName();
                            if (error != null) {
                                errCode = String.valueOf(error.getCode());
                                errMsg = error.getDescription();
                            }
                            emitter.onNext(new BindResultData(new JSONObject(), errCode, errMsg, false, false));
                            emitter.onComplete();
                        }
                    });
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BindResultData>() {
                        @Override
                        public void accept(BindResultData data) throws Exception {
                            if (data != null) {
                                // Progress items pass EVENT_NAME and their payload to
                                // JsonHelper.getObjectData and go out through onChanged without
                                // ending the action. Only non-callback items produce onResult,
                                // forwarding data.data on success or the SDK code and message on
                                // failure.
                                if (data.isCallback) { //callback
                                    onChanged(JsonHelper.getObjectData(EVENT_NAME, data.getData()));
                                } else {
                                    if (data.isSuccess) {
                                        onResult(ResultUtil.createJsonResult(
                                                PluginError.SUCCESS.getErrorCode(),
                                                PluginError.SUCCESS.getName(),
                                                data.data));
                                    } else {
                                        onResult(ResultUtil.createJsonResult(
                                                data.errorCode,
                                                data.errorInfo,
                                                new JSONObject()));
                                    }
                                }
                            } else {
                                // A null item gets the generic USDK_ERROR result with an empty
                                // object.
                                onResult(ResultUtil.createJsonResult(
                                        PluginError.USDK_ERROR.getErrorCode(),
                                        PluginError.USDK_ERROR.getName(),
                                        new JSONObject()));
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Stream errors, including exceptions thrown inside subscribe, are
                            // logged and answered with EXCEPTION and an empty JSONObject, without
                            // the throwable's text.
                            UsdkPluginLog.logger().info("UpdateRouterInfo error {}", throwable);
                            onResult(ResultUtil.createJsonResult(
                                    PluginError.EXCEPTION.getErrorCode(),
                                    PluginError.EXCEPTION.getName(),
                                    new JSONObject()));
                        }
                    });
        } catch (Exception e) {
            // Failures while reading arguments or setting up the chain print their trace and are
            // answered the same way as stream errors.
            e.printStackTrace();
            onResult(ResultUtil.createJsonResult(
                    PluginError.EXCEPTION.getErrorCode(),
                    PluginError.EXCEPTION.getName(),
                    new JSONObject()));
        }
    }

    /**
     * Returns true, reporting this action as a listener. That matches its use of onChanged for
     * repeated progress events alongside the final onResult.
     */
    @Override
    public boolean isListener() {
        return true;
    }
}
