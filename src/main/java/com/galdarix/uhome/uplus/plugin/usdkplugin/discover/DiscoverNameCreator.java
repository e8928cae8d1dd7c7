/*
 * Gives discovered devices display names by numbering devices that share an app type name: the
 * first gets the bare name and later ones get the name plus a number. Three static concurrent maps
 * hold the shared state: number slots per app type, the number held by each device id, and each
 * device's cached name. getDeviceName takes a number from getAppTypeNumber and turns it into text
 * with getDeviceNameByNumber. removeDeviceNumber marks that number free, so the next device of the
 * same type can reuse it.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.discover;

import com.galdarix.uhome.uplus.foundation.entity.Device;
import com.galdarix.uhome.uplus.plugin.usdkplugin.devicelist.AppServerDeviceListManager;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginUtils;
import com.galdarix.uhome.usdk.scanner.ConfigStatus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DiscoverNameCreator {

    /**
     * Maps each app type name to its number slots: true means the number is in use and false means
     * it was freed. Slots are flagged, never deleted.
     */
    private static final Map<String, Map<Integer, Boolean>> deviceAppTypeNameMap = new ConcurrentHashMap<>();
    /**
     * Keyed by the normalized discovery device id, which gives the number assigned to that device.
     */
    private static final Map<String, Integer> deviceNumberMap = new ConcurrentHashMap<>();
    private static final Map<String, String> deviceNameMap = new ConcurrentHashMap<>();

    public static Integer getDeviceNumber(String deviceId) {
        return deviceNumberMap.get(deviceId);
    }

    /**
     * Builds the name again from the stored number instead of reading deviceNameMap, and returns
     * an empty string when the device has no number yet.
     */
    public static String findDeviceNameFromCache(String deviceId, String appTypeName) {
        if (deviceId == null || deviceId.isEmpty() || appTypeName == null || appTypeName.isEmpty()) {
            return "";
        }
        Integer deviceNumber = getDeviceNumber(deviceId);
        if (deviceNumber == null) {//没有找到前数字
            return "";
        }
        return getDeviceNameByNumber(deviceNumber, appTypeName);
    }

    public static synchronized String getDeviceName(String deviceId, String appTypeName, ConfigStatus configStatus) {
        UsdkPluginLog.logger().info("DiscoverManager getDeviceName deviceId is {}, appTypeName is {}, configStatus is {}", deviceId, appTypeName,configStatus);
        // Devices in the UP_ROUTER_ABLE state take the name from the server device list and never
        // touch the numbering maps. If the server has no such device, the code falls through to
        // numbering.
        if (configStatus == ConfigStatus.UP_ROUTER_ABLE) {//上云设备，使用服务端返回的设备名称
            Device device = AppServerDeviceListManager.getDevice(deviceId);
            if (device != null && device.getInfo() != null) {
                return device.getInfo().deviceName();
            }
        }
        if (deviceId == null || deviceId.isEmpty() || appTypeName == null || appTypeName.isEmpty()) {
            return "";
        }
        // The normalized id is the key in both device maps, and removeDeviceNumber normalizes the
        // same way so its removals hit the same entries.
        deviceId = UsdkPluginUtils.getDiscoveryDeviceId(deviceId);
        Integer deviceNumber = getDeviceNumber(deviceId);
        UsdkPluginLog.logger().info("DiscoverManager getDeviceName getDeviceNumber  number is {}", deviceNumber);
        // A device that is seen again keeps its number and cached name. If only the number is
        // known, the name is built again from it.
        if (deviceNumber != null) {
            if (deviceNameMap.containsKey(deviceId)) {
                return deviceNameMap.get(deviceId);
            }
        } else {
            // A new device gets the lowest freed number for its type, or one above the highest
            // number used so far.
            deviceNumber = getAppTypeNumber(appTypeName);
            deviceNumberMap.put(deviceId, deviceNumber);
        }
        String deviceName = getDeviceNameByNumber(deviceNumber, appTypeName);
        UsdkPluginLog.logger().info("DiscoverManager getDeviceName getDeviceNumber  name is {}", deviceName);
        deviceNameMap.put(deviceId, deviceName);
        return deviceName;
    }

    /**
     * A number of 0 or less gives an empty string and 1 gives the bare name. Any other number is
     * appended, so ("Washer", 3) gives "Washer3".
     */
    public static String getDeviceNameByNumber(Integer number, String appTypeName) {
        StringBuilder stringBuilder = new StringBuilder();
        if (number <= 0) {
            stringBuilder.append("");
        } else if (number == 1) {
            stringBuilder.append(appTypeName);
        } else {
            stringBuilder.append(appTypeName).append(number);
        }
        return stringBuilder.toString();
    }

    public static Integer getAppTypeNumber(String appTypeName) {
        UsdkPluginLog.logger().info("DiscoverManager getDeviceName getAppTypeNumber  appTypeName is {}", appTypeName);
        // A null type gives 0, which getDeviceNameByNumber turns into an empty string.
        if (appTypeName == null) {
            return 0;
        }
        Map<Integer, Boolean> numberMap = deviceAppTypeNameMap.get(appTypeName);
        if (numberMap == null) {
            UsdkPluginLog.logger().info("DiscoverManager getDeviceName getAppTypeNumber empty");
            numberMap = new ConcurrentHashMap<>();
            numberMap.put(1, true);
            deviceAppTypeNameMap.put(appTypeName, numberMap);
            return 1;
        } else {//找到最小可用数字，或者超大数字+1
            // Example: slots {1:true, 2:false, 3:true} return 2 and mark it true again, while
            // slots {1:true, 2:true} return 3.
            int maxNumber = Integer.MIN_VALUE;
            int minNumber = Integer.MAX_VALUE;
            boolean isFindNumber = false;
            for (Integer number : numberMap.keySet()) {//找最小可用数字
                UsdkPluginLog.logger().info("DiscoverManager getDeviceName getAppTypeNumber number {}, value is {}", number, numberMap.get(number));
                maxNumber = Math.max(maxNumber, number);
                // A null value and false both count as a free slot.
                if (numberMap.get(number) == null || Boolean.FALSE.equals(numberMap.get(number))) {
                    minNumber = Math.min(minNumber, number);
                    isFindNumber = true;
                }
            }
            UsdkPluginLog.logger().info("DiscoverManager getDeviceName getAppTypeNumber isFindNumber {}, maxNumber is {}, minNumber is {}", isFindNumber, maxNumber, minNumber);
            int number = isFindNumber ? minNumber : maxNumber + 1;
            numberMap.put(number, true);
            return number;
        }
    }

    public static void removeDeviceNumber(String deviceId, String appTypeName) {
        UsdkPluginLog.logger().info("DiscoverManager removeDeviceNumber deviceId is {}, appTypeName is {}", deviceId, appTypeName);
        // The app type must be the one the number was allocated under, because the slot is looked
        // up by that name.
        if (deviceId == null || deviceId.isEmpty() || appTypeName == null || appTypeName.isEmpty() || !deviceAppTypeNameMap.containsKey(appTypeName)) {
            UsdkPluginLog.logger().info("DiscoverManager removeDeviceNumber no data");
            return;
        }
        deviceId = UsdkPluginUtils.getDiscoveryDeviceId(deviceId);
        Integer number = deviceNumberMap.remove(deviceId);
        UsdkPluginLog.logger().info("DiscoverManager removeDeviceNumber number is {}", number);
        deviceNameMap.remove(deviceId);
        Map<Integer, Boolean> numberMap = deviceAppTypeNameMap.get(appTypeName);
        if (number != null && numberMap != null && numberMap.containsKey(number)) {
            UsdkPluginLog.logger().info("DiscoverManager removeDeviceNumber numberMap number is {}", number);
            numberMap.put(number, false);
        }
    }
}
