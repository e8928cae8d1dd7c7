/*
 * Carries a richer network-quality snapshot mapped from JSON through @JSONField: addressing and
 * naming strings, link and signal integers, an online flag and a change time as a long. Each field
 * has a plain getter and setter, with no validation.
 */
package com.galdarix.uhome.control.base.json;

import com.galdarix.library.json.annotation.JSONField;

public class NetworkQualityInfoV2Dto {

    /**
     * ilostRatio, its, prssi, rssi and signalLevel are primitives, so any that are never set read
     * as 0, which matches a reported 0.
     */
    @JSONField(name = "ilostRatio")
    private int ilostRatio;
    @JSONField(name = "its")
    private int its;
    @JSONField(name = "lanIP")
    private String lanIP;
    @JSONField(name = "machineId")
    private String machineId;
    @JSONField(name = "moduleVersion")
    private String moduleVersion;
    @JSONField(name = "netType")
    private String netType;
    /**
     * The JSON key isOnLine maps to the field onLine, whose accessors are isOnLine() and
     * setOnLine(). The explicit name ties the field to the isOnLine key even though the field
     * itself is named onLine.
     */
    @JSONField(name = "isOnLine")
    private boolean onLine;
    @JSONField(name = "prssi")
    private int prssi;
    @JSONField(name = "rssi")
    private int rssi;
    @JSONField(name = "signalLevel")
    private int signalLevel;
    @JSONField(name = "ssid")
    private String ssid;
    /**
     * A long, so a value beyond the int range is kept whole; it reads 0 until set.
     */
    @JSONField(name = "statusLastChangeTime")
    private long statusLastChangeTime;


    public int getIlostRatio() {
        return ilostRatio;
    }

    public int getIts() {
        return its;
    }

    public String getLanIP() {
        return lanIP;
    }

    public String getMachineId() {
        return machineId;
    }

    public String getModuleVersion() {
        return moduleVersion;
    }

    public String getNetType() {
        return netType;
    }

    public int getPrssi() {
        return prssi;
    }

    public int getRssi() {
        return rssi;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public String getSsid() {
        return ssid;
    }

    public long getStatusLastChangeTime() {
        return statusLastChangeTime;
    }

    /**
     * Boolean getter with the "is" prefix; it returns false while the flag is unset.
     */
    public boolean isOnLine() {
        return onLine;
    }

    public void setIlostRatio(int ilostRatio) {
        this.ilostRatio = ilostRatio;
    }

    public void setIts(int its) {
        this.its = its;
    }

    public void setLanIP(String lanIP) {
        this.lanIP = lanIP;
    }

    public void setMachineId(String machineId) {
        this.machineId = machineId;
    }

    public void setModuleVersion(String moduleVersion) {
        this.moduleVersion = moduleVersion;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public void setOnLine(boolean onLine) {
        this.onLine = onLine;
    }

    public void setPrssi(int prssi) {
        this.prssi = prssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setSignalLevel(int signalLevel) {
        this.signalLevel = signalLevel;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setStatusLastChangeTime(long statusLastChangeTime) {
        this.statusLastChangeTime = statusLastChangeTime;
    }
}
