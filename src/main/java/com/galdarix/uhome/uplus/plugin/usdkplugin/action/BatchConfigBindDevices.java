/*
 * Starts a batch Bluetooth network-configuration and bind for a list of devices, then relays the
 * SDK's callbacks to the plugin caller. execute checks the arguments and builds a
 * BatchBleConfigBindInfo from the de-duplicated device IDs and the Wi-Fi ssid, bssid and password.
 * It then wraps Binding's batch call in an Observable. Each SDK callback becomes one
 * BatchBindResultData item. Progress items and per-device bound items go out through onChanged
 * under two event names. The completion item closes the stream and is answered through onResult.
 * The SDK call starts on an IO thread, and every item is handled on the Android main thread.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.bind.BatchBindResultData;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.BindProgressUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.JsonHelper;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.PluginError;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkErrorParser;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.BatchBleConfigBindInfo;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.bind.Binding;
import com.galdarix.uhome.usdk.bind.IBatchBleConfigBindDevicesCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * BLE批量配网绑定设备
 */

public class BatchConfigBindDevices extends UpPluginAction {
    /**
     * Action string returned by getAction. It is public static and not final, so a reassignment
     * anywhere changes what every instance reports.
     */
    public static String ACTION = "batchConfigBindDevices";
    public static String NAME = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.BatchConfigBindDevices";

    public BatchConfigBindDevices(PluginPlatform pluginPlatform) {
    }

    /**
     * Event names used with onChanged; callers must listen on these exact strings to receive
     * progress and per-device results.
     */
    private static final String PROGRESS_EVENT_NAME = "onBatchConfigBindProgressChange";
    private static final String BOUND_EVENT_NAME = "onBatchConfigBindBoundChange";

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject args, Activity activityContext) {
        super.execute(action, args, activityContext);
        UsdkPluginLog.logger().info("batchConfigBindDevices arguments devices：{}", args == null ? null : args.opt("devices"));
        // A null args object is rejected with PARAM_ERROR before any SDK call. The payload here is
        // an empty JSONArray, unlike the JSONObject payloads used for other replies.
        if (args == null) {
            onResult(ResultUtil.createJsonResult(PluginError.PARAM_ERROR.getErrorCode(), PluginError.PARAM_ERROR.getName(), new JSONArray()));
            return;
        }
        String[] uplusIdArr = JsonHelper.getStringArray(JsonHelper.optJsonArray(args, "devices"));
        // A HashSet drops repeated IDs and does not keep order, so ["a","a","b"] reaches the SDK
        // as two entries.
        Set<String> deviceIds = new HashSet<>();
        // A missing or empty "devices" array does not stop the bind: it is only logged, and an
        // empty set is passed to the builder.
        if (uplusIdArr != null && uplusIdArr.length != 0) {
            for (String deviceId : uplusIdArr) {
                UsdkPluginLog.logger().info("batchConfigBindDevices deviceId is：{}", deviceId);
                deviceIds.add(deviceId);
            }
        } else {
            UsdkPluginLog.logger().info("batchConfigBindDevices deviceIds error！");
        }
        // Whatever JsonHelper.optString returns for a missing key goes to the builder unchanged;
        // none of the Wi-Fi fields is validated here.
        String ssid = JsonHelper.optString(args, "ssid");
        String bssid = JsonHelper.optString(args, "bssid");
        String password = JsonHelper.optString(args, "password");

        BatchBleConfigBindInfo info = new BatchBleConfigBindInfo.Builder()
                .deviceIds(deviceIds)
                .ssid(ssid)
                .bssid(bssid)
                .password(password)
                .build();

        // The lambda runs only on subscription, so the batch bind starts when subscribe is called
        // below, on an IO scheduler thread. The callback captures the emitter, and each SDK
        // callback pushes one item through it.
        Observable.create((ObservableOnSubscribe<BatchBindResultData>) emitter -> Binding.getSingleInstance().batchConfigBindDevices(info, new IBatchBleConfigBindDevicesCallback() {
            @Override
            public void progressNotify(BindProgress bindProgressInfo, String configDevId) {
                UsdkPluginLog.logger().info("batchConfigBindDevices bindProgressInfo：{}, configDevId：{}", bindProgressInfo, configDevId);
                // A null progress object is dropped without any event. A failing put is printed
                // and swallowed, so a partial object can still be emitted.
                if (bindProgressInfo != null) {
                    JSONObject resultJson = new JSONObject();
                    String bindEvent = BindProgressUtil.bindProgressTransform(bindProgressInfo);
                    try {
                        resultJson.put("bindEvent", bindEvent);
                        resultJson.put("configDevId", configDevId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    UsdkPluginLog.logger().info("batchConfigBindDevices progress data：{}", resultJson);
                    // Progress items carry empty code and info, success false, and the trailing
                    // flags (true, false). Bound items use (false, true) and the final item uses
                    // (false, false); the subscriber tells the three kinds apart by these flags.
                    BatchBindResultData resultData = new BatchBindResultData(resultJson, "", "", false, true, false);
                    emitter.onNext(resultData);
                }
            }

            @Override
            public void boundNotify(String configDevId, uSDKDevice uSDKDevice, uSDKError uSDKError) {
                UsdkPluginLog.logger().info("batchConfigBindDevices boundNotify configDevId:{}, uSDKDevice:{}, uSDKError is：{}", configDevId, uSDKDevice, uSDKError);
                JSONObject resultJson = new JSONObject();
                try {
                    resultJson.put("configDevId", configDevId);
                    // With no device, only configDevId is sent. errorDevId is read from the error
                    // only when a device is present.
                    if (uSDKDevice != null) {
                        resultJson.put("typeId", uSDKDevice.getUplusId());
                        resultJson.put("deviceName", uSDKDevice.getDeviceName());
                        resultJson.put("deviceId", uSDKDevice.getDeviceId());
                        resultJson.put("errorDevId", UsdkErrorParser.getErrorDeviceId(uSDKError));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                UsdkPluginLog.logger().info("batchConfigBindDevices boundNotify data：{}", resultJson);

                // Code, info and success for each device come from UsdkErrorParser, so one
                // device's failure is reported as an event and does not end the stream.
                BatchBindResultData resultData = new BatchBindResultData(resultJson, UsdkErrorParser.getErrorCode(uSDKError), UsdkErrorParser.getErrorInfo(uSDKError), UsdkErrorParser.isSuccess(uSDKError), false, true);
                emitter.onNext(resultData);
            }

            @Override
            public void completionHandler(uSDKError uSDKError) {
                UsdkPluginLog.logger().info("batchConfigBindDevices uSDKError：{}", uSDKError);

                // The final item must be emitted before onComplete, because RxJava ignores items
                // sent after completion.
                BatchBindResultData resultData = new BatchBindResultData(new JSONObject(), UsdkErrorParser.getErrorCode(uSDKError), UsdkErrorParser.getErrorInfo(uSDKError), UsdkErrorParser.isSuccess(uSDKError), false, false);
                emitter.onNext(resultData);
                emitter.onComplete();
            }
        }))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BatchBindResultData>() {
                    @Override
                    public void accept(BatchBindResultData result) throws Exception {
                        // Branch order decides routing. The progress flag is checked first, then
                        // the bound flag, and both go to onChanged. Only the remaining final item
                        // reaches onResult. Bound data is wrapped with its code and info by
                        // createJsonResult, while progress data is sent bare.
                        if (result != null) {
                            if (result.isCallback) {
                                onChanged(JsonHelper.getObjectData(PROGRESS_EVENT_NAME, result.getData()));
                            } else if (result.isBoundEvent()) {
                                onChanged(JsonHelper.getObjectData(BOUND_EVENT_NAME, ResultUtil.createJsonResult(result.errorCode, result.errorInfo, result.getData())));
                            } else if (result.isSuccess) {
                                // Success replies use PluginError.SUCCESS's code with a fixed
                                // message string, not the SDK's info.
                                onResult(ResultUtil.createJsonResult(PluginError.SUCCESS.getErrorCode(), "绑定成功", result.getData()));
                            } else {
                                onResult(ResultUtil.createJsonResult(result.errorCode, result.errorInfo, new JSONObject()));
                            }
                        } else {
                            onResult(ResultUtil.createJsonResult(PluginError.USDK_ERROR.getErrorCode(), PluginError.USDK_ERROR.getName(), new JSONObject()));
                        }

                    }
                }, e -> {
                    // Errors in the stream, including exceptions thrown by accept, end in an
                    // EXCEPTION reply whose data is the throwable's toString text.
                    e.printStackTrace();
                    onResult(ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(), PluginError.EXCEPTION.getName(), e.toString()));
                });
    }

    /**
     * Reports true, because this action sends several onChanged events before its final reply.
     */
    @Override
    public boolean isListener() {
        return true;
    }
}
