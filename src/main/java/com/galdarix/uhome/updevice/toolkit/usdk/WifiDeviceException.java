/*
 * Failures of the uSDK toolkit, all carrying the FAILURE code with no data; the nested type names
 * the unknown device in its message and leaves the extra code null.
 */
package com.galdarix.uhome.updevice.toolkit.usdk;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.exception.UpDeviceException;

/**
 * uSDK 设备工具的异常。
 */
public class WifiDeviceException extends UpDeviceException {

    public WifiDeviceException(String extraCode, String extraInfo) {
        super(UpDeviceResult.ErrorCode.FAILURE, null, extraCode, extraInfo);
    }

    /**
     * uSDK 的设备列表里没有该设备。
     */
    public static class NotExistsException extends WifiDeviceException {
        public NotExistsException(String deviceId) {
            super(null, "设备不存在: '" + deviceId + "'");
        }
    }
}
