/*
 * Binds a scanned device by quick connect, passing Wi-Fi router details (ssid, bssid, password)
 * and a timeout to the Binding singleton. The action is a listener: while the bind runs, each
 * progress step is pushed to the caller as an onUpdateQuickConnectProgress event through
 * onChanged, and the outcome arrives later as one onResult. Progress callbacks and the final
 * callback share one Observable emitter. Progress items set isCallback and leave the stream open,
 * while success or failure emits a terminal item and completes. The bind runs on the io scheduler,
 * and every item is handled on the main thread.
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
import com.galdarix.uhome.usdk.bind.BLEBindInfo;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.bind.Binding;
import com.galdarix.uhome.usdk.bind.IQCBindResultCallback;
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
 * 快连绑定
 *
 * @field deviceId
 * @field ssid
 * @field bssid
 * @field password
 * @field timeout
 * @field requestType
 */

public class BindByQuickConnect extends UpPluginAction {
    public static String CLASS_NAME = BindByQuickConnect.class.getName();
    public static String ACTION_NAME = "bindByQuickConnect";
    /**
     * The event name labels every progress payload sent through onChanged.
     */
    private final String EVENT_NAME = "onUpdateQuickConnectProgress";

    public BindByQuickConnect(PluginPlatform platform) {
        super();
    }

    @Override
    public String getAction() {
        return ACTION_NAME;
    }

    @Override
    public boolean isListener() {
        // Returning true matches the onChanged progress events this action pushes before its final
        // result.
        return true;
    }

    @Override
    public void execute(String action, JSONObject arguments, Activity activity) {
        super.execute(action, arguments, activity);
        try {
            String deviceId = JsonHelper.optString(arguments, "deviceId");
            String ssid = JsonHelper.optString(arguments, "ssid");
            String bssid = JsonHelper.optString(arguments, "bssid");
            String password = JsonHelper.optString(arguments, "password");
            int timeout = JsonHelper.optInt(arguments, "timeout");
            int requestType = JsonHelper.optInt(arguments, "requestType");
            // The password is left out of this log line.
            UsdkPluginLog.logger().info("BindByQuickConnect arguments deviceId = " + deviceId + ", ssid = " + ssid
                    + ", bssid = " + bssid + ", timeout = " + timeout + ", requestType = " + requestType);

            ConfigurableDevice device = UpUsdkPluginManager.getInstance().getConfigurableDevice(deviceId);
            // A missing scanned device is reported as NO_SCANNER_DEVICE with an empty data object,
            // and no bind is started.
            if (device == null) {
                UsdkPluginLog.logger().info("BindByQuickConnect error no configurableDevice");
                onResult(ResultUtil.createJsonResult(PluginError.NO_SCANNER_DEVICE.getErrorCode(), PluginError.NO_SCANNER_DEVICE.getName(), new JSONObject()));
                return;
            }

            // Only the router details and the timeout go into the info object; the scanned device
            // is passed to bindDeviceByQC separately.
            BLEBindInfo info =
                    new BLEBindInfo.Builder().routerInfo(ssid, bssid, password).timeout(timeout).build();

            Observable.create(new ObservableOnSubscribe<BindResultData>() {
                @Override
                public void subscribe(ObservableEmitter<BindResultData> emitter) throws Exception {
                    Binding.getSingleInstance().bindDeviceByQC(device, info, new IQCBindResultCallback< uSDKDevice>() {
                        @Override
                        public void notifyProgress(BindProgress BindProgress, String id, String typeId, String deviceName, boolean isCfgThenBind) {
                            UsdkPluginLog.logger().info("BindByQuickConnect  bindProgress = {} ", BindProgress);
                            JSONObject data = new JSONObject();
                            try {

                                data.put("bindProgress", BindProgressUtil.bindProgressTransform(BindProgress));
                                if (isCfgThenBind)
                                    data.put("qcBindType", "cfg_then_bind");
                                else
                                    data.put("qcBindType", "bind_then_cfg");

                                data.put("deviceId", id);
                                data.put("typeId", typeId);
                                data.put("deviceName", deviceName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // No onComplete follows here, so more progress items and the terminal
                            // item can still flow; the isCallback flag sends this item to
                            // onChanged.
                            emitter.onNext(new BindResultData(data, "", "", false, true));
                        }

                        @Override
                        public void onSuccess( uSDKDevice device) {
                            UsdkPluginLog.logger().info("BindByQuickConnect onSuccess  device{}", device);
                            JSONObject data = new JSONObject();
                            // A success with a null device replies SUCCESS with an empty data
                            // object.
                            if (device != null) {
                                String dId = device.getDeviceId();
                                String typeId = device.getUplusId();
                                String name = device.getDeviceName();
                                try {
                                    data.put("deviceId", dId);
                                    data.put("typeId", typeId);
                                    data.put("deviceName", name);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            UsdkPluginLog.logger().info("BindByQuickConnect data {}", data);
                            // This terminal success item is followed by onComplete, which ends the
                            // stream.
                            emitter.onNext(new BindResultData(data, "", "", true, false));
                            emitter.onComplete();
                        }

                        @Override
                        public void onFailure(uSDKError uSDKError) {
                            UsdkPluginLog.logger().info("BindByQuickConnect uSDKError {}", uSDKError);
                            // These defaults are used only for a null SDK error; otherwise its
                            // numeric code becomes a string, so 3 becomes "3", and its description
                            // becomes the message.
                            String errCode = PluginError.USDK_ERROR.getErrorCode();
                            String errMsg = PluginError.USDK_ERROR.getName();
                            if (uSDKError != null) {
                                errCode = String.valueOf(uSDKError.getCode());
                                errMsg = uSDKError.getDescription();
                            }
                            emitter.onNext(new BindResultData(new JSONObject(), errCode, errMsg, false, false));
                            emitter.onComplete();
                        }
                    });
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BindResultData>() {
                @Override
                public void accept(BindResultData data) throws Exception {
                    if (data != null) {
                        // isCallback is checked first, so progress items, whose isSuccess is
                        // false, never reach the error reply.
                        if (data.isCallback) {
                            // JsonHelper.getObjectData wraps the progress data under the event
                            // name before it is sent.
                            onChanged(JsonHelper.getObjectData(EVENT_NAME, data.getData()));
                        } else if (data.isSuccess) {
                            onResult(ResultUtil.createJsonResult(PluginError.SUCCESS.getErrorCode(), PluginError.SUCCESS.getName(), data.data));
                        } else {
                            onResult(ResultUtil.createJsonResult(data.errorCode, data.errorInfo, new JSONObject()));
                        }
                    } else {
                        // A null item falls back to USDK_ERROR with empty data.
                        onResult(ResultUtil.createJsonResult(PluginError.USDK_ERROR.getErrorCode(), PluginError.USDK_ERROR.getName(), new JSONObject()));
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    UsdkPluginLog.logger().info("BindByQuickConnect error {}", throwable);
                    // A stream error ends the subscription, so no further progress events are
                    // delivered after this EXCEPTION reply.
                    onResult(ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(), PluginError.EXCEPTION.getName(), new JSONObject()));
                }
            });
        } catch (Exception e) {
            // This catch covers failures on the calling thread, such as reading arguments, looking
            // up the device or building the info.
            e.printStackTrace();
            onResult(ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(), PluginError.EXCEPTION.getName(), new JSONObject()));
        }
    }
}
