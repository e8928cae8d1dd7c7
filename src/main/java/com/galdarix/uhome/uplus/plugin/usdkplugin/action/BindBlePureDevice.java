/*
 * Binds a Bluetooth-only device that an earlier scan found, identified by the deviceId argument,
 * and sends back one result. It looks up the scanned ConfigurableDevice, opens a trace node and
 * hands a PureBLEBindInfo to the Binding singleton. An RxJava Observable wraps the callback-style
 * bind so the call runs on the io scheduler and the reply is delivered on the Android main thread.
 * The success or failure callback emits one BindResultData item and completes, and each branch
 * closes the same trace node with a code map before emitting. The subscriber maps that item to a
 * single onResult reply.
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
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.bind.Binding;
import com.galdarix.uhome.usdk.bind.IBindResultCallback;
import com.galdarix.uhome.usdk.bind.PureBLEBindInfo;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindBlePureDevice extends UpPluginAction {
    /**
     * ACTION is the name getAction returns for this action.
     */
    public static String NAME = BindBlePureDevice.class.getName();
    public static String ACTION = "bindBlePureDevice";

    /**
     * The platform argument is not stored, and the superclass is built with no arguments.
     */
    public BindBlePureDevice(PluginPlatform platform) {
        super();
    }

    @Override
    public String getAction() {
        return ACTION;
    }


    @Override
    public void execute(String action, JSONObject arguments, Activity activity) {
        super.execute(action, arguments, activity);

        try {
            String deviceId = JsonHelper.optString(arguments, "deviceId");
            String traceId = JsonHelper.optString(arguments, "traceId");
            int timeout = JsonHelper.optInt(arguments, "timeout");

            // The node is opened before the device lookup, and responseConfigByBLEAdvTrace is
            // called on it only from the bind callbacks below.
            TraceNode node = TraceTool.requestConfigByBLEAdvTrace("BLE");

            ConfigurableDevice configurableDevice = UpUsdkPluginManager.getInstance().getConfigurableDevice(deviceId);
            // A deviceId with no scanned device behind it is answered with PARAM_ERROR and an
            // empty data object, and the method returns before any bind starts.
            if (configurableDevice == null) {
                onResult(ResultUtil.createJsonResult(PluginError.PARAM_ERROR.getErrorCode(), PluginError.PARAM_ERROR.getName(), new JSONObject()));
                return;
            }
            // The scanned device, the trace node and the caller's timeout all travel to the SDK
            // inside this one info object.
            PureBLEBindInfo bindInfo = new PureBLEBindInfo.Builder()
                    .setConfigurableDevice(configurableDevice)
                    .csNode(node)
                    .timeout(timeout)
                    .build();

            // Because of subscribeOn(io), bindPureBLEDevice is invoked on an io thread, and
            // observeOn(mainThread) moves the emitted item to the main thread before onResult is
            // called.
            Observable.create(new ObservableOnSubscribe<BindResultData>() {
                @Override
                public void subscribe(ObservableEmitter<BindResultData> emitter) throws Exception {
                    Binding.getSingleInstance().bindPureBLEDevice(bindInfo, new IBindResultCallback< uSDKDevice>() {

                        @Override
                        public void notifyProgress(BindProgress bindProgress, String deviceId, String typeId) {

                        }

                        @Override
                        public void onSuccess( uSDKDevice device) {
                            UsdkPluginLog.logger().info("bindPureBLEDevice onSuccess  device{}", device);
                            JSONObject data = new JSONObject();
                            Map<String, String> map = new HashMap<>();
                            // The trace map always carries "00000" on success, and it also gets
                            // dId when the SDK hands back a device.
                            map.put("code","00000");

                            // A success with a null device is still reported as SUCCESS, with an
                            // empty data object.
                            if (device != null) {
                                String dId = device.getDeviceId();
                                String typeId = device.getUplusId();
                                String name = device.getDeviceName();
                                map.put("dId",dId);
                                try{
                                    data.put("deviceId", dId);
                                    data.put("typeId", typeId);
                                    data.put("deviceName", name);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                            TraceTool.responseConfigByBLEAdvTrace(node,map);

                            UsdkPluginLog.logger().info("bindPureBLEDevice data {}", data);
                            // The flags mark this item as a final success and not a progress
                            // event; onComplete ends the stream after this one item.
                            emitter.onNext(new BindResultData(data, "", "", true, false));
                            emitter.onComplete();
                        }

                        @Override
                        public void onFailure(uSDKError uSDKError) {
                            UsdkPluginLog.logger().info("bindPureBLEDevice uSDKError {}", uSDKError);
                            // These defaults apply only when the SDK passes a null error;
                            // otherwise its numeric code is turned into a string, so a code of 12
                            // becomes "12", and its description becomes the message.
                            String errCode = PluginError.USDK_ERROR.getErrorCode();
                            String errMsg = PluginError.USDK_ERROR.getName();
                            if (uSDKError != null) {
                                errCode = String.valueOf(uSDKError.getCode());
                                errMsg = uSDKError.getDescription();
                            }

                            Map<String, String> map = new HashMap<>();
                            map.put("code",errCode);
                            TraceTool.responseConfigByBLEAdvTrace(node,map);
                            // The failure item has isSuccess false, which sends it to the error
                            // branch of the subscriber with the SDK's code and message.
                            emitter.onNext(new BindResultData(new JSONObject(), errCode, errMsg, false, false));
                            emitter.onComplete();
                        }
                    });
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(data -> {
                        // A null item falls back to USDK_ERROR.
                        if (data != null) {
                            if (data.isSuccess) {
                                onResult(ResultUtil.createJsonResult(PluginError.SUCCESS.getErrorCode(), PluginError.SUCCESS.getName(), data.data));
                            } else {
                                onResult(ResultUtil.createJsonResult(data.errorCode, data.errorInfo, new JSONObject()));
                            }
                        } else {
                            onResult(ResultUtil.createJsonResult(PluginError.USDK_ERROR.getErrorCode(), PluginError.USDK_ERROR.getName(), new JSONObject()));
                        }
                    },
                    throwable -> {
                        // Errors reaching the stream, including one thrown by bindPureBLEDevice
                        // inside subscribe, become an EXCEPTION reply with an empty data object.
                        onResult(ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(), PluginError.EXCEPTION.getName(), new JSONObject()));
                    }
            );
        } catch (Exception e) {
            // This catch covers failures raised on the calling thread while arguments are read,
            // the info is built or the subscription is made.
            e.printStackTrace();
            onResult(ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(), PluginError.EXCEPTION.getName(), new JSONObject()));
        }
    }
}
