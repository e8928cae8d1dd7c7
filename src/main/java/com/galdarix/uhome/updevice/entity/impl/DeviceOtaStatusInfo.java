/*
 * Immutable pairing of a module upgrade stage with a progress percentage, both given at
 * construction; the stage is readable directly and both values appear in the string form.
 */
package com.galdarix.uhome.updevice.entity.impl;

import com.galdarix.uhome.updevice.entity.UpDeviceOtaStatus;

/**
 * 模块升级状态与进度（结束时进度为 -1）。
 */
public class DeviceOtaStatusInfo {

    private final UpDeviceOtaStatus status;
    private final float percent;

    public DeviceOtaStatusInfo(UpDeviceOtaStatus status, float percent) {
        this.status = status;
        this.percent = percent;
    }

    public UpDeviceOtaStatus getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "DeviceOtaStatusInfo{status=" + status + ", percent=" + percent + "}";
    }
}
