/*
 * Stops an ongoing batch slave-device bind through the Binding singleton and reports the outcome
 * once through onResult. The request arguments are not read. The SDK callback is wrapped in an
 * RxJava Observable with no scheduler set, so the stop request is made on the thread that called
 * execute, and the result is delivered on whichever thread the SDK uses for its callback.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.bind.BindResultData;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.PluginError;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.Binding;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

/**
 * 停止绑定批量从设备--（或停止子设备绑定）
 */
public class StopBindBatchSlaveDevices extends UpPluginAction {

    /**
     * Action string returned by getAction to route calls here.
     */
    public static String ACTION = "stopBindBatchSlaveDevices";
    public static String NAME = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.StopBindBatchSlaveDevices";

    public StopBindBatchSlaveDevices(PluginPlatform mPluginPlatform) {

    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String service, JSONObject arguments, Activity activity) {
        super.execute(service, arguments, activity);

        /**
         * 停止绑定
         */

        Observable.create(new ObservableOnSubscribe<BindResultData>() {
            @Override
            public void subscribe(ObservableEmitter<BindResultData> emitter) throws Exception {
                // Issued as soon as subscribe is called at the end of the chain, on the caller's
                // thread.
                Binding.getSingleInstance().stopBindSlaveDevices(new ICallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        UsdkPluginLog.logger().info("stopBindBatchSlaveDevices onSuccess ");
                        // Success result with empty data and the success flag set; it is not a
                        // progress event.
                        BindResultData bindResultData = new BindResultData(new JSONObject(), "", "", true, false);
                        emitter.onNext(bindResultData);
                        // One item then completion, so the subscriber calls onResult exactly once
                        // for this path.
                        emitter.onComplete();
                    }

                    @Override
                    public void onFailure(uSDKError uSDKError) {
                        UsdkPluginLog.logger().info("stopBindBatchSlaveDevices onFailure {}", uSDKError);
                        // Defaults used when the SDK reports failure without an error object.
                        String code = PluginError.USDK_ERROR.getErrorCode();
                        String errorInfo = PluginError.USDK_ERROR.getName();
                        if (uSDKError != null) {
                            // The numeric SDK code is sent as a string.
                            code = uSDKError.getCode() + "";
                            errorInfo = uSDKError.getDescription();
                        }
                        BindResultData bindResultData = new BindResultData(new JSONObject(), code, errorInfo, false, false);
                        emitter.onNext(bindResultData);
                        emitter.onComplete();
                    }
                });
            }
        }).subscribe(new Consumer<BindResultData>() {
            @Override
            public void accept(BindResultData bindResultData) throws Exception {
                if (bindResultData != null) {
                    // On success the SUCCESS code is sent with the result's data, which is the
                    // empty JSONObject built above.
                    if (bindResultData.isSuccess) {
                        onResult(ResultUtil.createJsonResult(PluginError.SUCCESS.getErrorCode(), PluginError.SUCCESS.getName(), bindResultData.data));
                    } else {
                        // Failure passes the SDK code and description on unchanged.
                        onResult(ResultUtil.createJsonResult(bindResultData.errorCode, bindResultData.errorInfo, new JSONObject()));
                    }
                } else {
                    onResult(ResultUtil.createJsonResult(PluginError.USDK_ERROR.getErrorCode(), PluginError.USDK_ERROR.getName(), new JSONObject()));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // An error in the stream is logged and answered with EXCEPTION and an empty
                // JSONObject as data.
                UsdkPluginLog.logger().info("stopBindBatchSlaveDevices error {}", throwable);
                onResult(ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(), PluginError.EXCEPTION.getName(), new JSONObject()));
            }
        });

    }
}
