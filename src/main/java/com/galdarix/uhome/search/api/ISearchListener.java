package com.galdarix.uhome.search.api;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;

import device.DeviceBleEvent;

/**
 * Only onDeviceBleEvent has a default, so implementers must supply the add, delete and update
 * callbacks.
 */
public interface ISearchListener {
    
    /**
     * 设备被发现
     * 
     * @param deviceId 设备ID
     * @param deviceInfo 设备信息
     */
    void onDeviceAdd(String deviceId, DeviceInfo deviceInfo);
    
    /**
     * 设备被删除
     * 
     * @param deviceId 设备ID
     * @param deviceInfo 设备信息
     * @param reason 删除原因
     */
    void onDeviceDel(String deviceId, DeviceInfo deviceInfo, int reason);
    
    /**
     * 设备信息更新
     * 
     * @param deviceId 设备ID
     * @param deviceInfo 设备信息
     */
    void onDeviceUpdate(String deviceId, DeviceInfo deviceInfo);


    /**
     * 设备广播事件
     * @param deviceBleEvent 事件
     */
    default void onDeviceBleEvent(DeviceBleEvent deviceBleEvent) {
        // The default only logs the event, so overriding it is optional.
        uSDKLogger.d("onDeviceBleEvent: %s",deviceBleEvent);
    }
}
