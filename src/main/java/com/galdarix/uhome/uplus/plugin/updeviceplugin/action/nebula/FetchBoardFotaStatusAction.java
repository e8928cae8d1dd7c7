/*
 * Reports the current board firmware update status of a device or one of its sub-devices. Inside
 * Observable.create the device is resolved on the io scheduler. The stream then flatMaps into
 * UpDeviceFota.fetchBoardFotaStatusSuccess, and a successful result is converted by
 * UpFotaInfoToJsonAdapter. Output and errors are observed on the ui scheduler, going to
 * invokeSuccessResult and throwableConsumer respectively.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula;

import android.app.Activity;

import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.UpDeviceFota;
import com.galdarix.uhome.updevice.entity.impl.DeviceFotaStatusInfo;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.StringsUtil;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpDeviceNotFoundException;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceManager;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpSubDeviceNotFoundException;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.action.UpDevicePluginAction;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.adapter.UpFotaInfoToJsonAdapter;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.DeviceHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import org.json.JSONObject;

public class FetchBoardFotaStatusAction extends UpDevicePluginAction {

    public static final String NAME = "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.FetchBoardFotaStatusAction";
    public static final String ACTION = "fetchBoardFotaStatusForDevice";

    public FetchBoardFotaStatusAction(PluginPlatform platform) {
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
                // A blank deviceId, or the literal "null" in any case, is rejected before any
                // lookup.
                if (StringsUtil.isNullOrBlank(deviceId) || "null".equalsIgnoreCase(deviceId)) {
                    throw getArgumentException(pParams);
                }

                // Only the parent lookup sits in this try, so only a missing parent device becomes
                // the device-not-exist error.
                device = DeviceHelper.getDevice(deviceId);

            } catch (UpDeviceNotFoundException e) {
                throw getDeviceNotExistException();
            }

            try {
                // Unlike CheckBoardFotaInfoAction, there is no null check on the parent here. Any
                // non-blank subDevId replaces the device with the sub-device found by that id.
                if (!StringsUtil.isNullOrBlank(subDevId)) {
                    device = DeviceHelper.getSubDevice(subDevId);
                }
            } catch (UpSubDeviceNotFoundException e) {
                // A missing sub-device becomes the sub-device-not-exist error, which
                // throwableConsumer receives through onError.
                throw getSubDeviceNotExistException();
            }

            // Exactly one device is emitted, so the FOTA status request below runs once per
            // execute call.
            subscribeEmitter.onNext(device);
            subscribeEmitter.onComplete();
        }).flatMap(UpDeviceFota::fetchBoardFotaStatusSuccess)
                .map(upDeviceResult -> {
                    if (upDeviceResult.isSuccessful()) {
                        DeviceFotaStatusInfo fotaStatusInfo = upDeviceResult.getExtraData();
                        return UpFotaInfoToJsonAdapter.execute(fotaStatusInfo);
                    } else {
                        // A failed status result is thrown so it reaches throwableConsumer rather
                        // than the success callback.
                        throw getFailureException(upDeviceResult);
                    }
                }).subscribeOn(UpPluginDeviceManager.getInstance().getScheduler().io())
                .observeOn(UpPluginDeviceManager.getInstance().getScheduler().ui())
                .subscribe(this::invokeSuccessResult, this::throwableConsumer);
    }
}
