/*
 * Wakes one device through its USDK delegate and reports the outcome on the callback. A null or
 * empty deviceId fails at once with code 900003, and so does an id for which DeviceHelper finds no
 * delegate. Otherwise the result arrives later from the delegate's wakeUpDevice callback: on
 * success, the success code and info; on failure, the USDK error code and its failure reason.
 */
package com.galdarix.uhome.uplus.plugin.updeivceplugin.action;

import com.galdarix.uhome.updevice.UpDeviceCenter;
import com.galdarix.uhome.updevice.UpDeviceLog;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.ICallbackDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkErrorDelegate;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.callback.UpDeviceResultCallback;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.utils.DeviceHelper;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.utils.ResultUtil;

/**
 * 唤醒
 */

public class WakeUpAction extends AbsAction<String> {

    /**
     * Used both for the delegate lookup and in the log lines inside the async callbacks.
     */
    private final String deviceId;

    public WakeUpAction(UpDeviceCenter deviceCenter, String deviceId) {
        super(deviceCenter);
        this.deviceId = deviceId;
    }

    @Override
    public void execute(final UpDeviceResultCallback<String> callback) {
        UpDeviceLog.logger().info("WakeUpAction deviceId = {}", deviceId);
        if ((deviceId == null) || (deviceId.isEmpty())) {
            callback.onResult(ResultUtil.createFailureResult("900003", "非法参数错误",
                    "非法参数错误: deviceId is null or empty"));
            return;
        }

        // The delegate comes from DeviceHelper by id alone. The device center given to the
        // constructor is not used in this path.
        UsdkDeviceDelegate usdkDevice = DeviceHelper.getUsdkDevice(deviceId);
        if (usdkDevice == null) {
            // A missing delegate reuses the bad-argument code 900003, so callers cannot tell it
            // apart from an empty id by code alone.
            callback.onResult(ResultUtil.createFailureResult("900003", "非法参数错误",
                    "非法参数错误: usdkDevice is null"));
            return;
        }

        // Returns before the wake-up outcome is known. The callback below fires once the USDK
        // layer answers.
        usdkDevice.wakeUpDevice(new ICallbackDelegate<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                UpDeviceLog.logger().info("WakeUpAction deviceId = {} wakeup success", deviceId);
                // Built with createResult and an empty string as data.
                callback.onResult(ResultUtil.createResult(ResultUtil.SUCCESS_CODE, ResultUtil.SUCCESS_INFO, ""));
            }

            @Override
            public void onFailure(UsdkErrorDelegate usdkErrorDelegate) {
                // The numeric USDK error code is turned into a string so it fits the string code
                // field of the result. The failure reason becomes the result's info.
                callback.onResult(ResultUtil.createResult(String.valueOf(usdkErrorDelegate.getCode()),
                        usdkErrorDelegate.getFailureReason(), ""));
            }
        });
    }

}
