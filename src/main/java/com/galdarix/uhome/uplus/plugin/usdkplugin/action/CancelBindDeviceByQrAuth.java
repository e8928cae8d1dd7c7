/*
 * Cancels a device binding that was started by QR-code authorization, using the code and an
 * optional timeout from the call's JSON arguments. execute reads the code, resolves the timeout
 * through getTimeOut and builds a QRCodeAuthInfo. It then wraps the uSDK cancel call in an RxJava
 * Observable that subscribes on an io thread. The uSDK callback emits one BindResultData and
 * completes, and the main-thread subscriber converts it into a JSON result for onResult. Failures
 * before the chain starts, such as a missing code, are caught and reported as an EXCEPTION result.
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
import com.galdarix.uhome.usdk.bind.QRCodeAuthInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class CancelBindDeviceByQrAuth extends UpPluginAction {


    public static final String ACTION = "cancelBindDeviceByQRAuth";
    public static final String NAME = CancelBindDeviceByQrAuth.class.getName();

    public CancelBindDeviceByQrAuth(PluginPlatform pluginPlatform) {
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject arguments, Activity activity) {
        super.execute(action, arguments, activity);
        try {
            UsdkPluginLog.logger().info("CancelBindDeviceByQrAuth arguments {}", arguments);
            // getString throws when "code" is absent, and null arguments fail here too; both jump
            // to the catch below and yield an EXCEPTION result.
            String code = arguments.getString("code");

            int timeout = getTimeOut(arguments);
            // The request is built once, before the Observable, and the anonymous subscriber
            // captures it.
            QRCodeAuthInfo qrCodeAuthInfo = new QRCodeAuthInfo.Builder().code(code).timeout(timeout).build();
            Observable.create(new ObservableOnSubscribe<BindResultData>() {
                @Override
                public void subscribe(final ObservableEmitter<BindResultData> emitter) throws Exception {
                    // The cancel call is only issued when the chain subscribes, and it runs on an
                    // io scheduler thread.
                    Binding.getSingleInstance().cancelBindDeviceByQRAuth(qrCodeAuthInfo, new ICallback<Void>() {
                        @Override
                        public void onSuccess(Void parameter) {

                            BindResultData bindResultData = new BindResultData(new JSONObject(),
                                    PluginError.SUCCESS.getErrorCode(), PluginError.SUCCESS.getName(),true,false);

                            emitter.onNext(bindResultData);

                            emitter.onComplete();
                        }

                        @Override
                        public void onFailure(uSDKError uSDKError) {
                            UsdkPluginLog.logger().info("CancelBindDeviceByQrAuth uSDKError {}",uSDKError);
                            String errorCode = PluginError.USDK_ERROR.getErrorCode();
                            String errorInfo = PluginError.USDK_ERROR.getName();
                            // Without an error object the generic USDK_ERROR code and name are
                            // kept; with one, its numeric code is stringified, so 12 becomes "12",
                            // and its description becomes the message.
                            if (uSDKError!=null){
                                errorCode = String.valueOf(uSDKError.getCode());
                                errorInfo = uSDKError.getDescription();
                            }

                            BindResultData bindResultData = new BindResultData(new JSONObject(),
                                    errorCode, errorInfo,false,false);

                            emitter.onNext(bindResultData);

                            emitter.onComplete();
                        }
                    });


                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe((BindResultData bindResultData)->{
                // A success item forwards its data, a failure item forwards its own code and info
                // with an empty object, and a null item is reported as USDK_ERROR.
                if (bindResultData!=null){
                    if (bindResultData.isSuccess){
                        onResult(ResultUtil.createJsonResult(PluginError.SUCCESS.getErrorCode(), PluginError.SUCCESS.getName(), bindResultData.data));
                    }else{
                        onResult(ResultUtil.createJsonResult(bindResultData.errorCode, bindResultData.errorInfo,  new JSONObject()));
                    }
                }else{
                    onResult(ResultUtil.createJsonResult(PluginError.USDK_ERROR.getErrorCode(), PluginError.USDK_ERROR.getName(),  new JSONObject()));
                }

            },(e)->{
                // Errors inside the Rx chain arrive here rather than at the catch below, and the
                // throwable's string form is sent as data.
                onResult(ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(),
                        PluginError.EXCEPTION.getName(),e.toString()));
            });


        } catch (Exception e) {
            // This handles only synchronous failures from argument parsing and chain setup.
            e.printStackTrace();
            onResult(ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(),
                    PluginError.EXCEPTION.getName(),e.toString()));
        }
    }

    /**
     * Reads "timeout" from the arguments and defaults to 30 when arguments is null or the key is
     * missing or not convertible to an int. For example, {"timeout":60} gives 60 and {} gives 30.
     */
    private int getTimeOut(JSONObject arguments) {
        int timeout = 30;
        if (arguments != null) {
            try {
                timeout = arguments.getInt("timeout");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return timeout;
    }
}
