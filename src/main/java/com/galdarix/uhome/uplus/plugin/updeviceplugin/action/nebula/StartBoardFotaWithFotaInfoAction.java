/*
 * Starts a board firmware update for a device, or for a sub-device, chosen from the call's
 * deviceId and optional subDevId. The lookup, the startBoardFota call and the result check run on
 * the plugin's io scheduler. The caller is answered on the ui scheduler, either with the result's
 * extra data or, through throwableConsumer, with the error raised along the way.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula;

import android.app.Activity;

import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.UpDeviceFota;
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

/**
 * Starts the board firmware update of a device, or of its sub-device "subDevId", to the firmware
 * the device's FOTA check found (checkBoardFotaInfoForDevice); its progress is the device's board
 * FOTA status (fetchBoardFotaStatusForDevice, or the publishBoardFotaStatus change).
 */
public class StartBoardFotaWithFotaInfoAction extends UpDevicePluginAction {

    public static final String NAME = "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.StartBoardFotaWithFotaInfoAction";
    public static final String ACTION = "startBoardFotaWithFotaInfoForDevice";

    public StartBoardFotaWithFotaInfoAction(PluginPlatform platform) {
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
        final String subDevId = JsonUtil.optString(pParams, "subDevId");

        Observable.create((ObservableOnSubscribe<UpDevice>) subscribeEmitter -> {
            UpDevice device;
            try {
                // A blank id, or the text "null" in any letter case, counts as a missing argument
                // and ends the stream with the argument error before any lookup.
                if (StringsUtil.isNullOrBlank(deviceId) || "null".equalsIgnoreCase(deviceId)) {
                    throw getArgumentException(pParams);
                }
                device = DeviceHelper.getDevice(deviceId);
            } catch (UpDeviceNotFoundException e) {
                throw getDeviceNotExistException();
            }
            try {
                // With a subDevId, the sub-device replaces the device. The sub-device is looked up
                // by its own id alone, so deviceId only has to name an existing device.
                if (!StringsUtil.isNullOrBlank(subDevId)) {
                    device = DeviceHelper.getSubDevice(subDevId);
                }
            } catch (UpSubDeviceNotFoundException e) {
                throw getSubDeviceNotExistException();
            }
            // One device is emitted, so startBoardFota runs once for each call.
            subscribeEmitter.onNext(device);
            subscribeEmitter.onComplete();
        }).flatMap(UpDeviceFota::startBoardFota)
                .map(upDeviceResult -> {
                    // An unsuccessful device result is turned into an error, so the caller goes
                    // down the failure path instead of getting the extra data.
                    if (!upDeviceResult.isSuccessful()) {
                        throw getFailureException(upDeviceResult);
                    }
                    return upDeviceResult.getExtraData();
                }).subscribeOn(UpPluginDeviceManager.getInstance().getScheduler().io())
                .observeOn(UpPluginDeviceManager.getInstance().getScheduler().ui())
                .subscribe(this::invokeSuccessResult, this::throwableConsumer);
    }
}
