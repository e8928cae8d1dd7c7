/*
 * Carries three strings that only the constructor sets. The class has no setters, so the values do
 * not change after construction.
 */
package com.galdarix.uhome.config.entity;

public class DeviceRegisterInfoV6 {
    private String challengeCode2;
    private String swShortId;
    private String deviceRegisterInfo;

    public DeviceRegisterInfoV6(String challengeCode2, String swShortId, String deviceRegisterInfo) {
        this.challengeCode2 = challengeCode2;
        this.swShortId = swShortId;
        this.deviceRegisterInfo = deviceRegisterInfo;
    }

    public String getChallengeCode2() {
        return challengeCode2;
    }

    public String getDeviceRegisterInfo() {
        return deviceRegisterInfo;
    }

    public String getSwShortId() {
        return swShortId;
    }

    @Override
    public String toString() {
        // Includes all three fields verbatim, so any log of this object shows challengeCode2 and
        // deviceRegisterInfo in full.
        return "DeviceRegisterInfoV6{" +
                "challengeCode2='" + challengeCode2 + '\'' +
                ", swShortId='" + swShortId + '\'' +
                ", deviceRegisterInfo='" + deviceRegisterInfo + '\'' +
                '}';
    }
}
