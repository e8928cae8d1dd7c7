/*
 * Carries a device id and a uplusId as two public mutable fields with plain accessors; both stay
 * null until set, and toString prints them in quotes, showing 'null' for an unset value.
 */
package ble.config;

public class BleSecurityAuthDto {

    public String devId;
    public String uplusId;

    public BleSecurityAuthDto() {
    }

    public String getDevId() {
        return devId;
    }

    public String getUplusId() {
        return uplusId;
    }

    @Override
    public String toString() {
        return "BleSecurityAuthDto{" +
                "devId='" + devId + '\'' +
                ", uplusId='" + uplusId + '\'' +
                '}';
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }
}
