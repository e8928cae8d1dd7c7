/*
 * Asks the device layer whether a device's board firmware needs an over-the-air update, and
 * returns the answer as JSON. An Observable resolves the device, or a sub-device when subDevId is
 * given, on the io scheduler. It then flatMaps into UpDeviceFota.checkBoardFotaInfoSuccess and
 * maps a successful result to six JSON fields. Results are delivered on the ui scheduler. Success
 * goes to invokeSuccessResult, and any exception thrown along the chain goes to
 * checkBoardInfoThrowableConsumer.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula;

import android.app.Activity;

import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.UpDeviceFota;
import com.galdarix.uhome.updevice.entity.impl.DeviceFotaInfo;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.StringsUtil;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpDeviceNotFoundException;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceManager;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpSubDeviceNotFoundException;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.action.UpDevicePluginAction;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.DeviceHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import org.json.JSONObject;

public class CheckBoardFotaInfoAction extends UpDevicePluginAction {

    /**
     * NAME is the fully qualified class name. ACTION is the name getAction reports.
     */
    public static final String NAME = "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.CheckBoardFotaInfoAction";
    public static final String ACTION = "checkBoardFotaInfoForDevice";

    public CheckBoardFotaInfoAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String actionName, JSONObject pParams, Activity context) {
        super.execute(actionName, pParams, context);

        // Both ids are read up front and captured as finals for the lambda. Validation happens
        // inside the stream, so argument errors arrive through the same error consumer as lookup
        // failures.
        final String deviceId = JsonUtil.optString(pParams, "deviceId");
        final String subDevId = JsonUtil.optString(pParams, "subDevId");

        Observable.create((ObservableOnSubscribe<UpDevice>) subscribeEmitter -> {
            try {
                // The literal string "null", in any case, counts as missing. For example, deviceId
                // "NULL" gives an argument error, not a device lookup.
                if (StringsUtil.isNullOrBlank(deviceId) || "null".equalsIgnoreCase(deviceId)) {
                    throw getArgumentException(pParams);
                }
                UpDevice device = DeviceHelper.getDevice(deviceId);

                // The sub-device lookup runs only when the parent resolved to a non-null device
                // and subDevId is not blank. It looks up by subDevId alone, so deviceId only has
                // to resolve first.
                if (null != device && !StringsUtil.isNullOrBlank(subDevId)) {
                    try {
                        device = DeviceHelper.getSubDevice(subDevId);
                    } catch (UpSubDeviceNotFoundException e) {
                        // A missing sub-device is mapped to the sub-device-not-exist error, which
                        // is separate from the device-not-exist error raised by the outer catch.
                        throw getSubDeviceNotExistException();
                    }
                }

                subscribeEmitter.onNext(device);
                subscribeEmitter.onComplete();
            } catch (UpDeviceNotFoundException e) {
                // An exception thrown inside the create lambda is routed by RxJava to onError, so
                // it reaches checkBoardInfoThrowableConsumer rather than escaping execute.
                throw getDeviceNotExistException();
            }
        }).flatMap(UpDeviceFota::checkBoardFotaInfoSuccess).map(upDeviceResult -> {
            // The extra data is read before the success check but is used only when the result
            // succeeded.
            DeviceFotaInfo deviceFotaInfo = upDeviceResult.getExtraData();
            if (upDeviceResult.isSuccessful()) {
                JSONObject jsonObject = new JSONObject();
                // The key is spelled "isNeedFOTA", with FOTA in capitals, unlike the getter name.
                // Callers read these exact keys.
                jsonObject.put("isNeedFOTA", deviceFotaInfo.isNeedFota());
                jsonObject.put("currentVersion", deviceFotaInfo.currentVersion());
                jsonObject.put("newestVersion", deviceFotaInfo.newestVersion());
                jsonObject.put("newestVersionDescription", deviceFotaInfo.newestVersionDescription());
                jsonObject.put("model", deviceFotaInfo.model());
                jsonObject.put("timeoutInterval", deviceFotaInfo.timeoutInterval());
                return jsonObject;
            }
            // A failed result is turned into an exception, so it leaves through the error consumer
            // instead of invokeSuccessResult.
            throw getFailureException(upDeviceResult);
        }).subscribeOn(UpPluginDeviceManager.getInstance().getScheduler().io())
                .observeOn(UpPluginDeviceManager.getInstance().getScheduler().ui())
                .subscribe(this::invokeSuccessResult, this::checkBoardInfoThrowableConsumer);
    }
}
