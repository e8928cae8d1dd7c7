/*
 * Runs a device pairing and binding flow for one plugin action. It reads Wi-Fi and product details
 * from the call arguments, fetches a gateway token and then a pairing token from servers, starts
 * an EZ-mode activator with those values, registers the gateway device, and binds it. All steps
 * form one RxJava chain that switches between the IO scheduler for blocking and network work and
 * the main thread for activator creation and result delivery. Tokens and the started activator are
 * kept in instance fields so later steps can read them. Progress goes out through onChanged, and
 * the outcome goes to onResult as success or USDK_ERROR.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.UpUsdkPluginManager;
import com.galdarix.uhome.uplus.plugin.usdkplugin.data.persistence.SafeguardBindPersistence;
import com.galdarix.uhome.uplus.plugin.usdkplugin.data.safeguardserver.GetConfigurableToken;
import com.galdarix.uhome.uplus.plugin.usdkplugin.data.safeguardserver.GetSafeguardDevice;
import com.galdarix.uhome.uplus.plugin.usdkplugin.data.usercase.BindBySafeguard;
import com.galdarix.uhome.uplus.plugin.usdkplugin.data.usercase.GetGatewayToken;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.BindProgressUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.JsonHelper;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.PluginError;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.builder.ActivatorBuilder;
import com.tuya.smart.sdk.api.ITuyaActivator;
import com.tuya.smart.sdk.enums.ActivatorModelEnum;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class BindTuyaEz extends UpPluginAction {

    public static String ACTION = "bindTuyaEz";

    public static String NAME = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.BindTuyaEz";


    /**
     * Holds the activator built in step 4. It is assigned on the main thread after start() has
     * already run.
     */
    private ITuyaActivator tuyaActivator;

    /**
     * Raw token from the pairing-token response. Step 6 sends this value, not the combined one, in
     * the device registration request.
     */
    private String token;

    /**
     * Region, token and secret joined with no separator. For example, region "AY", token "t1" and
     * secret "s9" give "AYt1s9". Only the activator builder reads it.
     */
    private String configurableToken;


    public BindTuyaEz(PluginPlatform pluginPlatform) {
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject args, Activity activity) {
        super.execute(action, args, activity);
        try {
            // init HCommon
            UpUsdkPluginManager.getInstance().initHCommon(activity.getApplicationContext());

            // A missing key or a non-integer timeout throws JSONException before the chain starts.
            // The outer catch prints it and reports it through onResult.
            JSONObject tuyaInfo = args.getJSONObject("tuyaInfo");
            String productCode = tuyaInfo.getString("productCode");
            String typeId = tuyaInfo.getString("typeId");
            String ssid = tuyaInfo.getString("ssid");
            String password = tuyaInfo.getString("password");
            String apptypeName = tuyaInfo.getString("apptypeName");
            int timeout = tuyaInfo.getInt("timeout");

            // Overwrites the stored gateway token before any step of the chain runs.
            SafeguardBindPersistence.getInstance().setGatewayToken("");
            // Observable.just seeds a single item, so each later step runs once per execute call.
            // subscribeOn puts the first steps, including the sleep and the network calls, on the
            // IO scheduler instead of the caller's thread.
            Observable.just("").subscribeOn(Schedulers.io())
                    // step1 init HCSdk
                    .flatMap(s -> {
                        // BindProgress.SEND_CONFIG_INFO
                        handleBindProgress(BindProgress.SEND_CONFIG_INFO);
                        // init HCSdk
                        UpUsdkPluginManager.getInstance().initHCSdk(activity.getApplicationContext());
                        // Blocks the IO thread for two seconds after SDK init, before the first
                        // request. Because it runs inside flatMap on the IO scheduler, the main
                        // thread is not held.
                        Thread.sleep(2000);

                        // step2 http 获取Token
                        GetGatewayToken.RequestValue requestValue = new GetGatewayToken.RequestValue();
                        requestValue.setAppKey("YOUR_APP_KEY");
                        requestValue.setAppSecret("YOUR_APP_SECRET");
                        // The next step starts only after this request emits. An error here skips
                        // the remaining steps and goes to the error handler in subscribe.
                        return new GetGatewayToken().executeUseCase(requestValue);
                    })
                    // step3 http 获取涂鸦配网Token
                    .flatMap(userid -> {
                        // BindProgress.SEND_CONFIG_INFO
                        handleBindProgress(BindProgress.SEND_CONFIG_INFO);
                        GetConfigurableToken.RequestValue requestValue = new GetConfigurableToken.RequestValue();
                        // The user id comes from the signed-in user's auth data, not from the
                        // previous step's output.
                        requestValue.setUserId(UpUserDomainInjection.provideUserDomain().getAuthData().getUHomeUserId());
                        return new GetConfigurableToken().executeUseCase(requestValue);
                    })
                    // step4 创建涂鸦Ez
                    .filter(tuyaTokens -> {
                        token = tuyaTokens.getToken();
                        configurableToken = tuyaTokens.getRegion() + tuyaTokens.getToken() + tuyaTokens.getSecret();
                        // Always passes. The filter only stores the tokens in fields as a side
                        // effect.
                        return true;
                    }).observeOn(AndroidSchedulers.mainThread())
                    .map(ignored -> {
                        // Runs on the main thread because of the observeOn above. ssid, password
                        // and timeout are the values read from tuyaInfo.
                        ITuyaActivator newActivator = TuyaHomeSdk.getActivatorInstance().newMultiActivator(new ActivatorBuilder()
                                .setSsid(ssid)
                                .setContext(activity.getApplicationContext())
                                .setPassword(password)
                                .setActivatorModel(ActivatorModelEnum.TY_EZ)
                                .setTimeOut(timeout)
                                .setToken(configurableToken));
                        // start() is called before the server registration below, so pairing is
                        // already running when the registration request is sent.
                        newActivator.start();
                        return newActivator;
                    })
                    // step5 开启涂鸦EZ配网
                    .filter(activator -> {
                        tuyaActivator = activator;
                        return true;
                    })
                    // step6 http 注册网关
                    .observeOn(Schedulers.io())
                    .flatMap(activator -> {
                            // BindProgress.SEND_CONFIG_INFO
                            handleBindProgress(BindProgress.SEND_CONFIG_INFO);
                            // 请求服务器注册网关
                            GetSafeguardDevice.RequestValue requestValue2 = new GetSafeguardDevice.RequestValue();
                            requestValue2.setToken(token);
                            // typeId cannot be null here, because getString throws on a missing
                            // key. This check therefore only skips an empty string, which leaves
                            // productNo unset.
                            if (typeId != null && !typeId.isEmpty()) {
                                requestValue2.setProductNo(typeId);
                            }
                            return new GetSafeguardDevice().executeUseCase(requestValue2);
                        }
                    )
                    // step7 绑定网关
                    .flatMap(deviceInfo -> {
                        handleBindProgress(BindProgress.BIND_DEVICE);
                        // Binds using apptypeName, productCode and typeId from the arguments, plus
                        // the device info returned by the registration step.
                        return new BindBySafeguard(apptypeName, productCode, typeId).executeUseCase(deviceInfo);
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(value -> handleSuccess(value.getDeviceId(), value.getTypeId(), ""),
                            error -> {
                                JSONObject uSdkErrorInfo = new JSONObject();
                                try {
                                    // Only the throwable's toString text is reported; this path
                                    // does not print the stack trace.
                                    uSdkErrorInfo.put("throwable", error.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                onResult(ResultUtil.createJsonResult(PluginError.USDK_ERROR.getErrorCode(), PluginError.USDK_ERROR.getName(), uSdkErrorInfo));
                            });
        } catch (Exception e) {
            e.printStackTrace();
            // Reports an empty info object, unlike the chain's error path, which includes the
            // throwable text.
            onResult(ResultUtil.createJsonResult(PluginError.USDK_ERROR.getErrorCode(), PluginError.USDK_ERROR.getName(), new JSONObject()));
        }
    }

    // 处理绑定进度信息 通知H5
    private void handleBindProgress(BindProgress bindProgress) {
        String bindEvent = BindProgressUtil.bindProgressTransform(bindProgress);
        JSONObject result = new JSONObject();
        try {
            result.put("bindEvent", bindEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each call sends one onChanged event named onTuyaEzBind with the converted progress under
        // bindEvent. execute sends SEND_CONFIG_INFO three times, once per server step, then
        // BIND_DEVICE once.
        onChanged(JsonHelper.getRetData("onTuyaEzBind", result));
    }

    /**
     * thingName becomes deviceName in the result, and the only caller passes an empty string.
     */
    private void handleSuccess(String deviceId, String typeId, String thingName) {
        JSONObject result = new JSONObject();
        try {
            result.put("deviceId", deviceId);
            result.put("typeId", typeId);
            result.put("deviceName", thingName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        onResult(ResultUtil.createJsonResult(PluginError.SUCCESS.getErrorCode(), PluginError.SUCCESS.getName(), result));
    }

    @Override
    public boolean isListener() {
        // Marks the action as a listener. It emits progress events through onChanged in addition
        // to its final onResult.
        return true;
    }

}
