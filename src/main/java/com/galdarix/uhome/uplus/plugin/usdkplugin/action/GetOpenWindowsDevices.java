/*
 * Asks the uSDK Binding singleton for open-window devices that match a module ID and timeout, and
 * answers with a JSON array describing them. execute builds a CellularDeviceBindInfo on an io
 * thread. The SDK callback wraps either the device list or the SDK error in a BindResultData and
 * emits it once. The main-thread subscriber turns that object into the onResult reply: SUCCESS
 * with the array, the SDK's own code and description on failure, or USDK_ERROR if the object is
 * null. A non-null list is also handed to UpUsdkPluginManager.setOpenWindowDeviceBindInfos before
 * it is converted.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action;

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
import com.galdarix.uhome.usdk.bind.CellularDeviceBindInfo;
import com.galdarix.uhome.usdk.bind.OpenWindowDeviceBindInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetOpenWindowsDevices extends UpPluginAction {

    public static String NAME = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.GetOpenWindowsDevices";
    public static String ACTION = "getOpenWindowsDevices";

    public GetOpenWindowsDevices(PluginPlatform platform) {
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject args, Activity activity) {
        super.execute(action, args, activity);
        try {
            UsdkPluginLog.logger().info("getOpenWindowsDevices arguments{}", args);
            // Both values are read before the Observable is built, so they can be final and
            // captured by the anonymous classes. An exception thrown while reading them or
            // assembling the chain goes to the outer catch and is answered with EXCEPTION and the
            // exception text.
            final String moduleID = JsonHelper.optString(args, "moduleID");
            final int timeout = JsonHelper.optInt(args, "timeout");
            Observable.create(new ObservableOnSubscribe<BindResultData>() {
                @Override
                public void subscribe(final ObservableEmitter<BindResultData> emitter) throws Exception {
                    // The cast restores the CellularDeviceBindInfo.Builder type after the chained
                    // setters, so build yields a CellularDeviceBindInfo.
                    CellularDeviceBindInfo cellularDeviceBindInfo = ((CellularDeviceBindInfo.Builder) new CellularDeviceBindInfo.Builder()
                            .moduleID(moduleID).timeout(timeout)).build();

                    // Each callback branch emits exactly one BindResultData and then completes, so
                    // the subscriber replies once per call.
                    Binding.getSingleInstance().getOpenWindowDevices(cellularDeviceBindInfo, new ICallback<List<OpenWindowDeviceBindInfo>>() {
                        @Override
                        public void onSuccess(List<OpenWindowDeviceBindInfo> list) {
                            UsdkPluginLog.logger().info("getOpenWindowsDevices onSuccess  device{}", list);
                            JSONArray jsonArray = new JSONArray();
                            // A null list skips both caching and conversion and falls through to a
                            // success reply with an empty array.
                            if (list != null) {
                                UpUsdkPluginManager.getInstance().setOpenWindowDeviceBindInfos(list);

                                String deviceId;
                                String typeId;
                                String moduleType;
                                // This per-device timeout shadows the request timeout captured
                                // above, so the value written to JSON comes from each bind info.
                                int timeout;
                                for (OpenWindowDeviceBindInfo bindInfo : list) {
                                    JSONObject jsonObject = new JSONObject();
                                    // Null entries are skipped, so the array can be shorter than
                                    // the list. For example, a list of three with one null gives
                                    // two objects.
                                    if (bindInfo == null) continue;

                                    deviceId = bindInfo.getDeviceId();
                                    typeId = bindInfo.getTypeId();
                                    timeout = bindInfo.getTimeout();
                                    moduleType = bindInfo.getModuleType();

                                    // If a put fails, the exception is printed and the object is
                                    // still added, possibly without its later fields.
                                    try {
                                        jsonObject.put("deviceId", deviceId);
                                        jsonObject.put("typeId", typeId);
                                        jsonObject.put("timeout", timeout);
                                        jsonObject.put("moduleType", moduleType);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    jsonArray.put(jsonObject);
                                    UsdkPluginLog.logger().info("getOpenWindowsDevices data {}", jsonObject);
                                }
                            }
                            // The subscriber reads isSuccess and getExtraData from this object, so
                            // the device array reaches it as extra data.
                            BindResultData resultData = new BindResultData(null, "", "", true, false);
                            resultData.setExtraData(jsonArray);
                            emitter.onNext(resultData);
                            emitter.onComplete();
                        }

                        @Override
                        public void onFailure(uSDKError error) {
                            UsdkPluginLog.logger().info("getOpenWindowsDevices uSDKError {}", error);
                            // These defaults apply only when the SDK passes a null error.
                            // Otherwise the SDK's numeric code is sent as its decimal string.
                            String errorCode = PluginError.USDK_ERROR.getErrorCode();
                            String errorInfo = PluginError.USDK_ERROR.getName();
                            if (error != null) {
                                errorCode = String.valueOf(error.getCode());
                                errorInfo = error.getDescription();
                            }
                            BindResultData resultData = new BindResultData(new JSONObject(), errorCode, errorInfo, false, false);
                            emitter.onNext(resultData);
                            emitter.onComplete();
                        }
                    });
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BindResultData>() {
                        @Override
                        public void accept(BindResultData resultData) throws Exception {
                            // The reply is chosen by isSuccess. Success returns the stored array
                            // with SUCCESS; failure returns the SDK code and description with an
                            // empty object.
                            if (resultData != null) {
                                if (resultData.isSuccess) {
                                    onResult(
                                    ResultUtil.createJsonResult(
                                    PluginError.SUCCESS.getErrorCode(),
                                    PluginError.SUCCESS.getName(),
                                    resultData.getExtraData()
                                    ));
                                } else {
                                    onResult(
                                    ResultUtil.createJsonResult(
                                    resultData.errorCode, resultData.errorInfo, new JSONObject()));
                                }
                            } else {
                                onResult(
                                    ResultUtil.createJsonResult(
                                    PluginError.USDK_ERROR.getErrorCode(),
                                    PluginError.USDK_ERROR.getName(), new JSONObject()));
                            }
                        }
                    }, throwable -> {
                        throwable.printStackTrace();
                        onResult(
                                ResultUtil.createJsonResult(
                                        PluginError.EXCEPTION.getErrorCode(), PluginError.EXCEPTION.getName(), throwable.toString())
                        );
                    });
        } catch (Exception e) {
            e.printStackTrace();
            onResult(
                    ResultUtil.createJsonResult(
                            PluginError.EXCEPTION.getErrorCode(), PluginError.EXCEPTION.getName(), e.toString())
            );
        }
    }
}
