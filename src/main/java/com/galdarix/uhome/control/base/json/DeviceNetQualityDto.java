/*
 * Holds device network-quality values mapped from JSON through @JSONField: five strings describing
 * hardware, software and network type, plus an integer strength. Each JSON key is spelled the same
 * as its field. Plain getters and setters, with no checks or conversions.
 */
package com.galdarix.uhome.control.base.json;

import com.galdarix.library.json.annotation.JSONField;

public class DeviceNetQualityDto {

    @JSONField(name = "hardwareType")
    private String hardwareType;
    @JSONField(name = "hardwareVers")
    private String hardwareVers;
    @JSONField(name = "netType")
    private String netType;
    @JSONField(name = "softwareType")
    private String softwareType;
    @JSONField(name = "softwareVers")
    private String softwareVers;
    /**
     * A primitive int, so strength starts at 0 and can never be null; an unset value reads the
     * same as a reported 0.
     */
    @JSONField(name = "strength")
    private int strength;

    public String getHardwareType() {
        return hardwareType;
    }

    public String getHardwareVers() {
        return hardwareVers;
    }

    public String getNetType() {
        return netType;
    }

    public String getSoftwareType() {
        return softwareType;
    }

    public String getSoftwareVers() {
        return softwareVers;
    }

    public int getStrength() {
        return strength;
    }

    public void setHardwareType(String hardwareType) {
        this.hardwareType = hardwareType;
    }

    public void setHardwareVers(String hardwareVers) {
        this.hardwareVers = hardwareVers;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public void setSoftwareType(String softwareType) {
        this.softwareType = softwareType;
    }

    public void setSoftwareVers(String softwareVers) {
        this.softwareVers = softwareVers;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }
}
