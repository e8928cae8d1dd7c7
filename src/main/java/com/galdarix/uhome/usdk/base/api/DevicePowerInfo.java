/*
 * Carries nine values for a device: factory, set and maximum numbers, each kept separately for
 * channel 13 and for the other channels, plus forcedExec, std and a Wi-Fi enhancement flag. It is
 * a plain mutable bean where each getter and setter reads or writes one field. isValid decides
 * whether the two factory values were filled in, and toString renders every field for logging.
 */
package com.galdarix.uhome.usdk.base.api;

public class DevicePowerInfo {

    /**
     * Fields are package-private ints that start at 0, so a newly created instance already passes
     * isValid unless a caller writes -1 into a factory value.
     */
    int channel13FactoryPower;
    int nonChannel13FactoryPower;
    int channel13SetPower;
    int nonChannel13SetPower;
    int channel13MaxPower;
    int nonChannel13MaxPower;

    int forcedExec;
    int std;
    boolean wifiEnhancedAbility;

    public boolean isWifiEnhancedAbility() {
        return wifiEnhancedAbility;
    }
    public void setWifiEnhancedAbility(boolean wifiEnhancedAbility) {
        this.wifiEnhancedAbility = wifiEnhancedAbility;
    }
    public int getStd(){
        return std;
    }
    public void setStd(int std){
        this.std=std;
    }
    public int getChannel13FactoryPower() {
        return channel13FactoryPower;
    }
    public void setChannel13FactoryPower(int channel13FactoryPower) {
        this.channel13FactoryPower = channel13FactoryPower;
    }
    public int getNonChannel13FactoryPower() {
        return nonChannel13FactoryPower;
    }
    public void setNonChannel13FactoryPower(int nonChannel13FactoryPower) {
        this.nonChannel13FactoryPower = nonChannel13FactoryPower;
    }
    public int getChannel13SetPower() {
        return channel13SetPower;
    }
    public void setChannel13SetPower(int channel13SetPower) {
        this.channel13SetPower = channel13SetPower;
    }
    public int getNonChannel13SetPower() {
        return nonChannel13SetPower;
    }
    public void setNonChannel13SetPower(int nonChannel13SetPower) {
        this.nonChannel13SetPower = nonChannel13SetPower;
    }
    public int getChannel13MaxPower() {
        return channel13MaxPower;
    }
    public void setChannel13MaxPower(int channel13MaxPower) {
        this.channel13MaxPower = channel13MaxPower;
    }
    public int getNonChannel13MaxPower() {
        return nonChannel13MaxPower;
    }
    public void setNonChannel13MaxPower(int nonChannel13MaxPower) {
        this.nonChannel13MaxPower = nonChannel13MaxPower;
    }
    public int getForcedExec() {
        return forcedExec;
    }
    public void setForcedExec(int forcedExec) {
        this.forcedExec = forcedExec;
    }


    /**
     * -1 marks a missing factory value, and only the two factory fields are checked; set, max,
     * forcedExec and std values do not count. Example: channel13FactoryPower 10 with
     * nonChannel13FactoryPower -1 gives false, while 10 and 0 give true.
     */
    public boolean isValid() {
        if (channel13FactoryPower != -1 && nonChannel13FactoryPower != -1) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // The log text starts with the label DeviceFindInfoDto rather than this class's name, so
        // searches through logs for these values must use that label.
        return "DeviceFindInfoDto{" +
                "wifiEnhancedAbility=" + wifiEnhancedAbility +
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
