/*
 * Holds the upgrade-related details read from a Bluetooth device: its id and MAC, its hardware and
 * software type and version, a device version string, an app key, otaAble as a string, and ints
 * for otaActive, otaResume, moduleType and session. The fields are public with getters and
 * setters, and only getAppKey changes what it returns.
 */
package app.ota;

import com.galdarix.library.common.util.StringUtil;

public class GetBleOtaInfoDto {
    public String devId, hwType, hwVersion, swType, swVersion, appKey, otaAble, devVers, mac;
    /**
     * These ints default to zero when never set, whereas otaAble is a string and stays null until
     * it is set.
     */
    public int otaActive, otaResume, moduleType, session;

    public void setOtaActive(int otaActive) {
        this.otaActive = otaActive;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setOtaResume(int otaResume) {
        this.otaResume = otaResume;
    }

    public String getDevVers() {
        return devVers;
    }

    public void setDevVers(String devVers) {
        this.devVers = devVers;
    }

    public void setModuleType(int moduleType) {
        this.moduleType = moduleType;
    }

    public String getHwType() {
        return hwType;
    }

    public void setHwType(String hwType) {
        this.hwType = hwType;
    }

    public String getHwVersion() {
        return hwVersion;
    }

    public void setHwVersion(String hwVersion) {
        this.hwVersion = hwVersion;
    }

    public String getOtaAble() {
        return otaAble;
    }

    public int getOtaActive() {
        return otaActive;
    }

    public int getOtaResume() {
        return otaResume;
    }

    public String getSwType() {
        return swType;
    }

    public String getSwVersion() {
        return swVersion;
    }

    public void setSession(int session) {
        this.session = session;
    }

    public int getSession() {
        return session;
    }

    /**
     * Any value that StringUtil.isBlank flags comes back as "". A non-blank key such as "abc" is
     * returned as is, while direct reads of the public field see the stored value unchanged.
     */
    public String getAppKey() {
        return StringUtil.isBlank(appKey) ? "" : appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setSwVersion(String swVersion) {
        this.swVersion = swVersion;
    }

    public void setOtaAble(String otaAble) {
        this.otaAble = otaAble;
    }

    public String getMac() {
        return mac;
    }

    public void setSwType(String swType) {
        this.swType = swType;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getModuleType() {
        return moduleType;
    }

    /**
     * The log labels otaActive, otaResume and otaAble as isOtaActive, isOtaResume and isOtaAble,
     * and it prints the raw appKey field rather than the getter's result.
     */
    @Override
    public String toString() {
        return "GetBleOtaInfoDto{" +
                "devId='" + devId + '\'' +
                ", isOtaActive=" + otaActive +
                ", isOtaResume=" + otaResume +
                ", session=" + session +
                ", hwType='" + hwType + '\'' +
                ", hwVersion='" + hwVersion + '\'' +
                ", swType='" + swType + '\'' +
                ", swVersion='" + swVersion + '\'' +
                ", appKey='" + appKey + '\'' +
                ", isOtaAble='" + otaAble + '\'' +
                ", devVers='" + devVers + '\'' +
                ", mac='" + mac + '\'' +
                ", moduleType=" + moduleType +
                '}';
    }
}
