/*
 * Declares the contract for one shared device registry. Implementations create, update and add
 * uSDKDevice objects with their base info and net type, and look devices up by id, temp id or MAC.
 * They also list all devices, online devices or mesh-holding devices, record device types and
 * clear the set.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;

import java.util.ArrayList;
import java.util.List;

public interface DeviceRegistry {

    void addDevice(uSDKDevice device, com.galdarix.uhome.usdk.api.DeviceBaseInfo2 baseInfo2, uSDKDeviceNetTypeConst connType);

    void bindNetType(uSDKDevice device, uSDKDeviceNetTypeConst netType);

    void bindDeviceInfo(uSDKDevice device, UHomeDeviceInfo deviceInfo, uSDKDeviceNetTypeConst netType);

    uSDKDevice createDevice(String deviceId, String deviceTmp, String mac);

    uSDKDevice createDevice(String deviceId, String deviceTmp, String mac, String uplusId);

    void updateDevice(uSDKDevice device, String deviceId, String deviceTmp, String mac);

    void setDeviceTypes(ArrayList<uSDKDeviceTypeConst> deviceTypes);

    ArrayList<uSDKDevice> getDevices();

    boolean hasDevice(String deviceIdOrTmpId, String deviceTmpId, String mac);

    uSDKDevice getDevice(String tmpId);

    ArrayList<uSDKDevice> getOnlineDevices();

    /** The devices that hold a BLE mesh channel. */
    List<uSDKDevice> getMeshDevices();

    ArrayList<uSDKDeviceTypeConst> getDeviceTypes();

    void clear();

    /**
     * Hands out the object stored in DeviceKeyManager.InstanceHolder rather than creating a new
     * registry.
     */
    static DeviceRegistry getInstance() {
        return DeviceKeyManager.InstanceHolder.instance;
    }
}
