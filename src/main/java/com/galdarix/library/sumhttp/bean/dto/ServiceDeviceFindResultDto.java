/*
 * Maps fifteen JSON keys, each named in its field's annotation, onto fields with plain getters and
 * setters. Most are strings; the two upgrade flags are ints, the 5 GHz Wi-Fi flag is a boxed
 * Integer, the full list of configuration types is a String array and the quick-connect part is a
 * nested ExperienceInfoDto. No method checks or derives a value, so readers see exactly what was
 * set. toString prints all fields, the nested object through its own toString.
 */
package com.galdarix.library.sumhttp.bean.dto;

import com.galdarix.library.json.annotation.JSONField;

import java.util.Arrays;

/**
 * What the device center knows of a discovered device: its temporary id, product, app type, configuration modes and quick-connect data.
 */
public class ServiceDeviceFindResultDto {

    @JSONField(name = "deviceTmpId")
    private String deviceTmpId;
    @JSONField(name = "configVer")
    private String configVer;
    @JSONField(name = "productCode")
    private String productCode;
    /**
     * The JSON key is apptypeCode with a lower-case t, unlike appTypeCode in TransDeviceModelInfo;
     * editing the annotation changes which key is read.
     */
    @JSONField(name = "apptypeCode")
    private String apptypeCode;
    @JSONField(name = "apptypeName")
    private String apptypeName;
    @JSONField(name = "nickName")
    private String nickName;
    @JSONField(name = "productImg")
    private String productImg;
    /**
     * Both upgrade flags are primitive ints, so each reads 0 until it is set.
     */
    @JSONField(name = "appUpgradeFlag")
    private int appUpgradeFlag;
    @JSONField(name = "moduleUpgradeFlag")
    private int moduleUpgradeFlag;
    @JSONField(name = "haigeekConfigMode")
    private String haigeekConfigMode;
    @JSONField(name = "configType")
    private String configType;
    /**
     * Holds every configuration type, beside the single configType; the setter stores the array
     * reference it is given and the getter returns that same reference, so a change made through
     * either shows in this object.
     */
    @JSONField(name = "configTypeAll")
    private String[] configTypeAll;
    /**
     * A boxed Integer, unlike the other flags, so null can mark the flag as not sent, apart from
     * 0.
     */
    @JSONField(name = "supportWifi5GFlag")
    private Integer supportWifi5GFlag;
    @JSONField(name = "experience")
    private String experience;
    /**
     * Nested object, null unless set; it carries the session key, factor and RSSI thresholds.
     */
    @JSONField(name = "experienceInfo")
    private ExperienceInfoDto experienceInfo;

    public String getDeviceTmpId() {
        return deviceTmpId;
    }

    public void setDeviceTmpId(String deviceTmpId) {
        this.deviceTmpId = deviceTmpId;
    }

    public String getConfigVer() {
        return configVer;
    }

    public void setConfigVer(String configVer) {
        this.configVer = configVer;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getApptypeCode() {
        return apptypeCode;
    }

    public void setApptypeCode(String apptypeCode) {
        this.apptypeCode = apptypeCode;
    }

    public String getApptypeName() {
        return apptypeName;
    }

    public void setApptypeName(String apptypeName) {
        this.apptypeName = apptypeName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getProductImg() {
        return productImg;
    }

    public void setProductImg(String productImg) {
        this.productImg = productImg;
    }

    public int getAppUpgradeFlag() {
        return appUpgradeFlag;
    }

    public void setAppUpgradeFlag(int appUpgradeFlag) {
        this.appUpgradeFlag = appUpgradeFlag;
    }

    public int getModuleUpgradeFlag() {
        return moduleUpgradeFlag;
    }

    public void setModuleUpgradeFlag(int moduleUpgradeFlag) {
        this.moduleUpgradeFlag = moduleUpgradeFlag;
    }

    public String getHaigeekConfigMode() {
        return haigeekConfigMode;
    }

    public void setHaigeekConfigMode(String haigeekConfigMode) {
        this.haigeekConfigMode = haigeekConfigMode;
    }

    public String getConfigType() {
        return configType;
    }

    public void setConfigType(String configType) {
        this.configType = configType;
    }

    public String[] getConfigTypeAll() {
        return configTypeAll;
    }

    public void setConfigTypeAll(String[] configTypeAll) {
        this.configTypeAll = configTypeAll;
    }

    public Integer getSupportWifi5GFlag() {
        return supportWifi5GFlag;
    }

    public void setSupportWifi5GFlag(Integer supportWifi5GFlag) {
        this.supportWifi5GFlag = supportWifi5GFlag;
    }

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public ExperienceInfoDto getExperienceInfo() {
        return experienceInfo;
    }

    public void setExperienceInfo(ExperienceInfoDto experienceInfo) {
        this.experienceInfo = experienceInfo;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the array's items, where plain concatenation would print only its
        // type and hash; a null array prints as null.
        return "ServiceDeviceFindResultDto{deviceTmpId=" + deviceTmpId + ", configVer=" + configVer + ", productCode=" + productCode + ", apptypeCode=" + apptypeCode + ", apptypeName=" + apptypeName + ", nickName=" + nickName + ", productImg=" + productImg + ", appUpgradeFlag=" + appUpgradeFlag + ", moduleUpgradeFlag=" + moduleUpgradeFlag + ", haigeekConfigMode=" + haigeekConfigMode + ", configType=" + configType + ", configTypeAll=" + Arrays.toString(configTypeAll) + ", supportWifi5GFlag=" + supportWifi5GFlag + ", experience=" + experience + ", experienceInfo=" + experienceInfo + '}';
    }
}
