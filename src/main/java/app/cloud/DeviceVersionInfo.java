/*
 * Serializable holder of a device's software, hardware and module version details with plain
 * accessors. getMac returns an empty string in place of a blank mac, and moduleTypeToName maps a
 * numeric module type to one of the three module name constants.
 */
package app.cloud;

import com.galdarix.library.common.util.StringUtil;

import java.io.Serializable;

/**
 * 设备版本信息
 */
public class DeviceVersionInfo implements Serializable {

    /**
     * Name returned by moduleTypeToName for type 1.
     */
    public final static String BLE_MESH_MODULE = "blemeshmodule";

    /**
     * Name for type 2, and also the fallback for any unknown type.
     */
    public final static String BLE_SDK_MODULE = "blesdkmodule";

    /**
     * Name for type 3.
     */
    public final static String BLE_MODULE = "blemodule";

    public String softType;

    public String softVer;

    public String hardType;

    public String hardVer;

    public String devVersion;

    /**
     * Numeric module type; moduleTypeToName turns it into a name.
     */
    public int moduleType;

    public String mac;

    public String getDevVersion() {
        return devVersion;
    }

    public void setHardType(String hardType) {
        this.hardType = hardType;
    }

    public String getHardType() {
        return hardType;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setSoftType(String softType) {
        this.softType = softType;
    }

    public void setSoftVer(String softVer) {
        this.softVer = softVer;
    }

    public int getModuleType() {
        return moduleType;
    }

    public String getSoftType() {
        return softType;
    }

    public String getSoftVer() {
        return softVer;
    }

    @Override
    public String toString() {
        return "DeviceVersionInfo{" +
                "softType='" + softType + '\'' +
                ", softVer='" + softVer + '\'' +
                ", hardType='" + hardType + '\'' +
                ", hardVer='" + hardVer + '\'' +
                ", devVers='" + devVersion + '\'' +
                ", moduleType='" + moduleType + '\'' +
                ", mac='" + mac + '\'' +
                '}';
    }

    public void setDevVersion(String devVersion) {
        this.devVersion = devVersion;
    }

    public void setModuleType(int moduleType) {
        this.moduleType = moduleType;
    }

    public void setHardVer(String hardVer) {
        this.hardVer = hardVer;
    }


    public String getHardVer() {
        return hardVer;
    }

    public String getMac() {
        // A blank mac comes back as an empty string instead of the stored value.
        return StringUtil.isBlank(mac) ? "": mac;
    }

    public static String moduleTypeToName(int moduleType) {
        // For example, 1 gives blemeshmodule, 3 gives blemodule, and 2 or any other value, such as
        // 0 or 4, gives blesdkmodule.
        if (moduleType == 2) {
            return BLE_SDK_MODULE;
        } else if (moduleType == 1) {
            return BLE_MESH_MODULE;
        } else if (moduleType == 3) {
            return BLE_MODULE;
        } else {
            return BLE_SDK_MODULE;
        }
    }
}
