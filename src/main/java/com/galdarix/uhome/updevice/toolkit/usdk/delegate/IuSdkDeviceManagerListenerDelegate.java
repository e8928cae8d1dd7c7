/*
 * Listener for changes to the uSDK device list. Adds and removes arrive as lists of device
 * delegates, while bind and unbind report a single device id string.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.delegate;

import java.util.List;

/**
 * uSDK 设备列表的监听：设备加入、移除与绑定变化。
 */
public interface IuSdkDeviceManagerListenerDelegate {

    void onDevicesAdd(List<UsdkDeviceDelegate> devices);

    void onDevicesRemove(List<UsdkDeviceDelegate> devices);

    /**
     * Bind changes carry only the device id, not a device delegate, unlike the add and remove
     * events.
     */
    void onDeviceBind(String deviceId);

    void onDeviceUnBind(String deviceId);
}
