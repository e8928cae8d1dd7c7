/*
 * Merges a set of devices into the group of one main device and reports the outcome for each
 * device. After checking parameters, it resolves the main id and each listed id through getDevice.
 * It then calls addDevicesToGroup on the main device with the list, the value 180 and a progress
 * callback. onProgress sorts each reported device into a success or a failure list. onComplete
 * reads those two lists to build one DeviceListOperateResult, which holds only the devices
 * reported before completion.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.action;

import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.impl.DeviceBaseInfo;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.DeviceListOperateResult;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceHelper;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkitLog;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.IProgressCallbackDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceManagerDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkErrorDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkManagerDelegate;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Usdk:工具箱API
 * AddDevicesToGroup,合并设备到网关服务接口,参数key为usdk-device-id,usdk-device-id-list.
 */

public class AddDevicesToGroup extends WifiDeviceAction {

    public static final String NAME = "AddDevicesToGroup";

    public AddDevicesToGroup(UsdkManagerDelegate usdkManagerDelegate, UsdkDeviceManagerDelegate deviceManagerDelegate) {
        super(NAME, usdkManagerDelegate, deviceManagerDelegate);
    }

    @Override
    protected <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(final Map<String, ?> params) {
        // Nothing runs until subscription, and each new subscriber starts a new merge.
        return Observable.create(new ObservableOnSubscribe<UpDeviceResult<ExtraData>>() {
            @Override
            public void subscribe(final ObservableEmitter<UpDeviceResult<ExtraData>> emitter) throws Exception {

                //deviceiId为需要合并设备的设备的id，deviceIdList为其他需要合并的设备id
                String deviceId = null;
                String[] deviceIdList = null;

                // With null params both values stay null, and the first check below throws.
                if (params != null) {
                    deviceId = getParam(params, "usdk-device-id", String.class);
                    deviceIdList = getParam(params, "usdk-device-id-list", String[].class);
                }

                WifiDeviceToolkitLog.logger().info("AddDevicesToGroup.execute start, deviceId = {} deviceIds = {}", deviceId, deviceIdList == null ? null : Arrays.asList(deviceIdList));

                // Observable.create delivers an exception thrown inside subscribe to the
                // subscriber as onError.
                if (UpDeviceHelper.isBlank(deviceId)) {
                    throw new UpDeviceException.MissingParamsException("usdk-device-id");
                }
                // An empty id array passes this check and is forwarded as an empty list.
                if (deviceIdList == null) {
                    throw new UpDeviceException.MissingParamsException("usdk-device-id-list");
                }

                final UsdkDeviceDelegate device = getDevice(deviceId);

                List<UsdkDeviceDelegate> devicesList = new ArrayList<>();
                // The list keeps the order and any duplicates of the input array.
                for (String id : deviceIdList) {
                    devicesList.add(getDevice(id));
                }

                // Both lists are final so the anonymous callback can capture them; onProgress
                // writes them and onComplete reads them.
                final List<DeviceBaseInfo> successlist = new ArrayList<>();
                final List<DeviceBaseInfo> faillist = new ArrayList<>();
                device.addDevicesToGroup(devicesList, 180, new IProgressCallbackDelegate<UsdkDeviceDelegate, Void>() {
                    @Override
                    public void onProgress(UsdkDeviceDelegate device, UsdkErrorDelegate error) {
                        DeviceBaseInfo info = WifiDeviceHelper.createDeviceBaseInfo(device);
                        // Code 0 marks success for that device; any other code sends it to the
                        // failure list.
                        if (error.getCode() == 0) {
                            WifiDeviceToolkitLog.logger().error("AddDevicesToGroup.execute success, deviceId = {}", info.deviceId());
                            successlist.add(info);
                        } else {
                            WifiDeviceToolkitLog.logger().error("AddDevicesToGroup.execute failure, deviceId = {} error = {}", info.deviceId(), error.toString());
                            faillist.add(info);
                        }
                    }

                    @Override
                    public void onComplete(Void result, UsdkErrorDelegate error) {

                        // A null or zero overall error counts as success even when some devices
                        // failed. For example, three ids with two successful progress reports and
                        // one failed one emit SUCCESS with two entries in the success list and one
                        // in the failure list.
                        if (error == null || error.getCode() == 0) {
                            DeviceListOperateResult operateResult = new DeviceListOperateResult();
                            operateResult.setSuccessList(successlist);
                            operateResult.setFailureList(faillist);
                            UpDeviceResult<DeviceListOperateResult> deviceResult = new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS, operateResult);
                            // This is an unchecked cast, so subscribers must read ExtraData as
                            // DeviceListOperateResult.
                            emitter.onNext((UpDeviceResult<ExtraData>) deviceResult);
                            emitter.onComplete();
                        } else {
                            WifiDeviceToolkitLog.logger().error("AddDevicesToGroup.execute onComplete failure, error = {}", error.toString());
                            // On an overall failure the per-device lists are dropped and only the
                            // converted error is signalled.
                            emitter.onError(new UpDeviceException(WifiDeviceHelper.parseUsdkError(error)));
                        }
                    }
                });
            }
        });
    }
}
