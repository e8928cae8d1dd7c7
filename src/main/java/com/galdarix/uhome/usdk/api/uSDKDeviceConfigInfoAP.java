/*
 * Holds the SSID, power value and encryption type of one access point as a fixed value object, as
 * built by uSDKDeviceConfigInfo.getAplist.
 */
package com.galdarix.uhome.usdk.api;

import java.io.Serializable;

public class uSDKDeviceConfigInfoAP implements Serializable {
    private static final long serialVersionUID = 4511821586034710205L;

    private String ssid;
    
    private int power;
    
    /**
     * Set only in the constructor and never changed afterwards.
     */
    private uSDKApEncryptionTypeConst encryptionType;

    public uSDKDeviceConfigInfoAP(String ssid, int power, uSDKApEncryptionTypeConst encryptionType) {
        this.ssid = ssid;
        this.power = power;
        this.encryptionType = encryptionType;
    }

    public uSDKApEncryptionTypeConst getEncryptionType() {
        return encryptionType;
    }

    public int getPower() {
        return power;
    }

    public String getSsid() {
        return ssid;
    }

    @Override
    public String toString() {
        // The quote before the SSID is not closed, so an SSID of "home" prints as ssid='home,
        // power=....
        return "uSDKDeviceConfigInfoAP{" +
            "ssid='" + ssid +
            ", power=" + power +
            ", encryptionType=" + encryptionType +
            '}';
    }
}
