package com.galdarix.uhome.updevice.device.api;

import com.galdarix.uhome.updevice.device.UpDevice;

import java.util.List;

/**
 * 当前选中的家庭监听
 */
public interface CurrentFamilyDeviceListListener {

    /**
     * 设备列表变化时通知
     * @param list 设备列表
     * @param familyId 家庭Id
     */
    void onDeviceListChange(List<UpDevice> list, String familyId);
}
