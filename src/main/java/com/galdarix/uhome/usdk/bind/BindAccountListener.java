/*
 * Handles the cloud's reply to one device bind request sent by a BindWorker. On success it builds
 * a device from the module's type ID and the reply's name, product ID and data format, and
 * registers it as a remote device. It then asks DeviceRegister, limited by the task's deadline, to
 * dispatch the device, and BindDeviceCallback reports that outcome back to the task. On failure it
 * reports this one device as failed, except that retCode 301 fails every pending device at once.
 */
package com.galdarix.uhome.usdk.bind;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.sumhttp.bean.dto.BindResultDTO;
import com.galdarix.uhome.account.api.interfaces.IAccountListener;
import com.galdarix.uhome.account.model.RespCommonModel;
import com.galdarix.uhome.nfc.service.entity.ModuleDeviceInfoResultDto;
import com.galdarix.uhome.usdk.api.DeviceRegistry;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceNetTypeConst;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import register.DeviceRegister;

public class BindAccountListener implements IAccountListener<BindResultDTO> {

    /**
     * The worker's task is the BindTask that gathers all results; BindDeviceCallback reads this
     * field and the two below through the listener.
     */
    final CellularBinder.BindWorker worker;
    final String deviceId;
    final ModuleDeviceInfoResultDto moduleDto;

    public BindAccountListener(CellularBinder.BindWorker worker, String deviceId, ModuleDeviceInfoResultDto dto) {
        this.worker = worker;
        this.deviceId = deviceId;
        this.moduleDto = dto;
    }

    @Override
    public void onResponseSuccess(BindResultDTO data) {
        uSDKLogger.d("bind device success: %s", deviceId);

        DeviceRegistry deviceRegistry = DeviceRegistry.getInstance();
        String typeId = moduleDto.getTypeId();
        // The base info and the created device share the same device ID and type ID; the empty
        // strings fill fields the bind reply does not supply.
        com.galdarix.uhome.usdk.api.DeviceBaseInfo2 baseInfo = new com.galdarix.uhome.usdk.api.DeviceBaseInfo2(deviceId, typeId, "");
        uSDKDevice device = deviceRegistry.createDevice(deviceId, "", "", typeId);

        DeviceInfo deviceInfo = device.getUHomeDeviceInfo().getDeviceInfo();
        deviceInfo.setName(data.getDeviceName());
        deviceInfo.setPid(data.getPid());
        deviceInfo.getCloudInfo().setDataFormat(data.getDf());
        deviceRegistry.addDevice(device, baseInfo, uSDKDeviceNetTypeConst.NET_REMOTE);

        DeviceRegister.fromDeadline(worker.task.deadline)
                .dispatchRegistered(device, new BindDeviceCallback(this));
    }

    @Override
    public void onHttpError(RespCommonModel baseModel) {
        uSDKLogger.d("bind device with http error: %s", baseModel.toString());
        worker.task.onDeviceFailed(deviceId, moduleDto, baseModel);
    }

    @Override
    public void onResponseFailed(RespCommonModel baseModel) {
        uSDKLogger.d("bind device with response failed: %s", baseModel.toString());
        // getRetCode is compared as a string, so it must not be null; only the value 301 takes the
        // whole-batch onAllFailed path.
        if (baseModel.getRetCode().equals(String.valueOf(301))) {
            worker.task.onAllFailed(baseModel);
        } else {
            worker.task.onDeviceFailed(deviceId, moduleDto, baseModel);
        }
    }
}
