/*
 * Serializable value for one scanned access point: its SSID, its signal value and its encryption
 * type. The fields are public and can also be read through getters.
 */
package app.mesh.callback;

import java.io.Serializable;

public class ApInfo2 implements Serializable {

    public String ssid;    // ap ssid
    public int power;     // ap 信号强度
    public ApEncryptionType encryptionType;  //ap加密类型

    public ApInfo2(String ssid, int power, ApEncryptionType encryptionType) {
        this.ssid = ssid;
        this.power = power;
        this.encryptionType = encryptionType;
    }

    public ApEncryptionType getEncryptionType() {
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
        // The printed prefix differs from the class name, so log searches must use this prefix. A
        // null encryptionType prints as null.
        return  "uSDKDeviceConfigInfoAP{" +
                 "ssid='" + ssid +
                 ", power=" + power +
                 ", encryptionType=" + encryptionType +
                 '}';
    }
}
