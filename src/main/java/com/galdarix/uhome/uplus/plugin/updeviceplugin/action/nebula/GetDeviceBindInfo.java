/*
 * Fetches bind information for a device id from the device manager provided by UpDeviceInjection,
 * off the main thread. The id is checked inside Observable.create, so a blank id reaches
 * throwableConsumer as an argument error. Otherwise the id flows into getDeviceBindInfo, and the
 * extra data of a successful result is handed unchanged to invokeSuccessResult on the ui
 * scheduler.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula;

import android.app.Activity;

import com.galdarix.uhome.updevice.UpDeviceInjection;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.StringsUtil;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceManager;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.action.UpDevicePluginAction;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import org.json.JSONObject;

public class GetDeviceBindInfo extends UpDevicePluginAction {

    public static final String NAME = "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.GetDeviceBindInfo";
    public static final String ACTION = "getDeviceBindInfoForDevice";

    public GetDeviceBindInfo(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String actionName, JSONObject pParams, Activity context) {
        super.execute(actionName, pParams, context);

        final String deviceId = JsonUtil.optString(pParams, "deviceId");
        Observable.create((ObservableOnSubscribe<String>) subscribeEmitter -> {
            // Only blank ids are rejected. Unlike the FOTA actions, the literal "null" string is
            // passed on to the manager.
            if (StringsUtil.isNullOrBlank(deviceId)) {
                throw getArgumentException(pParams);
            }
            // Emitting the id, instead of calling the manager directly, keeps the request on the
            // io scheduler and lets every error share one consumer.
            subscribeEmitter.onNext(deviceId);
            subscribeEmitter.onComplete();
        }).flatMap(id -> UpDeviceInjection.getInstance().getManager().getDeviceBindInfo(id))
                .map(upDeviceResult -> {
                    if (upDeviceResult.isSuccessful()) {
                        // The extra data is returned as is, without being converted to JSON here.
                        return upDeviceResult.getExtraData();
                    } else {
                        // A failed bind-info result is thrown so the error consumer reports it.
                        throw getFailureException(upDeviceResult);
                    }
                }).subscribeOn(UpPluginDeviceManager.getInstance().getScheduler().io())
                .observeOn(UpPluginDeviceManager.getInstance().getScheduler().ui())
                .subscribe(this::invokeSuccessResult, this::throwableConsumer);
    }
}
