/*
 * Runs a camera-scan Wi-Fi bind. It reads typeId, productCode, ssid, password and timeout, opens a
 * trace node, builds a CameraQRCodeBindInfo and starts Binding inside an RxJava Observable. The
 * SDK callback pushes BindResultData items through one emitter: each QR image goes out as an
 * intermediate item, and a success or failure item completes the stream. On the main thread, the
 * subscriber sends intermediate items to onChanged under onWifiQRCodeChange and sends the final
 * item to onResult. Argument errors and stream errors both end in an EXCEPTION result.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.UpUsdkPluginManager;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.bind.BindResultData;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.bind.CameraBindTraceParam;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.JsonHelper;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.PluginError;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.TraceTool;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.Binding;
import com.galdarix.uhome.usdk.bind.CameraQRCodeBindInfo;
import com.galdarix.uhome.usdk.bind.IBindByCameraScanQRCodeCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plugin action that streams QR images and then delivers a final result. Apart from the platform,
 * all state lives in locals captured by the callbacks.
 */
public class BindByScanWifiQRCode  extends UpPluginAction {

    /**
     * Fully qualified class name as a string constant. It is separate from the ACTION key that
     * getAction returns.
     */
    public static final String NAME = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.BindByScanWifiQRCode";

    /**
     * Platform given at construction. It is only checked to decide whether the camera SDK must be
     * initialised before binding.
     */
    private PluginPlatform platform;

    /**
     * Event name under which each QR image is wrapped by JsonHelper.getObjectData and passed to
     * onChanged.
     */
    private final String EVENT_NAME = "onWifiQRCodeChange";

    public BindByScanWifiQRCode(PluginPlatform platform) {
        this.platform = platform;
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    public static final String ACTION = "bindDeviceByCameraScanQRCode";

    @Override
    public void execute(String action, JSONObject arguments, final Activity context) {
        super.execute(action, arguments, context);
        try {
            // Logs a copy with the password removed, so the password never reaches the log while
            // arguments still holds it for the bind info below.
            JSONObject loggedArguments = new JSONObject(arguments.toString());
            loggedArguments.remove("password");
            UsdkPluginLog.logger().info("BindByScanWifiQRCode arguments {}", loggedArguments);
            // getString and getInt throw JSONException when a key is missing or has the wrong
            // type, and the outer catch turns that into an EXCEPTION result before any bind
            // starts.
            String typeId = arguments.getString("typeId");
            String productCode = arguments.getString("productCode");
            String ssid = arguments.getString("ssid");
            String password = arguments.getString("password");
            // traceId is required, although its value is not used
            arguments.getString("traceId");
            int timeout = arguments.getInt("timeout");
            // The trace node is opened before binding and is closed by
            // responseConfigByDevScanTrace in both the success and the failure callback.
            TraceNode node = getTraceNode(productCode, ssid, typeId, timeout);
            // On the Nebula platform the camera SDK is initialised with the application context,
            // rather than the Activity, before Binding is used.
            if (PluginPlatform.Nebula == this.platform) {
                UpUsdkPluginManager.getInstance().initCameraSDK(context.getApplicationContext());
            }
            final CameraQRCodeBindInfo bindInfo = new CameraQRCodeBindInfo.Builder()
                    .ssid(ssid)
                    .password(password)
                    .uplusID(typeId)
                    .timeout(timeout)
                    .productCode(productCode)
                    .build();
            // subscribeOn makes subscribe, and so the bind call, start on an IO thread. observeOn
            // hands each emitted item to the main thread, so onChanged and onResult run there.
            Observable.create(new ObservableOnSubscribe<BindResultData>() {
                @Override
                public void subscribe(final ObservableEmitter<BindResultData> emitter) throws Exception {
                    Binding.getSingleInstance().bindDeviceByCameraScanQRCode(bindInfo, new IBindByCameraScanQRCodeCallback() {
                        @Override
                        public void onQRCodeImageCallback(Bitmap bitmap) {
                            // Each QR image is encoded as a PNG data URI and emitted without
                            // completing the stream, so several images may arrive before the final
                            // result. Only the Gson JsonObject, set as extra data, reaches
                            // onChanged.
                            JSONObject jsonBitmap = new JSONObject();
                            String qrcodeStr = "";
                            JsonObject bitmapInfo = new JsonObject();
                            try {
                                qrcodeStr = bitmapToBase64(bitmap);
                                jsonBitmap.put("qrcodeStr", qrcodeStr);
                                bitmapInfo.addProperty("qrcodeStr", qrcodeStr);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The final flag is true only here, and the subscriber reads it as
                            // isCallback to route the item to onChanged instead of onResult.
                            BindResultData data = new BindResultData(jsonBitmap, "", "", false, true);
                            data.setExtraData(bitmapInfo);
                            emitter.onNext(data);
                        }

                        @Override
                        public void onSuccess(uSDKDevice usdkDevice) {
                            // A null device still counts as success, with an empty data object and
                            // an empty device id in the trace.
                            UsdkPluginLog.logger().info("BindByScanWifiQRCode device {}", usdkDevice);
                            JSONObject data = new JSONObject();
                            String deviceId = "";
                            if (usdkDevice != null) {
                                deviceId = usdkDevice.getDeviceId();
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
                            // The trace is closed with code 00000 and the bound device id.
                            TraceTool.responseConfigByDevScanTrace(node, deviceId, "00000");
                            UsdkPluginLog.logger().info("BindByScanWifiQRCode data {}", data);
                            BindResultData result = new BindResultData(data, "", "", true, false);
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onFailure(uSDKError error) {
                            UsdkPluginLog.logger().info("BindByScanWifiQRCode uSDKError {}", error);
                            // The USDK_ERROR code and name are defaults for when the SDK passes no
                            // error object. Otherwise the error's numeric code becomes a string
                            // and its description becomes the text.
                            String errorCode = PluginError.USDK_ERROR.getErrorCode();
                            String errorInfo = PluginError.USDK_ERROR.getName();
                            String deviceId = "";
                            if (error != null) {
                                errorCode = String.valueOf(error.getCode());
                                errorInfo = error.getDescription();
                                deviceId = error.getExtended("DEVICE_ID");
                            }
                            // The extra data is a one-element array whose entry carries the device
                            // id read from the error's DEVICE_ID extension. The subscriber returns
                            // it as the failure payload.
                            JSONArray jsArray = new JSONArray();
                            try {
                                JSONObject deviceInfo = new JSONObject();
                                deviceInfo.put("retInfo", "deviceId");
                                deviceInfo.put("retCode", deviceId);
                                jsArray.put(deviceInfo);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // On failure the trace records no device id, only the error code, with
                            // null replaced by an empty string.
                            TraceTool.responseConfigByDevScanTrace(node, "", errorCode == null ? "" : errorCode);
                            BindResultData result = new BindResultData(new JSONObject(), errorCode, errorInfo, false, false);
                            result.setExtraData(jsArray);
                            emitter.onNext(result);
                            emitter.onComplete();
                        }
                    });
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(data -> {
                // isCallback is checked first so that image items never end the call. Success
                // returns the device info from getData, and failure returns the error code, its
                // text and the device array.
                if (data != null) {
                    if (data.isCallback) {//为回调的情况
                        this.onChanged(JsonHelper.getObjectData(EVENT_NAME, data.getExtraData()));
                    } else if (data.isSuccess) {
                        this.onResult(ResultUtil.createJsonResult(PluginError.SUCCESS.getErrorCode(), PluginError.SUCCESS.getName(),
                                data.getData())); //绑定成功时，返回设备信息
                    } else {
                        this.onResult(ResultUtil.createJsonResult(data.errorCode, data.errorInfo, data.getExtraData()));//绑定失败
                    }
                } else {
                    // A null item falls back to a generic USDK_ERROR result with an empty object.
                    this.onResult(
                            ResultUtil.createJsonResult(PluginError.USDK_ERROR.getErrorCode(), PluginError.USDK_ERROR.getName(), new JSONObject()));
                }

            }, throwable -> {
                // Errors raised inside the stream, such as an exception thrown in subscribe, end
                // the call with EXCEPTION and the throwable's text.
                throwable.printStackTrace();
                this
                        .onResult(ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(), PluginError.EXCEPTION.getName(), throwable.toString()));
            });
        } catch (Exception e) {
            // Catches argument and setup failures that happen before the Observable is subscribed.
            e.printStackTrace();
            this.onResult(ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(), PluginError.EXCEPTION.getName(), e.toString()));
        }
    }

    /**
     * Returns null for a null bitmap, or if compression throws IOException. Otherwise it returns a
     * data:image/png;base64 string with no line breaks. PNG is lossless, so the quality value 100
     * has no effect.
     */
    private String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
                result = "data:image/png;base64," + result;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Serialises the product number, ssid, timeout and uplusId with Gson, leaving out the
     * password, and opens the bind trace from that JSON.
     */
    private TraceNode getTraceNode(String prodNo, String ssid, String uplusId, int timeout) {
        CameraBindTraceParam param = new CameraBindTraceParam();
        param.setProdNo(prodNo);
        param.setSsid(ssid);
        param.setTimeout(timeout);
        param.setUplusId(uplusId);
        String bindDeviceByCameraScanQRCodeParams = new Gson().toJson(param);
        return TraceTool.requestConfigByDevScanTrace(bindDeviceByCameraScanQRCodeParams);

    }

    /**
     * Reports this action as a listener, which matches its use of onChanged for image events ahead
     * of the final onResult.
     */
    @Override
    public boolean isListener() {
        return true;
    }
}
