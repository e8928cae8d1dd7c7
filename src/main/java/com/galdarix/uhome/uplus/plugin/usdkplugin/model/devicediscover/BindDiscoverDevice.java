/*
 * Pairs a configurable device found by a scan with the production info data that goes with it,
 * plus an optional display name. Every field can be replaced later through its setter, so an
 * instance can be filled in step by step.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.model.devicediscover;

import com.galdarix.uhome.uplus.plugin.usdkplugin.appserver.data.response.GetProductionInfoData;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

public class BindDiscoverDevice {

    private GetProductionInfoData info;
    private ConfigurableDevice device;
    private String deviceName;

    /**
     * With this constructor deviceName stays null until setDeviceName is called.
     */
    public BindDiscoverDevice(GetProductionInfoData info, ConfigurableDevice device) {
        this.info = info;
        this.device = device;
    }

    /**
     * This constructor sets all three fields at once.
     */
    public BindDiscoverDevice(GetProductionInfoData info, ConfigurableDevice device, String deviceName) {
        this.info = info;
        this.device = device;
        this.deviceName = deviceName;
    }

    public GetProductionInfoData getInfo() {
        return info;
    }

    public void setInfo(GetProductionInfoData info) {
        this.info = info;
    }

    public ConfigurableDevice getDevice() {
        return device;
    }

    public void setDevice(ConfigurableDevice device) {
        this.device = device;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Builds a debug string from all three fields, calling toString on the device and on the info
     * object.
     */
    @Override
    public String toString() {
        return "BindDiscoverDevice{" +
                ", deviceName='" + deviceName + '\'' +
                ", device=" + device +
                "info=" + info +
                '}';
    }
}
