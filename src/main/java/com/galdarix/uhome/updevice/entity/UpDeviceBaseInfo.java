/*
 * Identifies a device by protocol and device id, alongside its type, model, product number and
 * parent and sub-device numbers.
 */
package com.galdarix.uhome.updevice.entity;

/**
 * 设备基础信息：协议与设备 id 标识一台设备，其余为类型、型号、成品编码与父子设备关系。
 */
public interface UpDeviceBaseInfo {

    String protocol();

    String deviceId();

    String typeId();

    String typeName();

    String typeCode();

    String model();

    String prodNo();

    String parentId();

    String subDevNo();

    /**
     * 合并同一设备的另一份基础信息，成功合并返回 true。
     */
    boolean updateBaseInfo(UpDeviceBaseInfo deviceBaseInfo);
}
