/*
 * Binds one Bluetooth-advertising device that UpUsdkPluginManager holds under the given deviceId,
 * and answers with a single result. execute looks the device up and opens a trace node. It then
 * builds a BLEAdvBindInfo with that node and the timeout and runs Binding.bindBLEAdvDevice inside
 * an Observable subscribed on an IO thread. The success or failure callback closes the trace node
 * with a result code, emits one BindResultData and completes the stream. The subscriber turns that
 * item into onResult on the main thread. Progress callbacks are received but not forwarded.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action;

import android.app.Activity;

import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.UpUsdkPluginManager;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.bind.BindResultData;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.JsonHelper;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.PluginError;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.TraceTool;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.BLEAdvBindInfo;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.bind.Binding;
import com.galdarix.uhome.usdk.bind.IBindResultCallback;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 单个BLE广播设备绑定接口
 */

public class BindBleAdvDevice extends UpPluginAction {
    /**
     * Action string returned by getAction; it is public static and not final, like NAME.
     */
    public static String ACTION = "bindBleAdvDevice";
    public static String NAME = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.BindBleAdvDevice";

    public BindBleAdvDevice(PluginPlatform pluginPlatform) {

    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject args, Activity activityContext) {
        super.execute(action, args, activityContext);
        // Exceptions while reading arguments or building the request are caught at the end and
        // answered with EXCEPTION. Errors raised after subscription go to the Rx error consumer
        // instead.
        try {
            String deviceId = JsonHelper.optString(args, "deviceId");
            JsonHelper.optString(args, "traceId");
            // timeout is passed to the builder as read; no range check is done here.
            int timeout = JsonHelper.optInt(args, "timeout");

            // The trace node is created before the device lookup. The same node is later passed to
            // the bind info and to both trace responses in the callbacks.
            TraceNode bindAdvTraceNodeModel = TraceTool.requestConfigByBLEAdvTrace("BLEBroadcast");
            ConfigurableDevice configurableDevice = UpUsdkPluginManager.getInstance().getConfigurableDevice(deviceId);
            // An unknown deviceId is answered with PARAM_ERROR and no bind starts.
            if (configurableDevice == null){
                onResult(ResultUtil.createJsonResult(PluginError.PARAM_ERROR.getErrorCode(), PluginError.PARAM_ERROR.getName(), new JSONObject()));
                return;
            }
            BLEAdvBindInfo bleAdvBindInfo = new BLEAdvBindInfo.Builder()
                    .setConfigurableDevice(configurableDevice)
                    .csNode(bindAdvTraceNodeModel)
                    .timeout(timeout)
                    .build();

            Observable.create(new ObservableOnSubscribe<BindResultData>() {

                @Override
                public void subscribe(ObservableEmitter<BindResultData> emitter)
                        throws Exception {
                    Binding.getSingleInstance().bindBLEAdvDevice(bleAdvBindInfo, new IBindResultCallback<uSDKDevice>() {
                        // Progress is not forwarded here, so this action sends no onChanged events
                        // and does not override isListener.
                        @Override
                        public void notifyProgress(BindProgress bindProgress, String s, String s1) {

                        }

                        @Override
                        public void onSuccess(uSDKDevice devInfo) {
                            UsdkPluginLog.logger().info("bindBLEAdvDevice onSuccess  device{}", devInfo);
                            JSONObject resultJson = new JSONObject();
                            Map<String, String> traceInfo = new HashMap<>();
                            // The trace code "00000" marks success. "dId" is added only when the
                            // SDK returns a device.
                            traceInfo.put("code", "00000");
                            // A null device still counts as success and is answered with an empty
                            // data object.
                            if (devInfo != null) {
                                String deviceId = devInfo.getDeviceId();
                                String typeId = devInfo.getUplusId();
                                String deviceName = devInfo.getDeviceName();
                                traceInfo.put("dId", deviceId);
                                try {
                                    resultJson.put("deviceId", deviceId);
                                    resultJson.put("typeId", typeId);
                                    resultJson.put("deviceName", deviceName);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The trace node is closed before the item is emitted, so the trace
                            // response is sent even if the subscriber has already been disposed.
                            TraceTool.responseConfigByBLEAdvTrace(bindAdvTraceNodeModel, traceInfo);
                            UsdkPluginLog.logger().info("bindBLEAdvDevice data {}", resultJson);
                            // onComplete right after onNext makes this the only item, so the
                            // success path produces exactly one onResult.
                            emitter.onNext(new BindResultData(resultJson, "", "", true, false));
                            emitter.onComplete();
                        }

                        @Override
                        public void onFailure(uSDKError uSDKError) {
                            UsdkPluginLog.logger().info("bindBLEAdvDevice uSDKError {}", uSDKError);
                            // The defaults cover a null error. Otherwise the numeric code becomes
                            // a string, for example code 123 gives "123", with the SDK description
                            // as info.
                            String errorCode = PluginError.USDK_ERROR.getErrorCode();
                            String errorInfo = PluginError.USDK_ERROR.getName();
                            if (uSDKError != null) {
                                errorCode = String.valueOf(uSDKError.getCode());
                                errorInfo = uSDKError.getDescription();
                            }
                            Map<String, String> traceInfo = new HashMap<>();
                            // Failure traces carry the same code string that is returned to the
                            // caller.
                            traceInfo.put("code", errorCode);
                            TraceTool.responseConfigByBLEAdvTrace(bindAdvTraceNodeModel, traceInfo);
                            emitter.onNext(new BindResultData(new JSONObject(), errorCode, errorInfo, false, false));
                            emitter.onComplete();
                        }
                    });
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new Consumer<BindResultData>() {
                        @Override
                        public void accept(BindResultData result)
                                throws Exception {
                            if (result != null) {
                                // On success the SDK's device fields become the reply data; on
                                // failure the reply carries the error code and info with an empty
                                // object.
                                if (result.isSuccess) {
                                    onResult(ResultUtil.createJsonResult(PluginError.SUCCESS.getErrorCode(), PluginError.SUCCESS.getName(), result.data));
                                } else {
                                    onResult(ResultUtil.createJsonResult(result.errorCode, result.errorInfo, new JSONObject()));
                                }
                            } else {
                                onResult(ResultUtil.createJsonResult(PluginError.USDK_ERROR.getErrorCode(), PluginError.USDK_ERROR.getName(), new JSONObject()));
                            }
                        }
                    }, e -> onResult(ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(), PluginError.EXCEPTION.getName(), new JSONObject())));
        } catch (Exception e) {
            e.printStackTrace();
            onResult(ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(), PluginError.EXCEPTION.getName(), new JSONObject()));
        }
    }
}
