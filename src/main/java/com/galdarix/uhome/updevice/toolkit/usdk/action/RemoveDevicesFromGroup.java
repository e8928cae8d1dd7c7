/*
 * Asks a group-managing device to remove several member devices, then reports which removals
 * succeeded and which failed. execute resolves the group device and every listed child through
 * getDevice, then calls removeDevicesFromGroup. Per-child onProgress callbacks sort each child
 * into a success list or a failure list. onComplete then packs both lists into one
 * DeviceListOperateResult or fails the stream. Both lists are created fresh for each execution and
 * are only read once onComplete runs.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 从该设备管理的分组中移除一个或者多个设备
 */
public class RemoveDevicesFromGroup extends WifiDeviceAction {

    public static final String NAME = "RemoveDevicesFromGroup";

    public RemoveDevicesFromGroup(UsdkManagerDelegate manager,
                                  UsdkDeviceManagerDelegate deviceManager) {
        super(NAME, manager, deviceManager);
    }

    @Override
    protected <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(Map<String, ?> parameters) {
        return Observable.create(emitter -> {
            //获取参数
            String deviceId = null;
            // A null map leaves both values null, so the checks below end the stream with
            // MissingParamsException.
            String[] deviceIdList = null;
            if (parameters != null) {
                deviceId = getParam(parameters, "usdk-device-id", String.class);
                deviceIdList = getParam(parameters, "usdk-device-id-list", String[].class);
            }

            WifiDeviceToolkitLog.logger().info("RemoveDevicesFromGroup.execute start, deviceId = {} " +
                    "deviceIds = {}", deviceId, Arrays.toString(deviceIdList));
            //校验参数
            if (UpDeviceHelper.isBlank(deviceId)) {
                throw new UpDeviceException.MissingParamsException("usdk-device-id");
            }
            // An empty array passes this check, and the group call is still made with an empty
            // child list.
            if (deviceIdList == null) {
                throw new UpDeviceException.MissingParamsException("usdk-device-id-list");
            }

            //获取设备
            UsdkDeviceDelegate device = getDevice(deviceId);

            //获取设备列表
            List<UsdkDeviceDelegate> childList = new ArrayList<>();
            // Every listed id is resolved before the group call, and childList keeps the array's
            // order.
            for (String childId : deviceIdList) {
                childList.add(getDevice(childId));
            }

            //操作成功/失败
            List<DeviceBaseInfo> removeSuccessChildList = new ArrayList<>();
            List<DeviceBaseInfo> removeFailureChildList = new ArrayList<>();

            //从分组中移除设备
            device.removeDevicesFromGroup(childList, 90, new IProgressCallbackDelegate<UsdkDeviceDelegate, Void>() {
                @Override
                public void onProgress(UsdkDeviceDelegate usdkDeviceDelegate, UsdkErrorDelegate usdkErrorDelegate) {
                    DeviceBaseInfo baseInfo = WifiDeviceHelper.createDeviceBaseInfo(usdkDeviceDelegate);
                    // Code 0 means that child was removed, and any other code files it as a
                    // failure. Each callback adds exactly one entry.
                    if (usdkErrorDelegate.getCode() == 0) {
                        WifiDeviceToolkitLog.logger().error("RemoveDevicesFromGroup.execute success, deviceId = {}", baseInfo.deviceId());
                        removeSuccessChildList.add(baseInfo);
                    } else {
                        WifiDeviceToolkitLog.logger().error("RemoveDevicesFromGroup.execute failure, deviceId = {} error = {}", baseInfo.deviceId(), usdkErrorDelegate.toString());
                        removeFailureChildList.add(baseInfo);
                    }
                }

                @Override
                public void onComplete(Void nil, UsdkErrorDelegate error) {//有返回差错码有错误.
                    // A null error counts as success. On success, the lists gathered so far are
                    // emitted. On failure, they are dropped and the subscriber gets an
                    // UpDeviceException built from the parsed error.
                    if (error == null || error.getCode() == 0) {
                        DeviceListOperateResult operateResult = new DeviceListOperateResult();
                        operateResult.setSuccessList(removeSuccessChildList);
                        operateResult.setFailureList(removeFailureChildList);
                        UpDeviceResult<DeviceListOperateResult> response = new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS,
                                operateResult);
                        //发送消息
                        emitter.onNext((UpDeviceResult<ExtraData>) response);
                        emitter.onComplete();
                    } else {
                        WifiDeviceToolkitLog.logger().error("RemoveDevicesFromGroup.execute onComplete failure, error = {}", error.toString());
                        emitter.onError(new UpDeviceException(WifiDeviceHelper.parseUsdkError(error)));
                    }
                }
            });
        });
    }
}
