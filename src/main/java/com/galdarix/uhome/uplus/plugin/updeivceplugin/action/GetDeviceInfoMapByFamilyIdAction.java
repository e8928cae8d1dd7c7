/*
 * Collects the devices of one family from the shared device manager and returns them as a
 * DeviceInfoModel map through a success result. A null or empty familyId fails at once with the
 * single-message failure result, and the manager is never queried.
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

import java.util.List;
import java.util.Map;

/**
 * 根据familyId获取这个家庭所有设备信息
 *
 *
 */
public class GetDeviceInfoMapByFamilyIdAction extends AbsAction<Map<String, DeviceInfoModel>> {
    private final String familyId;

    public GetDeviceInfoMapByFamilyIdAction(UpDeviceCenter deviceCenter, String familyId) {
        super(deviceCenter);
        this.familyId = familyId;
    }

    @Override
    public void execute(UpDeviceResultCallback<Map<String, DeviceInfoModel>> callback) {
        if (familyId == null || familyId.isEmpty()) {
            // Uses the one-argument failure form, so no explicit code is given, unlike
            // GetDeviceInfoById.
            callback.onResult(ResultUtil.createFailureResult("familyId is null or empty!"));
            return;
        }

        List<UpDevice> deviceList = UpDeviceInjection.getInstance().getManager().getDeviceListByFamilyId(familyId);

        // A null list is logged as size 0 and is then still passed on to the conversion below.
        UpDeviceLog.logger().info("GetDeviceInfoMapByFamilyIdAction[{}] deviceList size={}", familyId, (deviceList == null ? 0 : deviceList.size()));

        // The familyId goes to the conversion where the all-devices action passes an empty string.
        callback.onResult(ResultUtil.createSuccessResult(DeviceHelper.convertDeviceListToDeviceInfoModels(deviceList, familyId)));

    }
}
