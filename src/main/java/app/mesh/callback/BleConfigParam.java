/*
 * Mutable holder for the three identifiers that start a BLE configuration: a BLE device id, a
 * device id and a temporary device id. All three start as null and are set one at a time.
 */
package app.mesh.callback;

public class BleConfigParam {

    public String bleDevId;   // 设备BLE Id
    public String devId;   // 设备Id
    public String deviceTmpId; // 设备tmpId


    public String getBleDevId() {
        return bleDevId;
    }

    public String getDevId() {
        return devId;
    }

    public String getDeviceTmpId() {
        return deviceTmpId;
    }

    @Override
    public String toString() {
        // Logged under a prefix that differs from the class name, and any unset id prints as the
        // text null.
        return "BleCfgSimpleParam{" +
                "bleDevId=" + bleDevId +
                ", devId='" + devId +
                ", deviceTmpId='" + deviceTmpId +
                '}';
    }

    public void setBleDevId(String bleDevId) {
        this.bleDevId = bleDevId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setDeviceTmpId(String deviceTmpId) {
        this.deviceTmpId = deviceTmpId;
    }
}
