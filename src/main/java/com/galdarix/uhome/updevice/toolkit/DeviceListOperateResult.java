/*
 * Splits the devices of one batch operation into those it succeeded on and those it failed on.
 * Both lists start empty and mutable, so an untouched result reports no devices rather than null.
 * The setters store the given list itself, so later changes to that list show through.
 */
package com.galdarix.uhome.updevice.toolkit;

import com.galdarix.uhome.updevice.entity.impl.DeviceBaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量操作设备的结果：成功与失败的设备。
 */
public class DeviceListOperateResult {

    private List<DeviceBaseInfo> successList = new ArrayList<>();
    private List<DeviceBaseInfo> failureList = new ArrayList<>();

    public List<DeviceBaseInfo> getSuccessList() {
        return successList;
    }

    public void setSuccessList(List<DeviceBaseInfo> successList) {
        this.successList = successList;
    }

    public List<DeviceBaseInfo> getFailureList() {
        return failureList;
    }

    public void setFailureList(List<DeviceBaseInfo> failureList) {
        this.failureList = failureList;
    }

    @Override
    public String toString() {
        return "DeviceListOperateResult{successList=" + successList + ", failureList=" + failureList + "}";
    }
}
