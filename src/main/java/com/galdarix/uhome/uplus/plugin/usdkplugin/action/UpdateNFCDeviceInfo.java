/*
 * Pushes updated NFC tag details for a device through NFCUtil and reports the outcome once through
 * onResult. execute reads six string arguments and packs them into an NFCInfo. It then wraps the
 * callback-style NFCUtil.updateNFCDeviceInfo in an RxJava Observable that emits one BindResultData
 * per callback and completes. The update starts on an io thread and the result is handled on the
 * Android main thread, where success, SDK failure, a null item or a stream error each map to a
 * JSON result. No device lookup happens here; the device id only travels inside the NFCInfo.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action;

import android.app.Activity;

import com.galdarix.uhome.nfc.service.NFCUtil;
import com.galdarix.uhome.nfc.service.entity.NFCInfo;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.bind.BindResultData;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.JsonHelper;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.PluginError;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class UpdateNFCDeviceInfo extends UpPluginAction {

    /**
     * Action name callers use to reach this class; getAction returns it.
     */
    public static final String ACTION = "updateNFCDeviceInfo";
    public static final String NAME = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.UpdateNFCDeviceInfo";

    public UpdateNFCDeviceInfo(PluginPlatform pluginPlatform) {
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String serviceName, JSONObject args, Activity activity) {
        super.execute(serviceName, args, activity);
        try {
            String deviceId = JsonHelper.optString(args, "deviceId");
            String productCode = JsonHelper.optString(args, "productCode");
            String mac = JsonHelper.optString(args, "mac");
            String hwProductId = JsonHelper.optString(args, "hwProductId");
            String serialNumber = JsonHelper.optString(args, "serialNumber");
            String custom = JsonHelper.optString(args, "custom");
            // NFCInfo.of takes serial number, MAC, product code, hardware product id and custom in
            // that order, which differs from the order they are read above. Any change must follow
            // the factory's parameter order. The device id is not a factory argument and is set
            // separately on the next line.
            final NFCInfo nfcInfo = NFCInfo.of(serialNumber, mac, productCode, hwProductId, custom);
            nfcInfo.setDeviceID(deviceId);

            // subscribeOn(io) starts the NFCUtil call on a background thread, and
            // observeOn(mainThread) brings the single emitted result back to the main thread
            // before onResult runs.
            Observable.create(new ObservableOnSubscribe<BindResultData>() {
                @Override
                public void subscribe(final ObservableEmitter<BindResultData> emitter) throws Exception {
                    NFCUtil.updateNFCDeviceInfo(nfcInfo, new ICallback<Void>() {
                        @Override
                        public void onSuccess(Void data) {//操作类型，无返回值
                            UsdkPluginLog.logger().info("UpdateNFCDeviceInfo onSuccess");
                            // The update returns nothing, so success carries an empty JSONObject
                            // and blank error strings. onComplete right after onNext ends the
                            // stream after this single value.
                            final BindResultData bindResultData = new BindResultData(new JSONObject(),
                                    "",
                                    "",
                                    true,
                                    false);
                            emitter.onNext(bindResultData);
                            emitter.onComplete();
                        }

                        @Override
                        public void onFailure(uSDKError error) {
                            UsdkPluginLog.logger().info("UpdateNFCDeviceInfo onFailure {}", error);
                            // The USDK_ERROR code and name cover a failure reported with a null
                            // error. Otherwise the SDK code becomes its decimal string and its
                            // description becomes the message.
                            String errCode = PluginError.USDK_ERROR.getErrorCode();
                            String errMsg = PluginError.USDK_ERROR.getName();
                            if (error != null) {
                                errCode = String.valueOf(error.getCode());
                                errMsg = error.getDescription();
                            }
                            final BindResultData bindResultData = new BindResultData(new JSONObject(),
                                    errCode,
                                    errMsg,
                                    false,
                                    false);
                            emitter.onNext(bindResultData);
                            emitter.onComplete();
                        }
                    });
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BindResultData>() {
                @Override
                public void accept(BindResultData data) throws Exception {
                    // A null item is answered with the generic USDK_ERROR result. On success,
                    // data.getData() forwards the empty object built in onSuccess; on failure, the
                    // SDK code and message go out with an empty object.
                    if (data != null) {
                        if (data.isSuccess) {//成功
                            onResult(ResultUtil.createJsonResult(
                                    PluginError.SUCCESS.getErrorCode(),
                                    PluginError.SUCCESS.getName(),
                                    data.getData()));
                        } else {//失败
                            onResult(ResultUtil.createJsonResult(
                                    data.errorCode,
                                    data.errorInfo,
                                    new JSONObject()));
                        }
                    } else {
                        onResult(ResultUtil.createJsonResult(
                                PluginError.USDK_ERROR.getErrorCode(),
                                PluginError.USDK_ERROR.getName(),
                                new JSONObject()));
                    }
                }
            }, throwable -> {
                // Errors signalled through the stream, including an exception thrown inside
                // subscribe, print their trace and report EXCEPTION with the throwable's text as
                // data.
                throwable.printStackTrace();
                onResult(ResultUtil.createJsonResult(
                        PluginError.EXCEPTION.getErrorCode(),
                        PluginError.EXCEPTION.getName(),
                        throwable.toString()));
            });

        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the stream's error consumer, a failure while building the NFCInfo or setting
            // up the chain reports EXCEPTION with an empty JSONObject. The exception text only
            // reaches the printed stack trace.
            onResult(ResultUtil.createJsonResult(
                    PluginError.EXCEPTION.getErrorCode(),
                    PluginError.EXCEPTION.getName(),
                    new JSONObject()));
        }
    }


}
