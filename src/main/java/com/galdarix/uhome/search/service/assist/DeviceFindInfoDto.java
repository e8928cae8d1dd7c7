/*
 * Holds one device's product code, an enhanced-Wi-Fi flag, a std value, a forced-execution value,
 * and three transmit-power figures (factory, set and max), each kept separately for channel 13 and
 * for all other channels. Every field is public and also has a getter and a setter. Each JSONField
 * name equals its field name, so the JSON keys match the Java names one to one. Int fields start
 * at -1 and the flag starts at false, and toString prints all ten fields.
 */
package com.galdarix.uhome.search.service.assist;

import com.galdarix.library.json.annotation.JSONField;

public class DeviceFindInfoDto {

    @JSONField(name = "productCode")
    public String productCode;
    @JSONField(name = "wifiEnhancedAbility")
    public boolean wifiEnhancedAbility = false;
    /**
     * Every int field here starts at -1 rather than Java's default 0, so a field that was never
     * assigned can be told apart from one holding a real 0.
     */
    @JSONField(name = "std")
    public int std = -1;
    /**
     * Power figures come in pairs: the channel13 field holds the value for channel 13 and the
     * matching nonChannel13 field holds it for every other channel, so code reading a power figure
     * must pick the field by channel.
     */
    @JSONField(name = "channel13FactoryPower")
    public int channel13FactoryPower = -1;
    @JSONField(name = "nonChannel13FactoryPower")
    public int nonChannel13FactoryPower = -1;
    @JSONField(name = "channel13SetPower")
    public int channel13SetPower = -1;
    @JSONField(name = "nonChannel13SetPower")
    public int nonChannel13SetPower = -1;
    @JSONField(name = "channel13MaxPower")
    public int channel13MaxPower = -1;
    @JSONField(name = "nonChannel13MaxPower")
    public int nonChannel13MaxPower = -1;
    /**
     * forcedExec is an int, not a boolean, so besides its -1 start value it can carry any number
     * the sender supplies.
     */
    @JSONField(name = "forcedExec")
    public int forcedExec = -1;

    public int getChannel13FactoryPower() {
        return channel13FactoryPower;
    }

    public int getChannel13MaxPower() {
        return channel13MaxPower;
    }

    public int getChannel13SetPower() {
        return channel13SetPower;
    }

    public int getForcedExec() {
        return forcedExec;
    }

    public int getNonChannel13FactoryPower() {
        return nonChannel13FactoryPower;
    }

    public int getNonChannel13MaxPower() {
        return nonChannel13MaxPower;
    }

    public int getNonChannel13SetPower() {
        return nonChannel13SetPower;
    }

    public String getProductCode() {
        return productCode;
    }

    public int getStd() {
        return std;
    }

    public boolean getWifiEnhancedAbility() {
        return wifiEnhancedAbility;
    }

    public void setChannel13FactoryPower(int channel13FactoryPower) {
        this.channel13FactoryPower = channel13FactoryPower;
    }

    public void setChannel13MaxPower(int channel13MaxPower) {
        this.channel13MaxPower = channel13MaxPower;
    }

    public void setChannel13SetPower(int channel13SetPower) {
        this.channel13SetPower = channel13SetPower;
    }

    public void setForcedExec(int forcedExec) {
        this.forcedExec = forcedExec;
    }

    public void setNonChannel13FactoryPower(int nonChannel13FactoryPower) {
        this.nonChannel13FactoryPower = nonChannel13FactoryPower;
    }

    public void setNonChannel13MaxPower(int nonChannel13MaxPower) {
        this.nonChannel13MaxPower = nonChannel13MaxPower;
    }

    public void setNonChannel13SetPower(int nonChannel13SetPower) {
        this.nonChannel13SetPower = nonChannel13SetPower;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setStd(int std) {
        this.std = std;
    }

    public void setWifiEnhancedAbility(boolean wifiEnhancedAbility) {
        this.wifiEnhancedAbility = wifiEnhancedAbility;
    }

    @Override
    public String toString() {
        // Only productCode is wrapped in quotes, so a null code prints as 'null' while the numbers
        // print bare, e.g. std=-1 when it was never set.
        return "DeviceFindInfoDto{" +
                "productCode='" + productCode + '\'' +
                ", wifiEnhancedAbility=" + wifiEnhancedAbility +
                ", std=" + std +
                ", channel13FactoryPower=" + channel13FactoryPower +
                ", nonChannel13FactoryPower=" + nonChannel13FactoryPower +
                ", channel13SetPower=" + channel13SetPower +
                ", nonChannel13SetPower=" + nonChannel13SetPower +
                ", channel13MaxPower=" + channel13MaxPower +
                ", nonChannel13MaxPower=" + nonChannel13MaxPower +
                ", forcedExec=" + forcedExec +
                '}';
    }
}
