/*
 * Detects whether the current family or its device list has changed since the last check, keeping
 * one static family id and a map from device id to a rolling hash code.
 * isCurrentFamilyDeviceListChange builds a fresh map from the device list and compares both the id
 * and the map with the stored ones. It then always replaces the stored state, so a repeat call
 * with identical input returns false. updateDeviceListHashMap records state without comparing, and
 * clearData resets the id and the map.
 */
package com.galdarix.uhome.updevice.utils;

import com.galdarix.uhome.updevice.UpDeviceLog;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceBaseInfo;
import com.galdarix.uhome.updevice.model.DeviceInfo;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 判断当前家庭设备列表HashCode是否发生变化
 */
public class CurrentFamilyDeviceListManager {
    /**
     * Starts as null, so isFamilyChange(null) is false until an id has been stored; clearData sets
     * it to an empty string instead of null.
     */
    private static String currentFamilyId;
    private static final ConcurrentHashMap<String, Integer> familyIdHashCodeMap = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, UpDeviceInfo> familyIdDeviceInfoMap = new ConcurrentHashMap<>();

    /**
     * Replaces rather than merges: clearing first keeps device ids missing from the new list from
     * lingering and hiding a change on the next comparison.
     */
    private static void setCurrentFamilyHashCode(String newFamilyId,
                                                 Map<String, Integer> newHashCodeMap) {
        currentFamilyId = newFamilyId;
        //clear old family data
        familyIdHashCodeMap.clear();
        familyIdHashCodeMap.putAll(newHashCodeMap);
    }

    public static boolean isFamilyChange(String newFamilyId) {
        return !Objects.equals(newFamilyId, currentFamilyId);
    }

    public static void updateDeviceListHashMap(String newFamilyId, List<UpDevice> deviceList) {
        Map<String, Integer> newHashCodeMap = getDeviceListHashCodeMap(deviceList);
        UpDeviceLog.logger().info("updateDeviceListHashMap newFamilyId is {}, newHashCodeMap is {}"
                , newFamilyId, newHashCodeMap);
        setCurrentFamilyHashCode(newFamilyId, newHashCodeMap);
    }

    /**
     * 判断家庭或设备列表是否发生变化，并记录新的家庭及设备列表HashCode
     *
     * @param newFamilyId familyId
     * @param deviceList devices
     * @return isCurrentFamilyDeviceListChange
     */
    public static boolean isCurrentFamilyDeviceListChange(String newFamilyId,
                                                          List<UpDevice> deviceList) {
        UpDeviceLog.logger().info("isCurrentFamilyDeviceListChange currentFamilyId is {}",
                currentFamilyId);
        Map<String, Integer> newHashCodeMap = getDeviceListHashCodeMap(deviceList);
        UpDeviceLog.logger().info("isCurrentFamilyDeviceListChange " +
                        "newFamilyId is {}, newHashCode is {}"
                , newFamilyId, newHashCodeMap);
        // Map equality checks every entry, so an added or removed device, or a changed info hash,
        // alters at least one value and counts as a change; reordering devices with different info
        // hashes changes the cumulative values too.
        boolean deviceListChange = isFamilyChange(newFamilyId)//check family change
                || !Objects.equals(newHashCodeMap, familyIdHashCodeMap);//check devices change
        UpDeviceLog.logger().info("isCurrentFamilyDeviceListChange result is {}",
                deviceListChange);
        setCurrentFamilyHashCode(newFamilyId, newHashCodeMap);
        return deviceListChange;
    }

    public static void clearData() {
        currentFamilyId = "";
        familyIdHashCodeMap.clear();
    }

    /**
     * Each value is cumulative, not per device: starting from 600690, code = code * 31 +
     * hash(info) over every earlier non-null entry, wrapping on int overflow. With info hashes 1
     * and 2, the first device gets 600690*31+1 = 18621391 and the second gets 18621391*31+2 =
     * 577263123. A null or empty list yields an empty map.
     */
    private static Map<String, Integer> getDeviceListHashCodeMap(
            List<UpDevice> deviceList) {
        ConcurrentHashMap<String, Integer> newHashCodeMap = new ConcurrentHashMap<>();
        if (deviceList != null && !deviceList.isEmpty()) {
            int code = 600690;
            for (UpDevice device : deviceList) {
                // Null devices and null infos are skipped before the code is updated, so they have
                // no effect on the hash sequence.
                if (device == null) {
                    UpDeviceLog.logger().info("isCurrentFamilyDeviceListChange device is null");
                    continue;
                }
                UpDeviceInfo deviceInfo = device.getInfo();
                if (deviceInfo == null) {
                    UpDeviceLog.logger().info("isCurrentFamilyDeviceListChange deviceInfo is null");
                    continue;
                }
                code = code * 31 + Objects.hashCode(deviceInfo);
                UpDeviceLog.logger().info(
                        "isCurrentFamilyDeviceListChange deviceInfo is {}, code is {}", deviceInfo,
                        code);
                // ConcurrentHashMap rejects null keys, so a null deviceId throws
                // NullPointerException here; with a duplicate deviceId, only the later cumulative
                // code is kept.
                newHashCodeMap.put(deviceInfo.deviceId(), code);
            }
        }
        return newHashCodeMap;
    }

    private static Map<String, UpDeviceInfo> getDeviceInfoMap(
            List<UpDevice> deviceList) {
        ConcurrentHashMap<String, UpDeviceInfo> deviceInfos = new ConcurrentHashMap<>();
        if (deviceList != null) {
            if (!deviceList.isEmpty()) {
                for (UpDevice device : deviceList) {
                    if (null == device) {
                        UpDeviceLog.logger().info("getDeviceInfoMap device is null");
                        continue;
                    }
                    UpDeviceInfo deviceInfo = device.getInfo();
                    if (null == deviceInfo) {
                        UpDeviceLog.logger().info("getDeviceInfoMap deviceInfo is null");
                        continue;
                    }
                    // Puts a new DeviceInfo into the static familyIdDeviceInfoMap, keyed by device
                    // id and built from the base fields and extras of each non-null info.
                    DeviceBaseInfo oriDeviceInfo = new DeviceBaseInfo(deviceInfo.protocol(),
                            deviceInfo.deviceId(), deviceInfo.typeId(), deviceInfo.typeName(),
                            deviceInfo.typeCode(), deviceInfo.model(), deviceInfo.prodNo(),
                            deviceInfo.parentId(), deviceInfo.subDevNo());
                    DeviceInfo backupDeviceInfo = new DeviceInfo(oriDeviceInfo);
                    backupDeviceInfo.putExtras(deviceInfo.getExtras());
                    familyIdDeviceInfoMap.put(deviceInfo.deviceId(), backupDeviceInfo);
                    int code = 600690;
                    UpDeviceLog.logger().info("getDeviceInfoMap deviceInfo is {}, code is {}",
                            deviceInfo, code);
                }
            }
        }
        return deviceInfos;
    }
}
