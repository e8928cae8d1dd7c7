/*
 * Holds one device's identifiers and its connection state in a mutable object with public fields.
 * Instances are built either from three or four ids, or by fromDeviceInfo, which pulls the ids out
 * of a UHomeDeviceInfo. The cloud status, mesh address, online flag, virtual flag and offline code
 * start at their defaults and are filled in later through the setters. The static getters take an
 * instance as an argument, while the instance getters read the same fields directly, so callers
 * can use either form.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;

public class DeviceBaseInfo2 {
    public String devId;
    public String uplusId;

    public String bleDevId;
    public String deviceTmpId;
    /**
     * Stays null until setCloudDeviceStatus is called, because no constructor sets it.
     */
    public DeviceStatus cloudStatus;
    /**
     * Stays 0 until setMeshElementAddress is called.
     */
    public int meshAddress;
    /**
     * The Integer type keeps null as "not yet set" until setOnline3 is called. Other fields
     * default to 0 or false.
     */
    public Integer online;
    public boolean virtual;
    /**
     * Written by setOfflineCode and read by getOfflineCode2, and it stays 0 until then.
     */
    public int offlineCode;

    /**
     * Leaves deviceTmpId null, so it must be supplied later through setDeviceTmpId if it is
     * needed.
     */
    public DeviceBaseInfo2(String devId, String uplusId, String bleDevId) {
        this.devId = devId;
        this.uplusId = uplusId;
        this.bleDevId = bleDevId;
    }

    public DeviceBaseInfo2(String devId, String uplusId, String bleDevId, String deviceTmpId) {
        this.devId = devId;
        this.uplusId = uplusId;
        this.bleDevId = bleDevId;
        this.deviceTmpId = deviceTmpId;
    }

    /**
     * Each static accessor reads the field of info directly, so passing a null info throws
     * NullPointerException instead of returning null.
     */
    public static String getDevId(DeviceBaseInfo2 info) {
        return info.devId;
    }

    public static String getBleDevId(DeviceBaseInfo2 info) {
        return info.bleDevId;
    }

    public static boolean isVirtual(DeviceBaseInfo2 info) {
        return info.virtual;
    }

    public static DeviceStatus getCloudDeviceStatus(DeviceBaseInfo2 info) {
        return info.cloudStatus;
    }

    public static String getUplusId(DeviceBaseInfo2 info) {
        return info.uplusId;
    }

    public static String getDeviceTmpId(DeviceBaseInfo2 info) {
        return info.deviceTmpId;
    }

    public static int getMeshElementAddress(DeviceBaseInfo2 info) {
        return info.meshAddress;
    }

    public String getDevIdValue() {
        return devId;
    }

    public String getUplusIdValue() {
        return uplusId;
    }

    public String getBleDevIdValue() {
        return bleDevId;
    }

    public String getDeviceTmpIdValue() {
        return deviceTmpId;
    }

    public boolean isVirtualValue() {
        return virtual;
    }

    /**
     * Returns null until setOnline3 has run, so unboxing the result into an int before that throws
     * NullPointerException.
     */
    public Integer getOnline() {
        return online;
    }

    public void setDeviceTmpId(String deviceTmpId) {
        this.deviceTmpId = deviceTmpId;
    }

    public void setVirtual(boolean virtual) {
        this.virtual = virtual;
    }

    /**
     * The int is autoboxed, so online is non-null from here on: after setOnline3(1), getOnline()
     * returns 1.
     */
    public void setOnline3(int netBle) {
        online = netBle;
    }

    public void setCloudDeviceStatus(DeviceStatus deviceStatus) {
        this.cloudStatus = deviceStatus;
    }

    public void setMeshElementAddress(int elementAddress) {
        this.meshAddress = elementAddress;
    }

    public void setOfflineCode(int pullOffline) {
        offlineCode = pullOffline;
    }

    public int getOfflineCode2() {
        return offlineCode;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null bleDevId prints as
        // bleDevId='null', while a null online prints as online=null.
        return "BaseInfo{" + "devId='" + devId + '\'' + ", uplusId='" + uplusId + '\'' + ", bleDevId='" + bleDevId + '\''
                + ", deviceTmpId='" + deviceTmpId + '\'' + ", cloudDeviceStatus=" + cloudStatus
                + ", meshElementAddress=" + meshAddress + ", online=" + online + ", isVirtual=" + virtual + ", offlineCode=" + offlineCode + '}';
    }

    /**
     * getDeviceInfo() and its BLE info are dereferenced directly, so both must be non-null.
     * Online, mesh address, cloud status, virtual flag and offline code are left at their
     * defaults.
     */
    public static DeviceBaseInfo2 fromDeviceInfo(UHomeDeviceInfo deviceInfo) {
        String devId = deviceInfo.getDeviceId();
        String deviceTmpId = deviceInfo.getDeviceTmpId();
        DeviceInfo dviceInfo = deviceInfo.getDeviceInfo();
        String uplusId = dviceInfo.getUplusId();
        String bleDevId = dviceInfo.getBleInfo().getBleDevId();
        // Uses the four-argument constructor, so the temporary id is carried over along with the
        // three other ids.
        return new DeviceBaseInfo2(devId, uplusId, bleDevId, deviceTmpId);
    }
}
