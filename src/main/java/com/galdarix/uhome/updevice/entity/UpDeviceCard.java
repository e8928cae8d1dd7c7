package com.galdarix.uhome.updevice.entity;

/**
 * Device id, family, sharing and aggregation flags, plus card sort and status.
 */
public interface UpDeviceCard {

    /**
     * 获取设备Id
     *
     * @return 设备Id
     */
    public String getDeviceId();

    /**
     * 返回设备所在家庭Id
     *
     * @return familyId 家庭Id
     */
    public String getFamilyId();

    /**
     * 是否为共享设备
     */
    public boolean isSharedDevice();

    /**
     * 是否为聚合设备
     */
    public boolean isAggregateDevice();

    UpDeviceCardInfo getDeviceCardInfo();
}
