package com.galdarix.uhome.uplus.foundation.entity;

import com.galdarix.uhome.upbase.callback.UpBaseCallback;
import com.galdarix.uhome.uplus.foundation.device.DeviceInfo;
import com.galdarix.uhome.uplus.foundation.family.Room;

/**
 * 设备相关的领域接口
 */
public interface Device {

    /**
     * 获取设备ID
     */
    String deviceId();

    /**
     * 获取设备名称
     */
    String deviceName();

    /**
     * 获取设备类型
     */
    String typeId();

    /**
     * 获取设备型号
     */
    String model();

    /**
     * 获取ProductNo
     */
    String prodNo();

    /**
     * 获取设备信息
     */
    DeviceInfo getInfo();

    /**
     * 获取设备原因码
     */
    String getReasonCode();

    /**
     * 获取设备所在的房间
     */
    Room familyRoom();

    /**
     * 修改设备名称
     *
     * @param newName  - 新设备名称
     * @param callback - 回调函数
     */
    void modifyDeviceName(String newName, UpBaseCallback<String> callback);

    /**
     * 修改设备名称，并且判断名称是否已经存在
     *
     * @param name     - 新设备名称
     * @param check    - 是否验重
     * @param type     - 修改类型
     * @param callback - 回调函数
     */
    void updateAndCheckDeviceName(String name, boolean check, String type, UpBaseCallback<String> callback);
}
