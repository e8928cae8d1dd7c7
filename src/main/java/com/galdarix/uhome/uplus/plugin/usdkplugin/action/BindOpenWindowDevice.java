/*
 * Binds an open-window device whose bind info is kept by UpUsdkPluginManager under a module id,
 * and returns the new device id and type id. execute reads "moduleID". Inside an Observable it
 * fetches the OpenWindowDeviceBindInfo for that id and calls the SDK's bindOpenWindowDevice. Each
 * branch emits one BindResultData, success or failure, and then completes, and the subscriber
 * turns that item into the single onResult reply. No onChanged progress events are sent.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.UpUsdkPluginManager;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.bind.BindResultData;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.JsonHelper;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.PluginError;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.Binding;
import com.galdarix.uhome.usdk.bind.OpenWindowDeviceBindInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

@SuppressLint("CheckResult")
public class BindOpenWindowDevice extends UpPluginAction {

    public static String ACTION = "bindOpenWindowDevice";

    public static String NAME = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.BindOpenWindowDevice";

    public BindOpenWindowDevice(PluginPlatform pluginPlatform) {
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject arguments, Activity activity) {
        super.execute(action, arguments, activity);
        try {
            UsdkPluginLog.logger().info("BindOpenWindowDevice arguments{}", arguments);
            // The module id is the only argument read, and it is the key for the bind-info lookup
            // below.
            String moduleID = JsonHelper.optString(arguments, "moduleID");

            // The lookup and the SDK call are started on the io scheduler, and items are observed
            // on the Android main thread, so onResult runs on the main thread.
            Observable.create(new ObservableOnSubscribe<BindResultData>() {
                @Override
                public void subscribe(ObservableEmitter<BindResultData> emitter) throws Exception {
                    OpenWindowDeviceBindInfo openWindowDeviceBindInfo = UpUsdkPluginManager.getInstance().getOpenWindowDeviceBindInfo(moduleID);
                    // If no bind info exists for this module id, the call ends at once with a
                    // PARAM_ERROR result and the SDK is never called.
                    if (openWindowDeviceBindInfo == null) {
                        emitter.onNext(BindResultData.createFailureBindResult(
                                PluginError.PARAM_ERROR.getErrorCode(), PluginError.PARAM_ERROR.getName()));
                        emitter.onComplete();
                    } else {
                        // The type id is read from the bind info before binding, because the
                        // success callback receives only the device id.
                        String typeId = openWindowDeviceBindInfo.getTypeId();
                        Binding.getSingleInstance().bindOpenWindowDevice(openWindowDeviceBindInfo, new ICallback<String>() {
                            @Override
                            public void onSuccess(String deviceId) {
                                JSONObject data = new JSONObject();
                                try {
                                    data.put("deviceId", deviceId);
                                    data.put("typeId", typeId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                UsdkPluginLog.logger().info("BindOpenWindowDevice data {}", data);
                                // Success data has the form {"deviceId": ..., "typeId": ...}.
                                emitter.onNext(BindResultData.createSuccessBindResult(data));
                                emitter.onComplete();
                            }

                            @Override
                            public void onFailure(uSDKError usdkError) {
                                UsdkPluginLog.logger().info("BindOpenWindowDevice uSDKError {}", usdkError);
                                // Uses USDK_ERROR unless the SDK passes an error object. In that
                                // case the SDK's integer code is sent as text, along with its
                                // description.
                                String errorCode = PluginError.USDK_ERROR.getErrorCode();
                                String errorInfo = PluginError.USDK_ERROR.getName();
                                if (usdkError != null) {
                                    errorCode = String.valueOf(usdkError.getCode());
                                    errorInfo = usdkError.getDescription();
                                }
                                emitter.onNext(BindResultData.createFailureBindResult(errorCode, errorInfo));
                                emitter.onComplete();
                            }
                        });
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BindResultData>() {
                @Override
                public void accept(BindResultData bindResultData) throws Exception {
                    if (bindResultData != null) {
                        // Only final items reach this consumer, so isSuccess alone chooses between
                        // a SUCCESS result with the data and a failure result with the SDK code
                        // and description.
                        if (bindResultData.isSuccess) {
                            BindOpenWindowDevice.this.onResult(ResultUtil.createJsonResult(PluginError.SUCCESS.getErrorCode(),
                                    PluginError.SUCCESS.getName(), bindResultData.getData()));
                        } else {
                            BindOpenWindowDevice.this.onResult(ResultUtil.createJsonResult(bindResultData.errorCode,
                                    bindResultData.errorInfo, new JSONObject()));
                        }
                    } else {
                        // A null item is reported as the generic USDK_ERROR code and name.
                        BindOpenWindowDevice.this.onResult(ResultUtil.createJsonResult(PluginError.USDK_ERROR.getErrorCode(),
                                PluginError.USDK_ERROR.getName(), new JSONObject()));
                    }
                }
            }, throwable -> {
                // Errors thrown inside subscribe, for example from the manager lookup or the SDK
                // call, end here as an EXCEPTION result with the throwable's text.
                throwable.printStackTrace();
                onResult(ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(),
                        PluginError.EXCEPTION.getName(), throwable.toString()));
            });
        } catch (Exception e) {
            e.printStackTrace();
            onResult(ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(),
                    PluginError.EXCEPTION.getName(), e.toString()));
        }
    }
}
