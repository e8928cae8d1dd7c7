/*
 * Completes a QR-code authorization through the Binding singleton and, when the SDK returns a
 * device, reports that device as bound. The required code and timeout arguments are read strictly,
 * so a missing or malformed value ends in an EXCEPTION reply before anything starts. A trace node
 * is opened before the call, and exactly one callback closes it: with "00000" and an auth result
 * on success, or with the error code on failure. The callback result is wrapped in an Observable
 * that runs on the io scheduler and is observed on the main thread. The subscriber turns the
 * single emitted item into one onResult reply.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action;

import android.app.Activity;

import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.bind.BindResultData;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.PluginError;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.TraceTool;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginUtils;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.Binding;
import com.galdarix.uhome.usdk.bind.QRCodeAuthInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码扫描授权
 *
 * @field code
 * @field timeout
 */
public class BindByQrCodeAuth extends UpPluginAction {
    public static final String NAME = BindByQrCodeAuth.class.getName();
    public static final String ACTION = "bindDeviceByQRAuth";

    public BindByQrCodeAuth(PluginPlatform pluginPlatform) {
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
            UsdkPluginLog.logger().info("BindByQrCodeAuth arguments {}", arguments);
            // getString and getInt throw JSONException for a missing or unconvertible value; the
            // outer catch turns that into an EXCEPTION reply carrying the exception text.
            final String code = arguments.getString("code");
            final int timeout = arguments.getInt("timeout");

            QRCodeAuthInfo qrCodeAuthInfo = new QRCodeAuthInfo.Builder()
                    .code(code).timeout(timeout)
                    .build();

            // One trace node is opened per call and shared by both callbacks, each of which closes
            // it once.
            final TraceNode node = TraceTool.requestAuthorizeTrace("QrOauth");

            Observable.create(new ObservableOnSubscribe<BindResultData>() {
                @Override
                public void subscribe(ObservableEmitter<BindResultData> emitter) throws Exception {
                    Binding.getSingleInstance().bindDeviceByQRAuth(qrCodeAuthInfo, new ICallback<uSDKDevice>() {

                        @Override
                        public void onSuccess( uSDKDevice device) {
                            UsdkPluginLog.logger().info("BindByQrCodeAuth onSuccess  device{}", device);
                            JSONObject data = new JSONObject();
                            // With a null device, the trace records "login" with an empty device
                            // id and the reply data stays empty; a non-null device upgrades the
                            // result to "login&bind" and fills in its fields.
                            String dId = "";
                            String authResult = "login";
                            if (device != null)
                                authResult = "login&bind";
                            if (device != null) {
                                dId = device.getDeviceId();
                                String typeId = device.getUplusId();
                                String name = device.getDeviceName();
                                // bigType and midType are parsed from typeId by UsdkPluginUtils
                                // and sent to the caller as decimal strings.
                                int bigType = UsdkPluginUtils.parseMainTypeCodeFromTypeId(typeId);
                                int midType = UsdkPluginUtils.parseMiddleTypeCodeFromTypeId(typeId);
                                try {
                                    data.put("deviceId", dId);
                                    data.put("typeId", typeId);
                                    data.put("deviceName", name);
                                    data.put("bigType", String.valueOf(bigType));
                                    data.put("midType", String.valueOf(midType));
                                } catch (Exception e) {
                                    // A failed put leaves data partly filled, but the success
                                    // reply is still emitted.
                                    e.printStackTrace();
                                }

                            }


                            TraceTool.responseAuthorizeTrace(node, "00000", authResult, dId);
                            UsdkPluginLog.logger().info("BindByQrCodeAuth data {}", data);
                            // This is marked as a final success and not a progress item, and the
                            // stream completes after it.
                            emitter.onNext(new BindResultData(data, "", "", true, false));
                            emitter.onComplete();
                        }

                        @Override
                        public void onFailure(uSDKError uSDKError) {
                            UsdkPluginLog.logger().info("BindByQrCodeAuth uSDKError {}", uSDKError);
                            // These are the defaults when the SDK error is null; otherwise its
                            // numeric code becomes a string, for example 7 becomes "7", and its
                            // description becomes the message.
                            String errCode = PluginError.USDK_ERROR.getErrorCode();
                            String errMsg = PluginError.USDK_ERROR.getName();


                            if (uSDKError != null) {
                                errCode = String.valueOf(uSDKError.getCode());
                                errMsg = uSDKError.getDescription();
                            }
                            // The failure trace carries the error code with an empty auth result
                            // and an empty device id.
                            TraceTool.responseAuthorizeTrace(node, errCode, "", "");

                            emitter.onNext(new BindResultData(new JSONObject(), errCode, errMsg, false, false));
                            emitter.onComplete();
                        }
                    });
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(data -> {
                        if (data != null) {
                            if (data.isSuccess) {
                                onResult(ResultUtil.createJsonResult(PluginError.SUCCESS.getErrorCode(), PluginError.SUCCESS.getName(), data.data));
                            } else {
                                onResult(ResultUtil.createJsonResult(data.errorCode, data.errorInfo, new JSONObject()));
                            }
                        } else {
                            onResult(ResultUtil.createJsonResult(PluginError.USDK_ERROR.getErrorCode(), PluginError.USDK_ERROR.getName(), new JSONObject()));
                        }
                    }, throwable -> {
                        // Unlike the other replies, this one passes the throwable's text as its
                        // data instead of an empty object.
                        onResult(ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(), PluginError.EXCEPTION.getName(), throwable.toString()));
                    });
        } catch (JSONException e) {
            // Only JSONException is caught here, so any other exception thrown while building the
            // info or subscribing propagates out of execute.
            onResult(ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(), PluginError.EXCEPTION.getName(), e.toString()));
        }
    }


}
