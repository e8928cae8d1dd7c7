/*
 * Binds a found device through the device SDK without Wi-Fi and answers with the bound device's id
 * and uplus id. execute reads deviceId and builds an Observable that calls the SDK manager's
 * bindDeviceWithoutWifi on the io scheduler. The bound device is mapped to the answer JSON and
 * delivered on the ui scheduler to invokeSuccessResult. Any error goes to throwableConsumer
 * instead. Unlike the other quick-bind actions shown, it uses no call interface and drives the
 * whole pipeline itself.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.quickbind;

import android.app.Activity;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceHelper;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.BindResultCallbackDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceManagerDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkErrorDelegate;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.StringsUtil;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceManager;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceParam;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceParam.QuickBindNotifyAttrKey;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.action.UpDevicePluginAction;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.DeviceHelper;

import io.reactivex.Observable;

import org.json.JSONObject;

/**
 * Binds the found device of "deviceId" through the device SDK without Wi-Fi; the bound device is
 * answered as {deviceId, uplusId}.
 */
public class BindDeviceWithoutWifi extends UpDevicePluginAction {

    public final static String NAME = "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.quickbind.BindDeviceWithoutWifi";
    public static final String ACTION = UpPluginDeviceParam.QuickBindFunction.BIND_DEVICE_WITHOUT_WIFI;

    public BindDeviceWithoutWifi(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject params, Activity activity) {
        super.execute(action, params, activity);
        // A missing or empty deviceId is not rejected here; the blank check inside the Observable
        // handles it.
        final String deviceId = JsonUtil.optString(params, "deviceId");
        Observable.<UpDeviceResult<UsdkDeviceDelegate>>create(emitter -> {
            UsdkDeviceManagerDelegate manager = DeviceHelper.getUSDKDeviceManager();
            // The check runs inside create, so a blank id or an absent device manager becomes an
            // error. RxJava turns the thrown exception into onError, which reaches
            // throwableConsumer on the ui scheduler instead of escaping execute.
            if (StringsUtil.isNullOrBlank(deviceId) || manager == null) {
                throw getArgumentException(params);
            }
            manager.bindDeviceWithoutWifi(deviceId, new BindResultCallbackDelegate<UsdkDeviceDelegate>() {
                @Override
                public void onSuccess(UsdkDeviceDelegate device) {
                    // The bound device travels as the result's extra data. onComplete ends the
                    // stream after this single value.
                    emitter.onNext(new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS, device));
                    emitter.onComplete();
                }

                @Override
                public void onFailure(UsdkErrorDelegate error) {
                    // WifiDeviceHelper converts the SDK error into the exception's content, so
                    // throwableConsumer always sees an UpDeviceException for SDK failures.
                    emitter.onError(new UpDeviceException(WifiDeviceHelper.parseUsdkError(error)));
                }
            });
        }).map(result -> {
            UsdkDeviceDelegate device = result.getExtraData();
            JSONObject json = new JSONObject();
            // When the SDK answers with no device, the requested deviceId is answered instead.
            json.put(QuickBindNotifyAttrKey.KEY_RETURN_BIND_DEVICEID, device == null ? deviceId : device.getDeviceId());
            // org.json's put with a null value removes the key. So with no device the answer is
            // only {deviceId: the requested id}, with no uplus id key at all.
            json.put(QuickBindNotifyAttrKey.KEY_RETURN_ROUTER_INFO_UPLUSID, device == null ? null : device.getUplusId());
            return json;
        }).subscribeOn(UpPluginDeviceManager.getInstance().getScheduler().io())
                .observeOn(UpPluginDeviceManager.getInstance().getScheduler().ui())
                .subscribe(this::invokeSuccessResult, this::throwableConsumer);
    }
}
