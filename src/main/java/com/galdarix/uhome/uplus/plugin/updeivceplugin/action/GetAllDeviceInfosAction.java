/*
 * Reports all devices held by the shared device manager as a map of DeviceInfoModel, sent through
 * one success result on the callback. The list is read from the UpDeviceInjection singleton's
 * manager, not from the device center given to the constructor. No case here returns a failure.
 */
package com.galdarix.uhome.uplus.plugin.updeivceplugin.action;

import com.galdarix.uhome.updevice.UpDeviceCenter;
import com.galdarix.uhome.updevice.UpDeviceInjection;
import com.galdarix.uhome.updevice.UpDeviceLog;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.callback.UpDeviceResultCallback;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.model.DeviceInfoModel;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.utils.DeviceHelper;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.utils.ResultUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 获取所有的设备信息
 *
 */
public class GetAllDeviceInfosAction extends AbsAction<Map<String, DeviceInfoModel>> {

    public GetAllDeviceInfosAction(UpDeviceCenter deviceCenter) {
        super(deviceCenter);
    }

    @Override
    public void execute(UpDeviceResultCallback<Map<String, DeviceInfoModel>> callback) {
        List<UpDevice> deviceList = UpDeviceInjection.getInstance().getManager().getDeviceList();
        // A null list is not treated as an error: the caller still gets a success result, only
        // with an empty immutable map.
        if (deviceList == null) {
            UpDeviceLog.logger().info("GetAllDeviceInfosAction deviceList is null");
            callback.onResult(ResultUtil.createSuccessResult(Collections.<String, DeviceInfoModel>emptyMap()));
            return;
        }

        UpDeviceLog.logger().info("GetAllDeviceInfosAction deviceList size = {}", deviceList.size());
        // The empty string goes where GetDeviceInfoMapByFamilyIdAction passes its familyId.
        callback.onResult(ResultUtil.createSuccessResult(DeviceHelper.convertDeviceListToDeviceInfoModels(deviceList, "")));
    }
}
