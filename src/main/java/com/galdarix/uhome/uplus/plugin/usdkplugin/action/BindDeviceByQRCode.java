/*
 * Binds a device from a scanned QR code. execute checks the arguments and opens a QR-code trace
 * node. It then builds a QRCodeBindInfo carrying that node, the code and the timeout, and calls
 * Binding.bindDeviceByQRCode inside an RxJava Observable. The SDK callback closes the trace and
 * emits one BindResultData before completing, and the subscriber on the main thread turns it into
 * a single onResult. There are no intermediate events, and a failure returns an empty object as
 * its data.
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
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.Binding;
import com.galdarix.uhome.usdk.bind.QRCodeBindInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindDeviceByQRCode extends UpPluginAction {

    public static final String NAME = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.BindDeviceByQRCode";
    public static final String ACTION = "bindDeviceByQRCode";

    public BindDeviceByQRCode(PluginPlatform platform) {
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject arguments, Activity context) {
        super.execute(action, arguments, context);
        try {
            UsdkPluginLog.logger().info("BindDeviceByQRCode arguments {}", arguments);
            // A null arguments object returns PARAM_ERROR with an empty object. A missing or
            // mistyped key is caught below as EXCEPTION instead.
            if (arguments == null) {
                this.onResult(ResultUtil.createJsonResult(PluginError.PARAM_ERROR.getErrorCode(), PluginError.PARAM_ERROR.getName(), new JSONObject()));
                return;
            }
            // code and timeout must be present, because getString and getInt throw JSONException
            // otherwise. For example, {"code":"x"} with no timeout ends in EXCEPTION before any
            // trace is opened.
            String code = arguments.getString("code");
            // traceId is required, although its value is not used
            arguments.getString("traceId");
            int timeout = arguments.getInt("timeout");

            // The trace opens under the label Scancode with the full argument JSON. The same node
            // goes into the bind info through csNode and is closed in the callbacks.
            TraceNode node = TraceTool.requestConfigByQRCodeTrace("Scancode",arguments.toString());

            final QRCodeBindInfo info = new QRCodeBindInfo.Builder()
                    .csNode(node)
                    .code(code)
                    .timeout(timeout)
                    .build();
            // Subscription starts on an IO thread, and the emitted item is observed on the main
            // thread, so onResult is called there.
            Observable.create(new ObservableOnSubscribe<BindResultData>() {
                @Override
                public void subscribe(final ObservableEmitter<BindResultData> emitter) throws Exception {
                    Binding.getSingleInstance().bindDeviceByQRCode(info,new ICallback<uSDKDevice>() {
                        @Override
                        public void onSuccess(uSDKDevice usdkDevice) {
                            // A null device still counts as success, with an empty data object and
                            // an empty dId in the trace.
                            UsdkPluginLog.logger().info("BindByQrCodeAuth onSuccess  device{}", usdkDevice);
                            JSONObject data = new JSONObject();
                            if (usdkDevice != null) {
                                String deviceId = usdkDevice.getDeviceId();
                                String uplusID = usdkDevice.getUplusId();
                                String displayName = usdkDevice.getDeviceName();
                                try {
                                    data.put("deviceId", deviceId);
                                    data.put("typeId", uplusID);
                                    data.put("deviceName", displayName);

                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The success trace parameters are code 00000 and dId, the bound
                            // device id.
                            Map<String,String> params = new HashMap<>();
                            params.put("code","00000");
                            params.put("dId",usdkDevice != null ? usdkDevice.getDeviceId() : "");
                            TraceTool.responseConfigByQRCodeTrace(node,params);
                            UsdkPluginLog.logger().info("BindByQrCodeAuth data {}", data);
                            BindResultData result = new BindResultData(data, "", "", true, false);
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onFailure(uSDKError error) {
                            UsdkPluginLog.logger().info("BindByQrCodeAuth uSDKError {}", error);
                            // The USDK_ERROR code and name are defaults for when the SDK passes no
                            // error. Otherwise the error's numeric code is turned into a string
                            // and its description becomes the message.
                            String resCode = PluginError.USDK_ERROR.getErrorCode();
                            String resMessage = PluginError.USDK_ERROR.getName();
                            if (error != null) {
                                resCode = String.valueOf(error.getCode());
                                resMessage = error.getDescription();
                            }
                            // The failure trace records only the code, with no dId.
                            Map<String,String> params = new HashMap<>();
                            params.put("code",resCode);
                            TraceTool.responseConfigByQRCodeTrace(node,params);
                            // The error code and text travel in the item, while its data stays an
                            // empty object.
                            BindResultData result = new BindResultData(new JSONObject(), resCode, resMessage, false, false);
                            emitter.onNext(result);
                            emitter.onComplete();
                        }
                    });
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(data -> {
                // Success returns the device info object from data.data. Failure returns the SDK
                // code and description with a fresh empty object.
                if (data != null) {
                    if (data.isSuccess) {
                        this.onResult(ResultUtil.createJsonResult(PluginError.SUCCESS.getErrorCode(), PluginError.SUCCESS.getName(),
                                data.data)); //绑定成功时，返回data结构，为一个组合参数
                    } else {
                        this
                                .onResult(ResultUtil.createJsonResult(data.errorCode, data.errorInfo, new JSONObject()));//绑定失败
                    }
                } else {
                    // A null item falls back to a generic USDK_ERROR result with an empty object.
                    this.onResult(
                            ResultUtil.createJsonResult(PluginError.USDK_ERROR.getErrorCode(), PluginError.USDK_ERROR.getName(), new JSONObject()));
                }

            }, throwable -> {
                // Errors raised inside the stream end the call with EXCEPTION and the throwable's
                // text.
                this
                        .onResult(ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(), PluginError.EXCEPTION.getName(), throwable.toString()));
            });
        } catch (Exception e) {
            // Catches JSONException from reading the arguments and any setup error thrown before
            // the Observable is subscribed.
            e.printStackTrace();
            this.onResult(ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(), PluginError.EXCEPTION.getName(), e.toString()));
        }
    }
}
