/*
 * Looks up the SDK device for one device id, asks it for board FOTA info, and reports the outcome
 * through the callback as a DeviceCheckFotaInfo result built with ResultUtil.
 */
package com.galdarix.uhome.uplus.plugin.updeivceplugin.action;

import com.galdarix.uhome.updevice.UpDeviceCenter;
import com.galdarix.uhome.updevice.UpDeviceLog;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.FotaInfoDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.ICallbackDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkErrorDelegate;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.callback.UpDeviceResultCallback;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.model.DeviceCheckFotaInfo;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.utils.DeviceHelper;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.utils.ResultUtil;

public class CheckBoardFOTAInfoAction extends AbsAction<DeviceCheckFotaInfo> {

    private final String deviceId;
    public CheckBoardFOTAInfoAction(UpDeviceCenter upDeviceCenter, String deviceId) {
        super(upDeviceCenter);
        this.deviceId = deviceId;
    }
    
    @Override
    public void execute(final UpDeviceResultCallback<DeviceCheckFotaInfo> callback) {
        UpDeviceLog.logger().info("CheckBoardFOTAInfoAction deviceId = {}", deviceId);
        // A null or empty id fails at once with code 900003, and no SDK call is made.
        if (deviceId == null || deviceId.isEmpty()) {
            callback.onResult(ResultUtil.createFailureResult("900003",
                    "非法参数错误", "非法参数错误: deviceId is null or empty"));
            return;
        }

        UsdkDeviceDelegate usdkDevice = DeviceHelper.getUsdkDevice(deviceId);
        // An id with no matching SDK device fails with the same code 900003. Only the detail
        // message differs.
        if (usdkDevice == null) {
            callback.onResult(ResultUtil.createFailureResult("900003",
                    "非法参数错误", "非法参数错误: usdkDevice is null"));
            return;
        }


        usdkDevice.checkBoardFotaInfo(new ICallbackDelegate<FotaInfoDelegate>() {
            @Override
            public void onSuccess(FotaInfoDelegate t) {
                 // The six fields are copied unchanged. A null reply still yields a success
                 // result, with null data.
                 if (t != null) {
                     DeviceCheckFotaInfo checkFotaInfo = new DeviceCheckFotaInfo(
                             t.isNeedFota(),
                             t.getCurrentVersion(),
                             t.getNewVersion(),
                             t.getNewVersionDescription(),
                             t.getModel(),
                             t.getTimeoutInterval());
                     callback.onResult(ResultUtil.createSuccessResult(checkFotaInfo));
                 } else {
                     callback.onResult(ResultUtil.createSuccessResult((DeviceCheckFotaInfo) null));
                 }
            }

            @Override
            public void onFailure(UsdkErrorDelegate error) {
                // The SDK's numeric error code is turned into a string and passed on with its
                // failure reason and no data.
                callback.onResult(ResultUtil.createResult(String.valueOf(error.getCode()), error.getFailureReason(), null));
            }
        });
    }
}
