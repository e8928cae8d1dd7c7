/*
 * Starts one new-direct-link bind through the SDK's Binding singleton and passes its outcome back
 * to the plugin caller. execute reads the bind options from the "directInfo" object, picks one of
 * three bind-info builders by the "type" string, and wraps the SDK call in an RxJava Observable.
 * The nested callback class turns each SDK event into a BindResultData. Progress items can be
 * emitted many times, while success or failure emits one final item and completes the stream. The
 * subscriber sends progress as "onNewDirectLinkBind" events through onChanged and the final item
 * through onResult, and any thrown error becomes an EXCEPTION result.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action;

import android.annotation.SuppressLint;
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
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.bind.Binding;
import com.galdarix.uhome.usdk.bind.IBindResultCallback;
import com.galdarix.uhome.usdk.bind.NewDirectLinkManualConfirmBindInfo;
import com.galdarix.uhome.usdk.bind.NewDirectLinkVerificationCodeBindInfo;
import com.galdarix.uhome.usdk.bind.NewDirectLinkWithoutVerificationBindInfo;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

@SuppressLint("CheckResult")
public class BindNewDirectLinkDevice extends UpPluginAction {

    public static final String ACTION = "bindNewDirectLinkDevice";
    public static final String NAME = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.BindNewDirectLinkDevice";
    /**
     * Event name that JsonHelper.getObjectData wraps around each progress payload before it is
     * passed to onChanged.
     */
    private final String EVENT_NAME = "onNewDirectLinkBind";

    public BindNewDirectLinkDevice(PluginPlatform pluginPlatform) {
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject arguments, Activity activity) {
        super.execute(action, arguments, activity);
        UsdkPluginLog.logger().info("bindNewDirectLinkDevice arguments {}", arguments);
        try {
            // All bind options are read from the nested "directInfo" object, not from the top
            // level of arguments.
            JSONObject directInfo = JsonHelper.optJsonObject(arguments, "directInfo");
            String deviceId = JsonHelper.optString(directInfo, "deviceId");
            String traceId = JsonHelper.optString(directInfo, "traceId");
            // Only the "code" branch uses verificationCode; the other two types ignore it.
            String verificationCode = JsonHelper.optString(directInfo, "verificationCode");
            int timeOut = JsonHelper.optInt(directInfo, "timeout");
            String type = JsonHelper.optString(directInfo, "type");
            // The device is looked up once by deviceId before the Observable is built, and
            // whichever builder the type selects receives that same instance.
            ConfigurableDevice configurableDevice = UpUsdkPluginManager.getInstance().getConfigurableDevice(deviceId);
            // No subscribeOn or observeOn is applied, so the subscribe body and the SDK call run
            // on the thread that calls execute. Each item reaches the consumer on whatever thread
            // the SDK invokes the callback from.
            Observable.create(new ObservableOnSubscribe<BindResultData>() {
                @Override
                public void subscribe(ObservableEmitter<BindResultData> emitter) throws Exception {
                    // Type matching ignores case, so "Code" and "CODE" both take the
                    // verification-code branch, and a null type matches none of the three.
                    if ("withoutVerification".equalsIgnoreCase(type)) {
                        NewDirectLinkWithoutVerificationBindInfo info = new NewDirectLinkWithoutVerificationBindInfo.Builder()
                                .setConfigurableDevice(configurableDevice).timeout(timeOut).build();
                        // The without-verification bind sets only the device and timeout and
                        // attaches no trace node.
                        Binding.getSingleInstance().bindNewDirectLinkDevice(info, new PluginBindResultCallback(emitter));
                    } else if ("code".equalsIgnoreCase(type)) {
                        // The code and key branches each create a trace node with its own label
                        // and pass it through csNode, so the two bind flows are traced apart.
                        TraceNode traceNode = TraceTool.requestConfigByNewDirectLinkCodeTrace("NewDirectLink@code");
                        NewDirectLinkVerificationCodeBindInfo info = new NewDirectLinkVerificationCodeBindInfo.Builder().setConfigurableDevice(configurableDevice)
                                .setVerificationCode(verificationCode).csNode(traceNode).timeout(timeOut).build();
                        Binding.getSingleInstance().bindNewDirectLinkDevice(info, new PluginBindResultCallback(emitter));
                    } else if ("key".equalsIgnoreCase(type)) {
                        TraceNode traceNode = TraceTool.requestConfigByNewDirectLinkKeyTrace("NewDirectLink@key");
                        NewDirectLinkManualConfirmBindInfo info = new NewDirectLinkManualConfirmBindInfo.Builder().setConfigurableDevice(configurableDevice)
                                .csNode(traceNode).timeout(timeOut).build();
                        Binding.getSingleInstance().bindNewDirectLinkDevice(info, new PluginBindResultCallback(emitter));
                    } else {
                        // Any other type ends the stream with an error, which the throwable
                        // consumer below reports as an EXCEPTION result. For type "pin" the result
                        // text is the exception's toString, "java.lang.IllegalArgumentException:
                        // unsupported bind type: pin".
                        emitter.onError(new IllegalArgumentException("unsupported bind type: " + type));
                    }
                }
            }).subscribe(new Consumer<BindResultData>() {
                @Override
                public void accept(BindResultData bindResultData) throws Exception {
                    if (bindResultData != null) {
                        // isCallback is checked before isSuccess, so progress items always go to
                        // onChanged and never end the call; only the final success or failure item
                        // reaches onResult.
                        if (bindResultData.isCallback) {
                            BindNewDirectLinkDevice.this.onChanged(JsonHelper.getObjectData(EVENT_NAME, bindResultData.getData()));
                        } else if (bindResultData.isSuccess) {
                            BindNewDirectLinkDevice.this.onResult(ResultUtil.createJsonResult(PluginError.SUCCESS.getErrorCode(),
                                    PluginError.SUCCESS.getName(), bindResultData.getData()));
                        } else {
                            // A failure passes the SDK's code and description straight through,
                            // with an empty JSON object as data.
                            BindNewDirectLinkDevice.this.onResult(ResultUtil.createJsonResult(bindResultData.errorCode,
                                    bindResultData.errorInfo, new JSONObject()));
                        }
                    } else {
                        // A null item is reported as the generic USDK_ERROR code and name.
                        BindNewDirectLinkDevice.this.onResult(ResultUtil.createJsonResult(PluginError.USDK_ERROR.getErrorCode(),
                                PluginError.USDK_ERROR.getName(), new JSONObject()));
                    }
                }
            }, throwable -> {
                // This consumer gets errors raised inside subscribe, such as the unsupported type
                // or an exception from a builder or the SDK call. It also gets exceptions thrown
                // by the item consumer above. In each case the throwable's text is returned as the
                // result data.
                throwable.printStackTrace();
                onResult(ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(),
                        PluginError.EXCEPTION.getName(), throwable.toString()));
            });

        } catch (Exception e) {
            // This catch covers failures while reading the arguments, looking up the device or
            // building the Observable, and it returns the exception text as the result data.
            e.printStackTrace();
            onResult(ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(),
                    PluginError.EXCEPTION.getName(), e.toString()));
        }
    }

    /**
     * Returns true, which matches execute: it can send several onChanged progress events before
     * its single onResult.
     */
    @Override
    public boolean isListener() {
        return true;
    }

    /**
     * Adapts the SDK's bind callback to the Rx emitter. One instance is created per bind call and
     * keeps that call's emitter.
     */
    private class PluginBindResultCallback implements IBindResultCallback<uSDKDevice> {

        ObservableEmitter<BindResultData> emitter;

        public PluginBindResultCallback(ObservableEmitter<BindResultData> emitter) {
            this.emitter = emitter;
        }

        @Override
        public void notifyProgress(BindProgress bindProgress, String deviceId, String typeId) {
            UsdkPluginLog.logger().info("bindNewDirectLinkDevice BindProgress {}", bindProgress);
            // The SDK progress value is turned into a string by BindProgressUtil and sent as
            // {"bindEvent": ...}. If the put fails, the error is only printed and the item is
            // still emitted.
            String bindEvent = BindProgressUtil.bindProgressTransform(bindProgress);
            JSONObject data = new JSONObject();
            try {
                data.put("bindEvent", bindEvent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The flag pair (false, true) marks this item as progress rather than a final result.
            BindResultData bindResultData = new BindResultData(data, "", "", false, true);
            // The stream is not completed here, so several progress items can come before the
            // final one.
            emitter.onNext(bindResultData);
        }

        @Override
        public void onSuccess(uSDKDevice usdkDevice) {
            UsdkPluginLog.logger().info("bindNewDirectLinkDevice device {}", usdkDevice);
            JSONObject data = new JSONObject();
            // A null device still gives a success item, with an empty JSON object as data.
            if (usdkDevice != null) {
                String deviceId = usdkDevice.getDeviceId();
                // The device's uplus id is reported under the key "typeId".
                String typeId = usdkDevice.getUplusId();
                String deviceName = usdkDevice.getDeviceName();
                try {
                    data.put("deviceId", deviceId);
                    data.put("typeId", typeId);
                    data.put("deviceName", deviceName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            UsdkPluginLog.logger().info("bindNewDirectLinkDevice data {}", data);
            BindResultData bindResultData = new BindResultData(data, "", "", true, false);
            emitter.onNext(bindResultData);
            // Completing after the final item ends the stream, so the emitter drops any later
            // progress call from the SDK.
            emitter.onComplete();
        }

        @Override
        public void onFailure(uSDKError usdkError) {
            UsdkPluginLog.logger().info("BindNewDirectLinkDevice uSDKError {}", usdkError);
            // Falls back to the plugin's USDK_ERROR code and name when the SDK passes no error
            // object. Otherwise the integer SDK code becomes text, so a code of 12 is sent as
            // "12".
            String errorCode = PluginError.USDK_ERROR.getErrorCode();
            String errorInfo = PluginError.USDK_ERROR.getName();
            if (usdkError != null) {
                errorCode = String.valueOf(usdkError.getCode());
                errorInfo = usdkError.getDescription();
            }
            emitter.onNext(new BindResultData(new JSONObject(), errorCode, errorInfo, false, false));
            emitter.onComplete();
        }
    }
}
