/*
 * Carries a device's reply about its over-the-air upgrade state, its hardware and software
 * identity, and whether an upgrade may run. Each field's JSONField name sets its key, and several
 * keys are snake case, such as is_ota_active for isOtaActive. Renaming a Java field therefore
 * leaves the key unchanged, while editing the annotation changes it. The class only stores values
 * through plain getters and setters, with no checks, and toString prints every field.
 */
package com.galdarix.uhome.control.local.json.resp;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * Extends BasicResp, but unlike CreateGroupResp its toString prints only its own twelve fields and
 * none of the inherited ones.
 */
public class GetBleOtaInfoResp extends BasicResp {
    /**
     * 设备id
     */
    @JSONField(name = "devId")
    private String devId;

    /**
     * 执行ota并发活跃数
     */
    @JSONField(name = "is_ota_active")
    private int isOtaActive;
    /**
     * 当前ota状态：0表示没有下载任何包，1表示下载了升级包，2表示升级当中，3升级失败
     */
    @JSONField(name = "is_ota_resume")
    private int isOtaResume;

    /**
     * 升级址
     */
    @JSONField(name = "session")
    private int session;

    /**
     * 升级硬件的唯一型号
     */
    @JSONField(name = "hw_type")
    private String hwType;

    /**
     * 升级硬件的硬件版本号
     */
    @JSONField(name = "hw_version")
    private String hwVersion;

    /**
     * 升级软件型
     */
    @JSONField(name = "sw_type")
    private String swType;

    /**
     * 升级软件版本
     */
    @JSONField(name = "sw_version")
    private String swVersion;

    /**
     * 是否执行升级，值为1表示可以升级
     */
    @JSONField(name = "is_ota_able")
    private String isOtaAble;

    /**
     * 整机版本号 vid+vcode
     */
    @JSONField(name = "devVers")
    private String devVers;

    /**
     * mac地址
     */
    @JSONField(name = "mac")
    private String mac;

    /**
     * 升级包所在模块类型, 预留该字段 3：Zigbee；4：无线
     */
    @JSONField(name = "module_type")
    private int moduleType;


    /**
     * 设备id
     */
    public String getDevId() {
        return devId;
    }

    /**
     * 执行ota并发活跃数
     */
    public int getIsOtaActive() {
        // A plain int count; if the reply never sets this field, it keeps Java's default 0.
        return isOtaActive;
    }

    /**
     * 当前ota状态：0表示没有下载任何包，1表示下载了升级包，2表示升级当中，3升级失败
     */
    public int getIsOtaResume() {
        // An unset field also reads 0, so it cannot be told apart from the state that means no
        // package has been downloaded.
        return isOtaResume;
    }

    /**
     * 升级址
     */
    public int getSession() {
        // Kept as an int, so session values compare numerically; like the other int fields it
        // reads 0 until set.
        return session;
    }

    /**
     * 升级硬件的唯一型号
     */
    public String getHwType() {
        return hwType;
    }

    /**
     * 升级硬件的硬件版本号
     */
    public String getHwVersion() {
        return hwVersion;
    }

    /**
     * 升级软件型
     */
    public String getSwType() {
        return swType;
    }

    /**
     * 升级软件版本
     */
    public String getSwVersion() {
        return swVersion;
    }

    /**
     * 是否执行升级，值为1表示可以升级
     */
    public String getIsOtaAble() {
        // Stored as a String rather than an int, so a caller testing for the permitted value must
        // compare against the text "1". It stays null until set.
        return isOtaAble;
    }

    /**
     * 整机版本号 vid+vcode
     */
    public String getDevVers() {
        return devVers;
    }

    /**
     * mac地址
     */
    public String getMac() {
        return mac;
    }

    /**
     * 升级包所在模块类型, 预留该字段 3：Zigbee；4：无线
     */
    public int getModuleType() {
        // Unlike isOtaAble this is an int. An unset value reads 0, which matches neither of the
        // listed types 3 and 4.
        return moduleType;
    }

    /**
     * 设备id
     */
    public void setDevId(String devId) {
        this.devId = devId;
    }

    /**
     * 执行ota并发活跃数
     */
    public void setIsOtaActive(int isOtaActive) {
        // Setters store values as given; nothing keeps isOtaResume within its four listed states
        // or rejects a negative count here.
        this.isOtaActive = isOtaActive;
    }

    /**
     * 当前ota状态：0表示没有下载任何包，1表示下载了升级包，2表示升级当中，3升级失败
     */
    public void setIsOtaResume(int isOtaResume) {
        this.isOtaResume = isOtaResume;
    }

    /**
     * 升级址
     */
    public void setSession(int session) {
        this.session = session;
    }

    /**
     * 升级硬件的唯一型号
     */
    public void setHwType(String hwType) {
        this.hwType = hwType;
    }

    /**
     * 升级硬件的硬件版本号
     */
    public void setHwVersion(String hwVersion) {
        this.hwVersion = hwVersion;
    }

    /**
     * 升级软件型
     */
    public void setSwType(String swType) {
        this.swType = swType;
    }

    /**
     * 升级软件版本
     */
    public void setSwVersion(String swVersion) {
        this.swVersion = swVersion;
    }

    /**
     * 是否执行升级，值为1表示可以升级
     */
    public void setIsOtaAble(String isOtaAble) {
        this.isOtaAble = isOtaAble;
    }

    /**
     * 整机版本号 vid+vcode
     */
    public void setDevVers(String devVers) {
        this.devVers = devVers;
    }

    /**
     * mac地址
     */
    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * 升级包所在模块类型, 预留该字段 3：Zigbee；4：无线
     */
    public void setModuleType(int moduleType) {
        this.moduleType = moduleType;
    }

    @Override
    public String toString() {
        // Puts quotes around String fields and leaves ints bare; a null String prints as the text
        // null inside its quotes.
        return "GetBleOtaInfoResp{"
                + "devId='" + devId + '\''
                + ", isOtaActive=" + isOtaActive
                + ", isOtaResume=" + isOtaResume
                + ", session=" + session
                + ", hwType='" + hwType + '\''
                + ", hwVersion='" + hwVersion + '\''
                + ", swType='" + swType + '\''
                + ", swVersion='" + swVersion + '\''
                + ", isOtaAble='" + isOtaAble + '\''
                + ", devVers='" + devVers + '\''
                + ", mac='" + mac + '\''
                + ", moduleType=" + moduleType
                + '}';
    }
}
