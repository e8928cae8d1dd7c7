/*
 * Looks up a device id in the logged-in user's device list, which the injected user domain holds.
 * getDeviceListFromLocal returns that list only when the domain reports LOGGED_IN and has a user,
 * and null otherwise. getDevice scans the list for a case-insensitive id match. isDeviceNotBind
 * treats any miss as unbound.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.devicelist;

import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.foundation.UpUserLoginState;
import com.galdarix.uhome.uplus.foundation.entity.Device;
import com.galdarix.uhome.uplus.foundation.entity.User;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;

import java.util.List;

public class AppServerDeviceListManager {

    /**
     * 设备是否未绑定
     */
    public static boolean isDeviceNotBind(String deviceId) {
        // A null here covers three cases: logged out, an empty or missing list, and no matching
        // id. All three count as not bound.
        Device device = getDevice(deviceId);
        if (device == null) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * 获取设备
     */
    public static Device getDevice(String deviceId) {
        List<Device>  deviceList = getDeviceListFromLocal();
        if (deviceList == null ||  deviceList .isEmpty()) {
            UsdkPluginLog.logger().info("AppServerDeviceListManager deviceList is  null {}", deviceId);
            return null;
        }
        Device targetDev = null;
        if (deviceList != null) {
            for (Device device : deviceList) {
                // Entries with a null or empty id are skipped, and the first match is returned, so
                // "abc" finds a stored "ABC".
                if (device != null && device.deviceId() != null && !device.deviceId().isEmpty()) {
                    if (deviceId.equalsIgnoreCase(device.deviceId())) {
                        targetDev = device;
                        UsdkPluginLog.logger().info("AppServerDeviceListManager deviceId {} device is {}", deviceId , targetDev);
                        return targetDev;
                    }
                }
            }
        }
        UsdkPluginLog.logger().info("AppServerDeviceListManager getDevice is  null {}", deviceId);
        return null;
    }

    public static List<Device> getDeviceListFromLocal() {
        UpUserDomain userDomain = UpUserDomainInjection.provideUserDomain();
        // A present domain that is not LOGGED_IN takes the same null path as a missing domain,
        // although the log text names only the null case.
        if (userDomain != null && userDomain.getLoginState() == UpUserLoginState.LOGGED_IN) {
            User user = userDomain.getUser();
            if (user == null) {
                UsdkPluginLog.logger().info("getDeviceListFromLocal user is  null");
                return null;
            }
            return user.getDeviceList(null);
        } else {
            UsdkPluginLog.logger().info("getDeviceListFromLocal userDomain is  null");
        }
        return null;
    }

}
