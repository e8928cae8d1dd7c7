/*
 * Holds the payload for a device bind call: a BindRequest carries a list of DeviceBindInfo
 * entries, and each entry is a plain holder of MAC, name, type id and model strings set and read
 * through accessors.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.data.safeguardserver.request;

import java.util.List;

public class BindRequest extends IRequest {
    /**
     * Stored as passed, with no copy or null check, so the caller's list is the one that gets sent
     * and logged.
     */
    private List<DeviceBindInfo> deviceBindInfos;

    public void setDeviceBindInfos(List<DeviceBindInfo> deviceBindInfos) {
        this.deviceBindInfos = deviceBindInfos;
    }

    public List<DeviceBindInfo> getDeviceBindInfos() {
        return deviceBindInfos;
    }

    /**
     * Static nested, so entries can be built without a BindRequest instance, as BindBySafeguard
     * does before attaching its list.
     */
    public static class DeviceBindInfo {
        private String deviceMac;
        private String deviceName;
        private String deviceTypeid;
        private String deviceUModel;

        public void setDeviceMac(String deviceMac) {
            this.deviceMac = deviceMac;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setDeviceTypeid(String deviceTypeid) {
            this.deviceTypeid = deviceTypeid;
        }

        public void setDeviceUModel(String deviceUModel) {
            this.deviceUModel = deviceUModel;
        }

        public String getDeviceMac() {
            return deviceMac;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getDeviceTypeid() {
            return deviceTypeid;
        }

        public String getDeviceUModel() {
            return deviceUModel;
        }
    }

}
