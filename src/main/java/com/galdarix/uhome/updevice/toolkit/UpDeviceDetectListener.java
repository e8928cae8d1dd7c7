/*
 * Receives found and lost devices in batches, plus a bare signal, with no device data, that the
 * bound device list changed.
 */
package com.galdarix.uhome.updevice.toolkit;

import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;

import java.util.List;

/**
 * 设备发现的监听：发现、丢失与设备列表（绑定关系）变化。
 */
public interface UpDeviceDetectListener {

    void onFind(List<UpDeviceBaseInfo> infoList);

    void onLose(List<UpDeviceBaseInfo> infoList);

    void onDeviceListChanged();
}
