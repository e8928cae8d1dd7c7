/*
 * Calls subscribeMesh on the device named by "deviceId" and reports the outcome once through
 * onResult. An unknown id is answered right away with the NO_DEVICE code. A missing "deviceId" key
 * is answered with EXCEPTION. A device that is found gets the SDK call inside an RxJava Observable
 * subscribed on the io scheduler, and the result is delivered on the Android main thread.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.device.DeviceManager;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.PluginErrorCode;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.bind.BindResultData;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.PluginError;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订阅蓝牙Mesh设备
 */
public class SubscribeBLEMesh extends UpPluginAction {

    public static String ACTION = "subscribeBLEMesh";
    public static String NAME = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.SubscribeBLEMesh";

    public SubscribeBLEMesh(PluginPlatform mPluginPlatform) {

    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String service, JSONObject arguments, Activity activity) {
        super.execute(service, arguments, activity);

        try {
            UsdkPluginLog.logger().info("subscribeBLEMesh arguments {}", arguments);
            // getString throws JSONException when "deviceId" is missing, which the outer catch
            // turns into the EXCEPTION result.
            String deviceId = arguments.getString("deviceId");
            uSDKDevice uSDKDevice = DeviceManager.getInstance().getUsdkDevice(deviceId);
            UsdkPluginLog.logger().info("subscribeBLEMesh device {}", uSDKDevice);
            // Only a device that was found reaches the SDK call; otherwise the else branch answers
            // with NO_DEVICE.
            if (uSDKDevice != null) {
                Observable.create(new ObservableOnSubscribe<BindResultData>() {
                    @Override
                    public void subscribe(ObservableEmitter<BindResultData> emitter) throws Exception {
                        // Runs on an io thread because of subscribeOn below; the callback feeds
                        // the emitter.
                        uSDKDevice.subscribeMesh(new ICallback<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                UsdkPluginLog.logger().info("subscribeBLEMesh onSuccess");
                                // Success result with empty data and the success flag set;
                                // completion follows, so there is a single onResult.
                                emitter.onNext(new BindResultData(new JSONObject(), "", "", true, false));
                                emitter.onComplete();
                            }

                            @Override
                            public void onFailure(uSDKError uSDKError) {
                                UsdkPluginLog.logger().info("subscribeBLEMesh uSDKError {}", uSDKError);
                                // Defaults used when the SDK reports failure without an error
                                // object.
                                String code = PluginError.USDK_ERROR.getErrorCode();
                                String errorInfo = PluginError.USDK_ERROR.getName();
                                if (uSDKError != null) {
                                    // The numeric SDK code is sent as a string.
                                    code = uSDKError.getCode() + "";
                                    errorInfo = uSDKError.getDescription();
                                }
                                emitter.onNext(new BindResultData(new JSONObject(), code, errorInfo, false, false));
                                emitter.onComplete();
                            }
                        });
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(bindResultData -> {

                            if (bindResultData != null) {
                                if (bindResultData.isSuccess) {
                                    // Success answer uses the SUCCESS code with the result's data,
                                    // here an empty JSONObject.
                                    onResult(ResultUtil.createJsonResult(PluginError.SUCCESS.getErrorCode(), PluginError.SUCCESS.getName(), bindResultData.data));
                                } else {
                                    // Failure passes the SDK code and description on unchanged.
                                    onResult(ResultUtil.createJsonResult(bindResultData.errorCode, bindResultData.errorInfo, new JSONObject()));
                                }
                            } else {
                                // A null item falls back to the generic USDK_ERROR result.
                                onResult(ResultUtil.createJsonResult(PluginError.USDK_ERROR.getErrorCode(), PluginError.USDK_ERROR.getName(), new JSONObject()));
                            }
                        }, e -> {
                            // Stream errors answer with EXCEPTION and the throwable's text as
                            // data.
                            onResult(ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(), PluginError.EXCEPTION.getName(), e.toString()));
                        });
            } else {
                // The unknown-device reply takes its code from PluginErrorCode instead of
                // PluginError, and its data is an empty JSONArray.
                onResult(ResultUtil.createJsonResult(PluginErrorCode.NO_DEVICE.getCode(), PluginErrorCode.NO_DEVICE.getName(), new JSONArray()));
            }
        } catch (Exception e) {
            // Catches failures before the stream exists, such as a missing "deviceId", and sends
            // the exception text as data.
            onResult(ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(), PluginError.EXCEPTION.getName(), e.toString()));
        }
    }
}
