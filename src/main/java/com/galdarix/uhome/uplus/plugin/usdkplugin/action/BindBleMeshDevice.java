/*
 * Binds one BLE Mesh device that UpUsdkPluginManager holds under the given deviceId, forwarding
 * bind progress as events and ending with one result. execute builds a BLEMeshBindInfo from the
 * device, a trace node and the timeout. It then wraps Binding.bindBLEMeshDevice in an Observable
 * that starts on an IO thread. Each progress callback emits an item that the main-thread
 * subscriber sends through onChanged under EVENT_NAME. The success or failure callback emits one
 * final item and completes the stream, and that item is answered with onResult.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action;

import android.app.Activity;

import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.UpUsdkPluginManager;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.bind.BindResultData;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.BindProgressUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.JsonHelper;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.PluginError;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.TraceTool;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.BLEMeshBindInfo;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个BLE Mesh设备绑定接口，绑定进度通过事件通知
 */

public class BindBleMeshDevice extends UpPluginAction {
    /**
     * Action string returned by getAction; it is public static and not final, so a reassignment
     * changes what every instance reports.
     */
    public static String ACTION = "bindBleMeshDevice";
    public static String NAME = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.BindBleMeshDevice";

    public BindBleMeshDevice(PluginPlatform pluginPlatform){

    }
    /**
     * Event name for progress items. Unlike the static ACTION, it is a per-instance constant.
     */
    private final String EVENT_NAME = "onBindDeviceByBLEMeshChange";

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject args, Activity activityContext) {
        super.execute(action, args, activityContext);
        // Exceptions while reading arguments or building the request fall to the catch at the end
        // and are answered with EXCEPTION. Failures after subscription reach the Rx error
        // consumer.
        try {
            UsdkPluginLog.logger().info("bindBleMeshDevice  arguments{}", args);
            String deviceId = JsonHelper.optString(args, "deviceId");
            JsonHelper.optString(args, "traceId");
            // timeout is passed to the builder as read, with no range check here.
            int timeout = JsonHelper.optInt(args, "timeout");

            // The trace node comes from the same helper and "BLEBroadcast" label as the
            // advertising bind. In this class it is only passed to the bind info.
            TraceNode bindMeshTraceNodeModel = TraceTool.requestConfigByBLEAdvTrace("BLEBroadcast");
            ConfigurableDevice configurableDevice = UpUsdkPluginManager.getInstance().getConfigurableDevice(deviceId);
            // A missing device is answered with NO_SCANNER_DEVICE, not PARAM_ERROR as in the
            // advertising bind, and no bind starts.
            if (configurableDevice == null){
                UsdkPluginLog.logger().info("bindBleMeshDevice error no device");
                onResult(ResultUtil.createJsonResult(PluginError.NO_SCANNER_DEVICE.getErrorCode(), PluginError.NO_SCANNER_DEVICE.getName(), new JSONObject()));
                return;
            }
            BLEMeshBindInfo bleMeshBindInfo = new BLEMeshBindInfo.Builder()
                    .setConfigurableDevice(configurableDevice)
                    .csNode(bindMeshTraceNodeModel)
                    .timeout(timeout)
                    .build();

            Observable.create(new ObservableOnSubscribe<BindResultData>() {

                @Override
                public void subscribe(ObservableEmitter<BindResultData> emitter)
                        throws Exception {
                    Binding.getSingleInstance().bindBLEMeshDevice(bleMeshBindInfo, new IBindResultCallback<uSDKDevice>() {
                        @Override
                        public void notifyProgress(BindProgress bindProgress, String deviceId, String typeId) {
                            UsdkPluginLog.logger().info("bindBleMeshDevice  bindProgress{}, deviceId {}, typeId {}", bindProgress, deviceId, typeId);
                            JSONObject jsonObject = new JSONObject();
                            try{
                                jsonObject.put("bindEvent", BindProgressUtil.bindProgressTransform(bindProgress));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Progress items pass success false and a trailing true. Final items
                            // pass false there, which lets the subscriber route progress to
                            // onChanged without ending the stream.
                            emitter.onNext(new BindResultData(jsonObject, "", "", false, true));
                        }

                        @Override
                        public void onSuccess(uSDKDevice devInfo) {
                            UsdkPluginLog.logger().info("bindBLEMeshDevice onSuccess  device{}", devInfo);
                            JSONObject resultJson = new JSONObject();
                            // A null device still counts as success and is answered with an empty
                            // data object.
                            if (devInfo != null) {
                                String deviceId = devInfo.getDeviceId();
                                String typeId = devInfo.getUplusId();
                                String deviceName = devInfo.getDeviceName();
                                try {
                                    resultJson.put("deviceId", deviceId);
                                    resultJson.put("typeId", typeId);
                                    resultJson.put("deviceName", deviceName);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            UsdkPluginLog.logger().info("bindBLEMeshDevice data {}", resultJson);
                            emitter.onNext(new BindResultData(resultJson, "", "", true, false));
                            // Completing right after the success item means any later callback's
                            // items are ignored, so the caller gets a single onResult.
                            emitter.onComplete();
                        }

                        @Override
                        public void onFailure(uSDKError uSDKError) {
                            UsdkPluginLog.logger().info("bindBLEMeshDevice uSDKError {}", uSDKError);
                            // The defaults cover a null error. Otherwise the numeric code becomes
                            // its decimal string, for example 123 gives "123", and the description
                            // becomes the info.
                            String errorCode = PluginError.USDK_ERROR.getErrorCode();
                            String errorInfo = PluginError.USDK_ERROR.getName();
                            if (uSDKError != null) {
                                errorCode = String.valueOf(uSDKError.getCode());
                                errorInfo = uSDKError.getDescription();
                            }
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
                                // The progress flag is checked before success, so progress items
                                // never reach onResult. Only final items produce the single reply.
                                if (result.isCallback){
                                    onChanged(JsonHelper.getObjectData(EVENT_NAME, result.getData()));
                                } else if (result.isSuccess) {
                                    onResult(ResultUtil.createJsonResult(PluginError.SUCCESS.getErrorCode(), PluginError.SUCCESS.getName(), result.data));
                                } else {
                                    onResult(ResultUtil.createJsonResult(result.errorCode, result.errorInfo, new JSONObject()));
                                }
                            } else {
                                onResult(ResultUtil.createJsonResult(PluginError.USDK_ERROR.getErrorCode(), PluginError.USDK_ERROR.getName(), new JSONObject()));
                            }

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            UsdkPluginLog.logger().info("bindBleMeshDevice error {}", throwable);
                            onResult(ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(), PluginError.EXCEPTION.getName(), new JSONObject()));
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            onResult(ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(), PluginError.EXCEPTION.getName(), new JSONObject()));
        }
    }

    /**
     * Reports true, because this action sends progress through onChanged before its final reply.
     */
    @Override
    public boolean isListener() {
        return true;
    }
}
