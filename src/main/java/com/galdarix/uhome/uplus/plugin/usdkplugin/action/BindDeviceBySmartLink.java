/*
 * Starts a SmartLink device bind from JSON arguments and passes its progress and final outcome
 * back to the plugin caller. execute parses the "smart" string with Gson into a SmartLinkType and
 * checks router info, security and timeout. It then builds a trace node with getTraceNode and
 * wraps the SDK bind call in an Observable. The SDK callback pushes BindResultData items: progress
 * items go out through onChanged as "onSmartLinkBind" events, and the single success or failure
 * item goes through onResult and completes the stream. The bind runs on the io scheduler and
 * results are handled on the Android main thread.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.bind.BindResultData;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.bind.RouterInfo;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.bind.SmartLinkTraceParams;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.bind.SmartLinkType;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.BindProgressUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.JsonHelper;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.PluginError;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.TraceTool;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.bind.Binding;
import com.galdarix.uhome.usdk.bind.IBindResultCallback;
import com.galdarix.uhome.usdk.bind.SmartLinkBindInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SmartLink方式配网
 */
public class BindDeviceBySmartLink extends UpPluginAction {

    public static final String NAME = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.BindDeviceBySmartLink";
    /**
     * The action string this class answers to, returned by getAction.
     */
    public static final String ACTION = "bindDeviceBySmartLink";

    public BindDeviceBySmartLink(PluginPlatform pluginPlatform) {

    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public boolean isListener() {
        // True because, besides the one final result, this action sends progress events through
        // onChanged while the bind runs.
        return true;
    }

    @Override
    public void execute(String action, JSONObject data, Activity activity) {
        super.execute(action, data, activity);
        // Each parameter failure answers PARAM_ERROR with an empty array and starts no bind: null
        // data, a missing or unparsable "smart" value, a value that Gson maps to null, or a missing
        // router info, security or timeout, or a non-numeric timeout.
        if (data == null) {
            onResult(ResultUtil.createJsonResult(PluginError.PARAM_ERROR.getErrorCode(),
                    PluginError.PARAM_ERROR.getName(), new JSONArray()));
            return;
        }
        final SmartLinkType deviceStr;
        try {
            String smart = data.getString("smart");
            Gson gson = new Gson();
            // The anonymous TypeToken subclass captures the full SmartLinkType type for Gson's
            // fromJson call.
            Type type = new TypeToken<SmartLinkType>() {
            }.getType();
            deviceStr = gson.fromJson(smart, type);
        } catch (Exception e) {
            onResult(ResultUtil.createJsonResult(PluginError.PARAM_ERROR.getErrorCode(),
                    PluginError.PARAM_ERROR.getName(), new JSONArray()));
            e.printStackTrace();
            return;
        }
        if (deviceStr == null) {
            onResult(ResultUtil.createJsonResult(PluginError.PARAM_ERROR.getErrorCode(),
                    PluginError.PARAM_ERROR.getName(), new JSONArray()));
            return;
        }
        UsdkPluginLog.logger().info("bindDeviceBySmartLink arguments typeIds {}, security {}, timeout {}",
                deviceStr.getTypeIds(), deviceStr.getSecurity(), deviceStr.getTimeout());

        RouterInfo routerInfo = deviceStr.getRouterInfo();
        if (routerInfo == null || deviceStr.getSecurity() == null) {
            onResult(ResultUtil.createJsonResult(PluginError.PARAM_ERROR.getErrorCode(),
                    PluginError.PARAM_ERROR.getName(), new JSONArray()));
            return;
        }
        // Only the exact text "1" turns security on. For example, "1" gives true, while "0",
        // "true" or "" give false.
        final boolean security = deviceStr.getSecurity().equalsIgnoreCase("1") ? true : false;
        final ArrayList<String> typeIds = deviceStr.getTypeIds();
        final int timeout;
        try {
            // Zero or negative numbers parse without error and reach the SDK builder as they are;
            // for example, "-5" becomes -5.
            timeout = Integer.parseInt(deviceStr.getTimeout());
        } catch (NumberFormatException e) {
            onResult(ResultUtil.createJsonResult(PluginError.PARAM_ERROR.getErrorCode(),
                    PluginError.PARAM_ERROR.getName(), new JSONArray()));
            e.printStackTrace();
            return;
        }
        // The trace node is built once, on the calling thread, before subscription. It records the
        // raw security string, not the derived boolean.
        final TraceNode node = getTraceNode(deviceStr.getSecurity(),
                routerInfo.getSsid(), typeIds, timeout);
        // Nothing in this block runs until the subscribe call at the end of the chain. Because of
        // subscribeOn, the bind request itself is issued from an io thread.
        Observable.create(new ObservableOnSubscribe<BindResultData>() {

            @Override
            public void subscribe(final ObservableEmitter<BindResultData> emitter) throws Exception {

                // Every value here is a final or effectively final local captured from execute, so
                // the builder sees the validated arguments.
                SmartLinkBindInfo smartLinkBindInfo = new SmartLinkBindInfo.Builder()
                        .csNode(node)
                        .routerInfo(routerInfo.getSsid(), routerInfo.getPassword())
                        .security(security)
                        .uplusIds(typeIds)
                        .timeout(timeout)
                        .build();

                // notifyProgress emits without completing, so the stream stays open for more
                // events. onSuccess and onFailure each emit one item and then complete the
                // emitter, after which RxJava drops further items.
                Binding.getSingleInstance().bindDeviceBySmartLink(smartLinkBindInfo,
                        new IBindResultCallback<uSDKDevice>() {
                            @Override
                            public void notifyProgress(BindProgress bindProgress, String deviceId, String
                                    typeId) {
                                UsdkPluginLog.logger().info("bindDeviceBySmartLink BindProgress {}",
                                        bindProgress);
                                // The SDK progress value is turned into the string sent to the
                                // caller under "bindEvent".
                                String bindEvent = BindProgressUtil.bindProgressTransform(bindProgress);
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("bindEvent", bindEvent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Empty error code and info, not a success. The final true flag
                                // marks a progress event, so the subscriber routes it to onChanged
                                // instead of onResult.
                                BindResultData data = new BindResultData(jsonObject, "", "", false, true);
                                emitter.onNext(data);
                            }

                            @Override
                            public void onSuccess(uSDKDevice device) {
                                JSONObject jsonObject = new JSONObject();
                                UsdkPluginLog.logger().info("bindDeviceBySmartLink onSuccess");
                                // A null device still counts as success; the result then carries
                                // an empty JSON object.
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
                                // The isSuccess flag is true and the callback flag false, so the
                                // subscriber answers with a SUCCESS result that carries the device
                                // fields.
                                BindResultData data = new BindResultData(jsonObject, "", "", true, false);
                                emitter.onNext(data);
                                emitter.onComplete();
                            }

                            @Override
                            public void onFailure(uSDKError error) {
                                UsdkPluginLog.logger().info("bindDeviceBySmartLink onFailure uSDKError {}",
                                        error);
                                String errorCode = PluginError.USDK_ERROR.getErrorCode();
                                String errorInfo = PluginError.USDK_ERROR.getName();
                                // When the SDK gives no error object, the plugin's generic
                                // USDK_ERROR code and name are used. Otherwise the numeric code is
                                // turned into text, so code -1 becomes "-1", and the SDK
                                // description is used.
                                if (error != null) {
                                    errorCode = String.valueOf(error.getCode());
                                    errorInfo = error.getDescription();
                                }

                                BindResultData data = new BindResultData(new JSONObject(), errorCode, errorInfo, false, false);
                                emitter.onNext(data);
                                emitter.onComplete();
                            }

                        });
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultData -> {
                    if (resultData != null) {
                        // Progress items become "onSmartLinkBind" change events through
                        // JsonHelper.getRetData. Every other item ends the call through onResult.
                        if (resultData.isCallback) {
                            onChanged(JsonHelper.getRetData("onSmartLinkBind", resultData.getData()));
                        } else {
                            if (resultData.isSuccess) {
                                onResult(ResultUtil.createJsonResult(PluginError.SUCCESS.getErrorCode(),
                                        PluginError.SUCCESS.getName(), resultData.getData()));
                            } else {
                                // A failure result carries the SDK code and text with an empty
                                // JSON object as data.
                                onResult(ResultUtil.createJsonResult(resultData.errorCode,
                                        resultData.errorInfo, new JSONObject()));
                            }

                        }
                    } else {
                        onResult(ResultUtil.createJsonResult(PluginError.USDK_ERROR.getErrorCode(),
                                PluginError.USDK_ERROR.getName(), new JSONObject()));
                    }
                }, e -> {
                    // Any exception thrown inside the Observable's subscribe block, for example by
                    // the builder or the SDK call, arrives here. It is answered as EXCEPTION with
                    // the exception's toString as the payload.
                    e.printStackTrace();
                    onResult(ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(),
                            PluginError.EXCEPTION.getName(), e.toString()));
                });

    }

    /**
     * Copies the bind arguments into a SmartLinkTraceParams and serializes it with Gson. TraceTool
     * then receives the security string, the fixed label "SmartLink" and that JSON text, and
     * returns the node passed to the bind builder.
     */
    private TraceNode getTraceNode(String security, String ssid, ArrayList<String> typeIds, int timeout) {
        SmartLinkTraceParams params = new SmartLinkTraceParams();
        params.setSecurity(security);
        params.setSsid(ssid);
        params.setTimeout(timeout);
        params.setUplusIdList(typeIds);
        return TraceTool.requestConfigBySmartLinkTrace(security, "SmartLink",
                new Gson().toJson(params));

    }

}
