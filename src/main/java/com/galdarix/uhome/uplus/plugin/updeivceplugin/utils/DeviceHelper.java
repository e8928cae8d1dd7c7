/*
 * Static lookups and readers over the device center's device list and each device's info extras.
 * Searches go top-level first: getDeviceWithoutProtocol matches by device id, getSubDevById scans
 * one parent's sub-device list, and getDeviceOrSubDevWithoutProtocol and getSubDevWithoutProtocol
 * combine the two. getDeviceByDeviceId, getUsdkDevice and getUSDKDeviceManager instead fetch the
 * manager from UpDeviceInjection on every call. The remaining methods read typed values from info
 * extras or parse a type id, returning null, false or -1 instead of throwing on missing data.
 */
package com.galdarix.uhome.uplus.plugin.updeivceplugin.utils;

import android.text.TextUtils;

import com.galdarix.uhome.updevice.UpDeviceCenter;
import com.galdarix.uhome.updevice.UpDeviceFilter;
import com.galdarix.uhome.updevice.UpDeviceInjection;
import com.galdarix.uhome.updevice.UpDeviceManager;
import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceManagerDelegate;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.model.DeviceInfoModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceHelper {

    /**
     * Looks for a top-level device with this id first. Only when none exists does it walk every
     * top-level device in list order and return the first sub-device whose id matches, or null if
     * neither search finds one.
     */
    public static UpDevice getDeviceOrSubDevWithoutProtocol(UpDeviceCenter upDeviceCenter, String deviceId) {
        UpDevice device = getDeviceWithoutProtocol(upDeviceCenter, deviceId);
        if (device == null) {
            String subDeviceId = deviceId;
            // Starts as null, since this branch runs only when the top-level search failed.
            UpDevice targetDevice = device;
            List<UpDevice> devList = upDeviceCenter.getDeviceList();
            if (devList != null) {
                for (UpDevice tempDev : devList) {
                    UpDevice subDevTemp = getSubDevById(tempDev, subDeviceId);
                    if (subDevTemp != null) {
                        targetDevice = subDevTemp;
                        break;
                    }
                }
            }
            device = targetDevice;
        }

        return device;
    }

    /**
     * The filter keeps only devices whose id equals deviceId, so the loop just returns the first
     * non-null entry; with duplicate ids, the center's list order decides which one wins.
     */
    public static UpDevice getDeviceWithoutProtocol(UpDeviceCenter upDeviceCenter,String deviceId){
        UpDevice targetDevice = null;

        List<UpDevice> deviceList = upDeviceCenter.getDeviceList(new UpDeviceFilter() {
            @Override
            public boolean accept(UpDevice upDevice) {
                return upDevice != null && UpDeviceHelper.equals(deviceId, upDevice.deviceId());
            }
        });

        if (deviceList != null) {
            for (UpDevice tempDev : deviceList) {
                if (tempDev != null) {
                    targetDevice = tempDev;
                    break;
                }
            }
        }

        return targetDevice;
    }

    public static UpDevice getSubDevWithoutProtocol(UpDeviceCenter upDeviceCenter, String parentDeviceId, String subDeviceId) {
        UpDevice device;
        // With a parent id, only that parent's sub-devices are searched, and an unknown parent
        // yields null through getSubDevById's null check. A blank parent id falls back to the
        // global search, which can also return a top-level device carrying subDeviceId.
        if (UpDeviceHelper.isNotBlank(parentDeviceId)) {
            UpDevice parentDevice = getDeviceWithoutProtocol(upDeviceCenter, parentDeviceId);
            device = getSubDevById(parentDevice, subDeviceId);
        } else {
            device = getDeviceOrSubDevWithoutProtocol(upDeviceCenter, subDeviceId);
        }
        return device;
    }

    /**
     * 判断子设备id和devId是否相同时用这个
     *  @param device      设备
     * @param subDevId 子设备id
     */
    public static UpDevice getSubDevById(UpDevice device, String subDevId) {
        UpDevice targetDevice = null;
        // A null parent or a blank id returns null without reading the sub-device list.
        if (device != null && !UpDeviceHelper.isBlank(subDevId)) {
            List<UpDevice> devList = device.getSubDevList();
            if (devList != null) {
                for (UpDevice tempDev : devList) {
                    if (tempDev != null && UpDeviceHelper.equals(subDevId, tempDev.deviceId())) {
                        targetDevice = tempDev;
                        break;
                    }
                }
            }
        }
        return targetDevice;
    }

    /**
     * Only a String extra is parsed, and Boolean.parseBoolean gives true just for "true" in any
     * letter case. A Boolean object, "1" or "yes" all read as false, as do missing info or a
     * missing key.
     */
    private static boolean getBoolValue(UpDevice upDevice, String key) {
        if (upDevice != null && upDevice.getInfo() != null) {
            Object value = upDevice.getInfo().getExtra(key);
            if (value instanceof String) {
                return Boolean.parseBoolean((String) value);
            }
        }
        return false;
    }

    /**
     * Returns the extra only when it is a String; any other type, a missing key or missing info
     * gives null.
     */
    public static String getStringValue(UpDevice upDevice, String key) {
        if (upDevice != null && upDevice.getInfo() != null) {
            Object value = upDevice.getInfo().getExtra(key);
            if (value instanceof String) {
                return (String) value;
            }
        }
        return null;
    }

    public static String getDeviceFamilyId(UpDevice upDevice) {
        if (upDevice == null || upDevice.getInfo() == null) {
            return null;
        }
        if (upDevice.getInfo().getExtras() == null) {
            return null;
        }
        // Reads the extras map directly instead of through getExtra, which is why the null map
        // check above is needed first.
        Object object = upDevice.getInfo().getExtras().get("DI-Relation.familyId");
        if (object instanceof String) {
            return (String) object;
        }
        return null;
    }

    // 是否为低功耗蓝牙
    public static boolean isBleDevice(UpDevice upDevice){
        if(upDevice!=null && upDevice.getInfo() != null){
            // Matching is a case-sensitive substring test, so any mode text containing "BLE"
            // counts; a null or empty mode returns false.
            String mode = (String) upDevice.getInfo().getExtra("DI-Product.comunicationMode");
            if(mode != null && mode.length() != 0){
                return mode.contains("BLE");
            }
        }
        return false;
    }

    /**
     * Returns -1 unless typeId is all hex digits and at least 30 characters long, which keeps
     * every substring read in parseTypeIdByte inside the string. Ids starting with "0" take their
     * byte from different offsets than all others.
     */
    public static int parseMainTypeCodeFromTypeId(String typeId) {
        if (isLetterDigit(typeId) && UpDeviceHelper.isNotBlank(typeId) && typeId.length() >= 30) {
            if (typeId.startsWith("0")) {
                // Example: if characters 14–15 are "A3" and 16–17 are "C0", the result is ((0xA3
                // << 2) + (0xC0 >> 6)) & 0xFF = (652 + 3) & 0xFF = 143.
                return parseTypeIdByte(typeId, 14, 2, 2, 6);
            }
            // With length 1, two single hex digits are joined: character 16 "7" and character 17
            // "B" give ((7 << 4) + 11) & 0xFF = 123.
            return parseTypeIdByte(typeId, 16, 1, 4, 0);
        }
        return -1;
    }

    /**
     * Accepts only the hex digits 0–9, a–f and A–F, not other letters; null or empty returns
     * false.
     */
    public static boolean isLetterDigit(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        String regex = "^[a-f0-9A-F]+$";
        return str.matches(regex);
    }

    /**
     * Parses length hex characters from startIndex and shifts them left, adds the next length
     * characters shifted right, and keeps the low eight bits. The caller must already have checked
     * bounds and hex content, because substring and parseInt would throw otherwise.
     */
    private static int parseTypeIdByte(String typeId, int startIndex, int length, int leftShiftBit, int rightShiftBit) {
        int endIndex = startIndex + length;
        return ((Integer.parseInt(typeId.substring(startIndex, endIndex), 16) << leftShiftBit) + (Integer.parseInt(typeId.substring(endIndex, length + endIndex), 16) >> rightShiftBit)) & 0xFF;
    }

    /**
     * Each missing step (blank id, no center, no broker or no toolkit) returns null. An empty or
     * null supported protocol is replaced by a fixed default before the center's protocol-keyed
     * lookup.
     */
    public static UpDevice getDeviceByDeviceId(String deviceId) {
        if (deviceId == null || deviceId.isEmpty()) {
            return null;
        }
        UpDeviceCenter upDeviceCenter = getDeviceCenter();
        if (upDeviceCenter == null) {
            return null;
        }

        if (upDeviceCenter.getBroker() == null || upDeviceCenter.getBroker().getToolkit() == null) {
            return null;
        }

        String protocol = upDeviceCenter.getBroker().getToolkit().getSupportProtocol();
        if (protocol == null || protocol.isEmpty()) {
            protocol = "haier-usdk";
        }

        // 查找设备
        return upDeviceCenter.getDevice(protocol, deviceId);
    }

    /**
     * UpDeviceManager is assignable to UpDeviceCenter here, so the injected manager also serves as
     * the center.
     */
    private static UpDeviceCenter getDeviceCenter() {
        return UpDeviceInjection.getInstance().getManager();
    }

    /**
     * A null list returns null, while an empty one returns an empty map. Entries with no device or
     * no id are skipped, and a later device with the same id replaces the earlier model. Every
     * model gets the same familyId.
     */
    public static Map<String, DeviceInfoModel> convertDeviceListToDeviceInfoModels(List<UpDevice> deviceList, String familyId) {
        if (deviceList == null) {
            return null;
        }

        Map<String, DeviceInfoModel> deviceModelMap = new HashMap<>();
        for (UpDevice device : deviceList) {
            if (device == null || device.deviceId() == null) {
                continue;
            }
            DeviceInfoModel deviceInfoModel = DeviceInfoModel.create(device, familyId);
            String key = device.deviceId();
            deviceModelMap.put(key, deviceInfoModel);
        }
        return deviceModelMap;
    }

    /**
     * The id is passed to the uSDK manager unchecked; null comes back only when no injected
     * manager exists.
     */
    public static UsdkDeviceDelegate getUsdkDevice(String deviceId) {
        UsdkDeviceManagerDelegate usdkDeviceManager = getUSDKDeviceManager();
        if (usdkDeviceManager == null) {
            return null;
        }
        return usdkDeviceManager.getDevice(deviceId);
    }

    public static UsdkDeviceManagerDelegate getUSDKDeviceManager() {
        UpDeviceManager upDeviceManager = UpDeviceInjection.getInstance().getManager();
        if(upDeviceManager != null){
            return upDeviceManager.getUsdkDeviceManager();
        }
        return null;
    }
}
