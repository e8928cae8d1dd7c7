/*
 * Callbacks for device list changes, cloud connection state, and bind or unbind by onlyId.
 * Implementers must supply every method except load completion, whose default body does nothing.
 */
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKCloudConnectionState;
import com.galdarix.uhome.usdk.api.uSDKDevice;

import java.util.List;

public interface IuSDKDeviceManagerListener {

    void onDevicesAdd(List<uSDKDevice> devices);

    /**
     * Devices remove
     * @param devices
     */
    void onDevicesRemove(List<uSDKDevice> devices);

    void onCloudConnectionStateChange(uSDKCloudConnectionState state);


    void onDeviceBind(String onlyId);

    void onDeviceUnBind(String onlyId);

    /**
     * <pre>设备加载完成时回调</pre>
     * @param deviceIds
     */
    default void onDevicesLoadComplete(List<String> deviceIds) {

    }
}
