/*
 * Immutable snapshot of a device's network quality: online flag, machine id, network type, SSID,
 * LAN IP, module version, signal figures and a status change time. Every field is final and set
 * once by the constructor, and the class has only getters.
 */
package com.galdarix.uhome.updevice.entity.impl;

/**
 * 设备的网络质量。
 */
public class DeviceNetWorkQualityInfo {

    /**
     * Online flag as captured when the snapshot was built; later changes do not reach this object.
     */
    private final boolean online;
    private final String machineId;
    private final String netType;
    private final String ssid;
    private final String lanIP;
    private final String moduleVersion;
    /**
     * Signal readings stored as plain ints, in whatever scale the source reports.
     */
    private final int rssi;
    private final int prssi;
    private final int signalLevel;
    private final int ilostRatio;
    private final int its;
    /**
     * A long timestamp of the last status change; its unit is set by whoever builds the snapshot.
     */
    private final long statusLastChangeTime;

    /**
     * The constructor takes twelve values in field order; several neighbouring parameters share a
     * type, so the compiler cannot catch two of them being swapped.
     */
    public DeviceNetWorkQualityInfo(boolean online, String machineId, String netType, String ssid, String lanIP,
                                    String moduleVersion, int rssi, int prssi, int signalLevel, int ilostRatio,
                                    int its, long statusLastChangeTime) {
        this.online = online;
        this.machineId = machineId;
        this.netType = netType;
        this.ssid = ssid;
        this.lanIP = lanIP;
        this.moduleVersion = moduleVersion;
        this.rssi = rssi;
        this.prssi = prssi;
        this.signalLevel = signalLevel;
        this.ilostRatio = ilostRatio;
        this.its = its;
        this.statusLastChangeTime = statusLastChangeTime;
    }

    public boolean isOnline() {
        return online;
    }

    public String getMachineId() {
        return machineId;
    }

    public String getNetType() {
        return netType;
    }

    public String getSsid() {
        return ssid;
    }

    public String getLanIP() {
        return lanIP;
    }

    public String getModuleVersion() {
        return moduleVersion;
    }

    public int getRssi() {
        return rssi;
    }

    public int getPrssi() {
        return prssi;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public int getIlostRatio() {
        return ilostRatio;
    }

    public int getIts() {
        return its;
    }

    public long getStatusLastChangeTime() {
        return statusLastChangeTime;
    }
}
