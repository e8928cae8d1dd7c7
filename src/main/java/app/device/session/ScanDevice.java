/*
 * Holds one scanned device's advertised fields and derives its DeviceType and middle type from a
 * type string whose format depends on the version field. Identity is the id alone: equals and
 * hashCode ignore every other field, so scan results with the same id collapse into one entry in
 * hash-based collections.
 */
package app.device.session;

import com.galdarix.uhome.usdk.base.api.DeviceType;

import java.io.Serializable;

@Deprecated
public class ScanDevice implements Serializable {

    public String manufacturer;
    public DeviceType deviceType;
    /**
     * Sub-type taken from hex characters 2 to 4 of the type when the version is 5 or more; 0
     * otherwise.
     */
    public int middleType;
    public String devIdSuffix;
    public String ssid;
    public String version;
    public String configType;
    public String id;
    public boolean supportNoPwdConfig;
    public String devId;

    /**
     * @param manufacturer 厂商
     * @param version      版本号
     * @param id           设备的设备号
     */

    public ScanDevice(String manufacturer, String type, String devIdSuffix, String version, String configType, String ssid, String id, boolean supportNoPwdConfig, String devId) {
        this.manufacturer = manufacturer;
        this.devIdSuffix = devIdSuffix;
        this.version = version;
        this.configType = configType;
        this.ssid = ssid;
        this.id = id;
        this.supportNoPwdConfig = supportNoPwdConfig;
        this.devId = devId;

        // Must run after version is assigned, because parseType reads it through getVersion; the
        // type string itself is not stored.
        parseType(type);
    }

    /**
     * At version 5 or above, type is read as hex: "0A1F" gives DeviceType.getInstance(10) and
     * middleType 31. Lower or unparsable versions, including null, use getInstanceByAb with
     * middleType 0.
     */
    public final void parseType(String type) {
        int parsedVersion;
        try {
            parsedVersion = Integer.parseInt(getVersion());
        } catch (Exception e) {
            parsedVersion = 0;
        }
        if (parsedVersion >= 5) {
            int baseType = parseHex(type, 0, 2);
            this.deviceType = DeviceType.getInstance(baseType);

            int subType = parseHex(type, 2, 4);
            this.middleType = subType;
        } else {
            this.deviceType = DeviceType.getInstanceByAb(type);
            this.middleType = 0;
        }
    }

    public void setConfigType(String configType) {
        this.configType = configType;
    }

    public String getDevId() {
        return devId;
    }

    public String getDevIdSuffix() {
        return devIdSuffix;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }

        ScanDevice scanDevice = (ScanDevice) obj;

        // Two devices with null ids are equal; otherwise the ids must match exactly.
        return ((id != null) ? id.equals(scanDevice.getId()) : (scanDevice.getId() == null));
    }

    public String getId() {
        return id;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public int getMiddleType() {
        return middleType;
    }

    @Override
    public int hashCode() {
        return ((id != null) ? id.hashCode() : 0);
    }


    public String getSsid() {
        return ssid;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public String getVersion() {
        return version;
    }

    /**
     * "3" or "12" give true; "2", null or a non-numeric string give false.
     */
    public boolean isVersion3Plus() {
        try {
            return Integer.parseInt(version) >= 3;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isSupportNoPwdConfig() {
        return supportNoPwdConfig;
    }

    @Override
    public String toString() {
        return "ScanDevice{" +
                "manufacturer=" + manufacturer +
                ", deviceType=" + deviceType +
                ", middleType=" + middleType +
                ", devIdSuffix=" + devIdSuffix +
                ", ssid=" + ssid +
                ", version=" + version +
                ", configType=" + configType +
                ", id=" + id +
                ", supportNoPwdConfig=" + supportNoPwdConfig +
                ", devId=" + devId +
                '}';
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    /**
     * Parses type from start up to end as hex. A null type, a string shorter than end, or non-hex
     * characters all give 0, so a malformed type maps to base type 0.
     */
    public final int parseHex(String type, int start, int end) {
        try {
            return Integer.valueOf(type.substring(start, end), 16);
        } catch (Exception e) {
            return 0;
        }
    }

    public String getConfigType() {
        return configType;
    }

    public void setSupportNoPwdConfig(boolean supportNoPwdConfig) {
        this.supportNoPwdConfig = supportNoPwdConfig;
    }
}
