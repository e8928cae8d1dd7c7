/*
 * Holds the state of one device as a mutable set of fields covering identity, network, radio,
 * versions and capabilities. Many fields have a plain getter and a void setter. Many setters
 * instead return a boolean that is true only when the stored value actually changed, compared with
 * Objects.equals through customEquals, so a caller merging fresh data can tell whether anything
 * new arrived. setUplusId also rewrites the main and middle type from the parsed id, so the order
 * of calls to it, setTypeMain and setTypeMinor decides which types are kept. Copies come from a
 * shallow clone, and toString prints the fields for logging.
 */
package com.galdarix.uhome.usdk.base.api;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.utils.SDKUtils;

import java.util.Arrays;
import java.util.Objects;

/**
 * Instances can only be created inside this package because the sole constructor is
 * package-private. Every field therefore starts at its Java default, except dataFormat ("0"),
 * isShowDialogs (true) and isQureying (false). The three status constants evaluate to 1, 2 and 3;
 * the later two are offsets from CFG_STATUS_CONFIG_ABLE, so changing it shifts all three.
 */
public class ConfigurableDeviceInfo implements Cloneable {

    /**
     * 可配置
     */
    public static final int CFG_STATUS_CONFIG_ABLE = 1;
    /**
     * 可触发配置
     */
    public static final int CFG_STATUS_TRIGGER_CONFIG_ABLE = CFG_STATUS_CONFIG_ABLE + 1;
    /**
     * 已入网
     */
    public static final int CFG_STATUS_ALREADY_CONFIGURED = CFG_STATUS_CONFIG_ABLE + 2;

    private String mDevId;
    private String mBleDevId;
    private String mName;
    /**
     * Written by setTypeMain and also by setUplusId whenever the id parses, so whichever of the
     * two runs last decides the value.
     */
    private DeviceType mTypeMain;
    /**
     * Comes from the same parse as mTypeMain in setUplusId (its middle type); a later setTypeMinor
     * call can override it.
     */
    private int mTypeMinor;
    private String mProductCode;
    private boolean invalidProductCode;
    private boolean isSelfBound;
    private int mConfigTypeCode;
    private int allConfigTypes;
    private int mRssi;
    private long mUpdateTime;
    private int configStatus;
    private String mUplusId;
    private int mVerificationMethod;
    private String mOnLineVersion;
    private int mDevState;
    private String mIpV4;
    private int mPortV4;
    private String protocolVers;
    private ProtocolType protocol;
    private boolean suppDNConfig;
    private boolean suppGetAPList;
    private String lanC;
    private String devUuid;
    private int channel;
    private String companyId;
    private String hotSpotName;
    private int searchChannel;
    private String securityVersion;
    private String protoVer;
    private String configVer;
    private String keyVer;
    private String hwVer;
    private String hwPlatform;
    private String swShortID;
    private String modelShortID;
    private String appTypeCode;
    private String appTypeName;
    private String machineID;
    private int isOneKeyConnect;
    private String routerDeviceId;
    private int isNeedAuth;
    private boolean isQureying = false;//是否重新授权中
    private String wifiMac;
    private String bssid;
    private String deviceTmpId;
    private String nickname;//设备昵称
    private String deviceIcon;
    private int appUpgradeFlag;
    private int moduleUpgradeFlag;
    private String haigeekConfigMode;
    private String bleMac;
    /**
     * 设备角色
     */
    private int devRole;
    /**
     * 设备首选配网方式
     */
    private String configType;
    /**
     * The getter returns and the setter stores this very array instance, so a caller that edits
     * the array changes this object too, and clone shares it with the copy.
     */
    private String[] configTypeAll;
    /**
     * 支持5G配网的标记
     */
    private Integer supportWifi5GFlag;
    /**
     * 当前配网是否进入到经验模式
     */
    private String experience;
    /**
     * zigbee ID
     */
    private String zigbeeId;
    /**
     * 是否可配
     */
    private int configurable;
    /**
     * wi-fi平均信号强度
     */
    private int avgRssi;
    /**
     * ble信号级别
     */
    private int bleSignalLevel;
    private boolean isQcBindSupport;
    /**
     * 批量绑定的开关,此开关 表明支持批量绑定
     */
    private boolean batchBindSupport;

    /**
     * 数据格式，默认是0
     */
    private String dataFormat = "0";
    /**
     * Starts true, while the other boolean flags start false.
     */
    private boolean isShowDialogs = true;
    private int lastBindStatus;

    /**
     * Null until set; setDevicePowerInfo compares it by reference, not by equals.
     */
    private DevicePowerInfo devicePowerInfo;

    ConfigurableDeviceInfo() {
    }

    /**
     * Declared after the constructor but still zero on creation, like the other int fields.
     */
    private int apLevel;

    public boolean isQcBindSupport() {
        return isQcBindSupport;
    }

    public void setQcBindSupport(boolean qcBindSupport) {
        isQcBindSupport = qcBindSupport;
    }

    public DevicePowerInfo getDevicePowerInfo() {
        return devicePowerInfo;
    }

    /**
     * Uses reference identity. Passing the instance already held, or null while none is held,
     * returns false and changes nothing. Any other object, even one with equal contents, replaces
     * the field and returns true.
     */
    public boolean setDevicePowerInfo(DevicePowerInfo devicePowerInfo) {
        if (getDevicePowerInfo() == devicePowerInfo) {
            return false;
        } else {
            this.devicePowerInfo = devicePowerInfo;
            return true;
        }
    }

    public boolean isSuppGetAPList() {
        return suppGetAPList;
    }

    public void setSuppGetAPList(boolean suppGetAPList) {
        this.suppGetAPList = suppGetAPList;
    }

    public boolean isSuppDNConfig() {
        return suppDNConfig;
    }

    /**
     * Compares the primitives directly: true only when the flag flips, and a repeated value leaves
     * the field alone and returns false.
     */
    public boolean setSuppDNConfig(boolean suppDNConfig) {
        if (this.suppDNConfig == suppDNConfig) {
            return false;
        } else {
            this.suppDNConfig = suppDNConfig;
            return true;
        }
    }

    /**
     * Returns the stored string itself, which stays null until setLanC stores a value.
     */
    public String isLanC() {
        return lanC;
    }

    /**
     * Null-safe change check: null over null returns false, and "x" over null stores "x" and
     * returns true.
     */
    public boolean setLanC(String lanC) {
        if (!customEquals(this.lanC, lanC)) {
            this.lanC = lanC;
            return true;
        } else {
            return false;
        }
    }

    public String getDevId() {
        return mDevId;
    }

    /**
     * Overwrites without comparing and reports nothing, unlike setBleDevId and the other identity
     * setters below.
     */
    public void setDevId(String mDevId) {
        this.mDevId = mDevId;
    }

    public String getBleDevId() {
        return mBleDevId;
    }

    /**
     * Strings are compared by content, so a new String object equal to the current one returns
     * false.
     */
    public boolean setBleDevId(String mBleDevId) {
        if (!customEquals(this.mBleDevId, mBleDevId)) {
            this.mBleDevId = mBleDevId;
            return true;
        } else {
            return false;
        }
    }

    public int getConfigStatus() {
        return configStatus;
    }

    /**
     * The field holds configStatus after either branch; the boolean only reports whether it
     * differed. For example, 1 then 1 gives false, and 1 then 3 gives true.
     */
    public boolean setConfigStatus(int configStatus) {
        if (!customEquals(this.configStatus, configStatus)) {
            this.configStatus = configStatus;
            return true;
        } else {
            this.configStatus = configStatus;
            return false;
        }
    }

    public String getName() {
        return mName;
    }

    public boolean setName(String mName) {
        if (!customEquals(this.mName, mName)) {
            this.mName = mName;
            return true;
        } else {
            return false;
        }
    }

    public DeviceType getTypeMain() {
        return mTypeMain;
    }

    /**
     * DeviceType values are compared with Objects.equals; a later setUplusId call with a parsable
     * id replaces what this stores.
     */
    public boolean setTypeMain(DeviceType mTypeMain) {
        if (!customEquals(this.mTypeMain, mTypeMain)) {
            this.mTypeMain = mTypeMain;
            return true;
        } else {
            return false;
        }
    }

    public int getTypeMinor() {
        return mTypeMinor;
    }

    /**
     * The int is boxed for customEquals, so numeric equality decides: 5 over 5 returns false.
     */
    public boolean setTypeMinor(int mTypeMinor) {
        if (!customEquals(this.mTypeMinor, mTypeMinor)) {
            this.mTypeMinor = mTypeMinor;
            return true;
        } else {
            return false;
        }
    }

    public String getProductCode() {
        return mProductCode;
    }

    /**
     * Leaves invalidProductCode untouched; the code and that flag are set independently.
     */
    public boolean setProductCode(String mProductCode) {
        if (!customEquals(this.mProductCode, mProductCode)) {
            this.mProductCode = mProductCode;
            return true;
        } else {
            return false;
        }
    }

    public boolean isInvalidProductCode() {
        return invalidProductCode;
    }

    public void setInvalidProductCode(boolean invalidProductCode) {
        this.invalidProductCode = invalidProductCode;
    }

    public boolean isSelfBound() {
        return isSelfBound;
    }

    public void setSelfBound(boolean selfBound) {
        isSelfBound = selfBound;
    }

    public int getConfigTypeCode() {
        return mConfigTypeCode;
    }

    /**
     * Same boxed-int change check as setTypeMinor.
     */
    public boolean setConfigTypeCode(int mConfigTypeCode) {
        if (!customEquals(this.mConfigTypeCode, mConfigTypeCode)) {
            this.mConfigTypeCode = mConfigTypeCode;
            return true;
        } else {
            return false;
        }
    }

    public int getRssi() {
        return mRssi;
    }

    public void setRssi(int mRssi) {
        this.mRssi = mRssi;
    }

    public long getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(long mUpdateTime) {
        this.mUpdateTime = mUpdateTime;
    }

    public String getUplusId() {
        return mUplusId;
    }

    /**
     * The change check runs against the old id before anything is written, so an unchanged id
     * skips parsing entirely and returns false.
     */
    public boolean setUplusId(String mUplusId) {
        if (!customEquals(this.mUplusId, mUplusId)) {
            this.mUplusId = mUplusId;
            // The new id is already stored at this point. The parse only decides whether the type
            // fields are refreshed.
            SDKUtils.DeviceTypeInfo deviceTypeInfo = SDKUtils.parseDeviceTypeAndSpecialId(mUplusId);
            // When the parse gives null, the previous types stay rather than being cleared, and
            // the method still returns true because the id itself changed. On success both fields
            // are written directly, bypassing setTypeMain and setTypeMinor and their change
            // reporting.
            if (deviceTypeInfo != null) {
                this.mTypeMain = deviceTypeInfo.getMainType();
                this.mTypeMinor = deviceTypeInfo.getMiddleType();
            }
            return true;
        } else {
            return false;
        }
    }

    public int getVerificationMethod() {
        return mVerificationMethod;
    }

    public boolean setVerificationMethod(int mVerificationMethod) {
        if (!customEquals(this.mVerificationMethod, mVerificationMethod)) {
            this.mVerificationMethod = mVerificationMethod;
            return true;
        } else {
            return false;
        }
    }

    public String getOnLineVersion() {
        return mOnLineVersion;
    }

    public boolean setOnLineVersion(String mOnLineVersion) {
        if (!customEquals(this.mOnLineVersion, mOnLineVersion)) {
            this.mOnLineVersion = mOnLineVersion;
            return true;
        } else {
            return false;
        }
    }

    public int getDevState() {
        return mDevState;
    }

    /**
     * The same change check as the others, written with an early return instead of an else branch.
     */
    public boolean setDevState(int mDevState) {
        if (!customEquals(this.mDevState, mDevState)) {
            this.mDevState = mDevState;
            return true;
        }
        return false;
    }

    public String getIpV4() {
        return mIpV4;
    }

    /**
     * Content comparison, so re-sending the same address text as a new string reports no change.
     */
    public boolean setIpV4(String mIpV4) {
        if (!customEquals(this.mIpV4, mIpV4)) {
            this.mIpV4 = mIpV4;
            return true;
        } else {
            return false;
        }
    }

    public int getPortV4() {
        return mPortV4;
    }

    /**
     * The port is compared as a boxed int; 0 is also the value before any set, so setting 0 on a
     * fresh object returns false.
     */
    public boolean setPortV4(int mPortV4) {
        if (!customEquals(this.mPortV4, mPortV4)) {
            this.mPortV4 = mPortV4;
            return true;
        } else {
            return false;
        }
    }

    public void setProtocolVers(String protocolVers) {
        this.protocolVers = protocolVers;
    }

    public String getProtocolVers() {
        return protocolVers;
    }

    public ProtocolType getProtocol() {
        return protocol;
    }

    public void setProtocol(ProtocolType protocol) {
        this.protocol = protocol;
    }

    /**
     * Delegates to Objects.equals. Two nulls count as equal, a null against a non-null counts as
     * different, and primitives arrive boxed so value equality decides.
     */
    private boolean customEquals(Object src, Object dst) {
        return Objects.equals(src, dst);
    }

    /**
     * Null-safe content check like setLanC: true only when the new uuid differs from the stored
     * one.
     */
    public boolean setDevUuid(String devUuid) {
        if (!customEquals(this.devUuid, devUuid)) {
            this.devUuid = devUuid;
            return true;
        } else {
            return false;
        }
    }

    public String getDevUuid() {
        return devUuid;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public int getSearchChannel() {
        return searchChannel;
    }

    public void setSearchChannel(int searchChannel) {
        this.searchChannel = searchChannel;
    }

    public String getSecurityVersion() {
        return securityVersion;
    }

    public void setSecurityVersion(String securityVersion) {
        this.securityVersion = securityVersion;
    }

    public int getAllConfigTypes() {
        return allConfigTypes;
    }

    /**
     * A whole-int comparison; any change in any bit counts as a change.
     */
    public boolean setAllConfigTypes(int allConfigTypes) {
        if (!customEquals(this.allConfigTypes, allConfigTypes)) {
            this.allConfigTypes = allConfigTypes;
            return true;
        } else {
            return false;
        }
    }

    public String getSwShortID() {
        return swShortID;
    }

    public void setSwShortID(String swShortID) {
        this.swShortID = swShortID;
    }

    public String getModelShortID() {
        return modelShortID;
    }

    public void setModelShortID(String modelShortID) {
        this.modelShortID = modelShortID;
    }


    public String getProtoVer() {
        return protoVer;
    }

    public void setProtoVer(String protoVer) {
        this.protoVer = protoVer;
    }

    public String getKeyVer() {
        return keyVer;
    }

    public void setKeyVer(String keyVer) {
        this.keyVer = keyVer;
    }

    public String getHwVer() {
        return hwVer;
    }

    public void setHwVer(String hwVer) {
        this.hwVer = hwVer;
    }

    public String getHwPlatform() {
        return hwPlatform;
    }

    public void setHwPlatform(String hwPlatform) {
        this.hwPlatform = hwPlatform;
    }

    public String getAppTypeCode() {
        return appTypeCode;
    }

    public void setAppTypeCode(String appTypeCode) {
        this.appTypeCode = appTypeCode;
    }

    public String getAppTypeName() {
        return appTypeName;
    }

    public void setAppTypeName(String appTypeName) {
        this.appTypeName = appTypeName;
    }

    public String getConfigVer() {
        return configVer;
    }

    public void setConfigVer(String configVer) {
        this.configVer = configVer;
    }

    public String getHotSpotName() { return hotSpotName; }

    public void setHotSpotName(String name) { this.hotSpotName = name; }

    public String getMachineID() {
        return machineID;
    }

    public void setMachineID(String id) {
        this.machineID = id;
    }

    public int getIsOneKeyConnect() {
        return isOneKeyConnect;
    }

    public void setIsOneKeyConnect(int connect) {
        this.isOneKeyConnect = connect;
    }

    public String getRouterDeviceId() {
        return routerDeviceId;
    }

    public void setRouterDeviceId(String routerDeviceId) {
        this.routerDeviceId = routerDeviceId;
    }

    public int getIsNeedAuth() {
        return isNeedAuth;
    }

    /**
     * Like setConfigStatus, this writes the value on both branches and returns only whether it was
     * new.
     */
    public boolean setIsNeedAuth(int isNeedAuth) {
        if (!customEquals(this.isNeedAuth, isNeedAuth)) {
            this.isNeedAuth = isNeedAuth;
            return true;
        } else {
            this.isNeedAuth = isNeedAuth;
            return false;
        }
    }

    public boolean isQureying() {
        return isQureying;
    }

    public void setQureying(boolean qureying) {
        isQureying = qureying;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getDeviceTmpId() {
        return deviceTmpId;
    }

    public void setDeviceTmpId(String deviceTmpId) {
        this.deviceTmpId = deviceTmpId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getDeviceIcon() {
        return deviceIcon;
    }

    public void setDeviceIcon(String deviceIcon) {
        this.deviceIcon = deviceIcon;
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

    public void setModuleUpgradeFlag(int moduleUpgradeFlag) { this.moduleUpgradeFlag = moduleUpgradeFlag; }

    public String getHaigeekConfigMode() {
        return haigeekConfigMode;
    }

    public void setHaigeekConfigMode(String haigeekConfigMode) {
        this.haigeekConfigMode = haigeekConfigMode;
    }

    public String getBleMac() {
        return bleMac;
    }

    public void setBleMac(String bleMac) {
        this.bleMac = bleMac;
    }

    public int getDevRole() {
        return devRole;
    }

    public void setDevRole(int devRole) {
        this.devRole = devRole;
    }

    public String getConfigType() {
        return configType;
    }

    public void setConfigType(String configType) {
        this.configType = configType;
    }

    /**
     * Returns the internal array, not a copy, and null if none was set.
     */
    public String[] getConfigTypeAll() {
        return configTypeAll;
    }

    public void setConfigTypeAll(String[] configTypeAll) {
        this.configTypeAll = configTypeAll;
    }

    /**
     * May return null, because the Integer field has no initializer and the setter accepts null.
     */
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

    public String getZigbeeId() {
        return zigbeeId;
    }

    public void setZigbeeId(String zigbeeId) {
        this.zigbeeId = zigbeeId;
    }

    public int getConfigurable() {
        return configurable;
    }

    public void setConfigurable(int configurable) {
        this.configurable = configurable;
    }

    public int getAvgRssi() {
        return avgRssi;
    }

    public void setAvgRssi(int avgRssi) {
        this.avgRssi = avgRssi;
    }

    public int getBleSignalLevel() {
        return bleSignalLevel;
    }

    public void setBleSignalLevel(int bleSignalLevel) {
        this.bleSignalLevel = bleSignalLevel;
    }


    /**
     * @return 是否支持批量绑定flag
     */
    public boolean isBatchBindSupport() {
        return batchBindSupport;
    }

    /**
     * A primitive comparison: true only when the flag flips.
     */
    public boolean setBatchBindSupport(boolean batchBindSupport) {
        if (this.batchBindSupport != batchBindSupport) {
            this.batchBindSupport = batchBindSupport;
            return true;
        }
        return false;
    }

    /**
     * Returns "0" until setDataFormat stores something else, which may include null.
     */
    public String getDataFormat() {
        return dataFormat;
    }

    public void setDataFormat(String dataFormat) {
        this.dataFormat = dataFormat;
    }

    public boolean isShowDialogs() {
        return isShowDialogs;
    }

    public void setShowDialogs(boolean showDialogs) {
        isShowDialogs = showDialogs;
    }

    /**
     * 设置上次绑定状态
     *
     * @param bindstatus 上次绑定状态
     */
    public void setLastBindStatus(int bindstatus) {
        lastBindStatus = bindstatus;
    }

    /**
     * 获取上次绑定状态
     *
     * @return 上次绑定状态
     */
    public int getLastBindStatus() {
        return lastBindStatus;
    }

    /**
     * 获取 ap等级
     */
    public int getApLevel() {
        return apLevel;
    }

    public void setApLevel(int apLevel) {

        this.apLevel = apLevel;
    }

    /**
     * A shallow copy made by Object.clone. Primitive fields are duplicated, but configTypeAll,
     * devicePowerInfo and the other object references are shared between original and copy. The
     * return type is narrowed so callers need no cast.
     */
    @Override
    public ConfigurableDeviceInfo clone() {
        ConfigurableDeviceInfo clone = null;
        try {
            clone = (ConfigurableDeviceInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            uSDKLogger.e("Clone configure device info error", e);
        }
        return clone;
    }

    @Override
    public String toString() {
        // The array goes through Arrays.toString so its elements print instead of an identity
        // hash. devicePowerInfo and the enum fields rely on their own toString. lanC is printed
        // without quotes, while the other strings are quoted.
        return "ConfigurableDeviceInfo{" +
                "mDevId='" + mDevId + '\'' +
                ", mBleDevId='" + mBleDevId + '\'' +
                ", mName='" + mName + '\'' +
                ", mTypeMain=" + mTypeMain +
                ", mTypeMinor=" + mTypeMinor +
                ", mProductCode='" + mProductCode + '\'' +
                ", invalidProductCode=" + invalidProductCode +
                ", isSelfBound=" + isSelfBound +
                ", mConfigTypeCode=" + mConfigTypeCode +
                ", allConfigTypes=" + allConfigTypes +
                ", mRssi=" + mRssi +
                ", mUpdateTime=" + mUpdateTime +
                ", configStatus=" + configStatus +
                ", mUplusId='" + mUplusId + '\'' +
                ", mVerificationMethod=" + mVerificationMethod +
                ", mOnLineVersion='" + mOnLineVersion + '\'' +
                ", mDevState=" + mDevState +
                ", mIpV4='" + mIpV4 + '\'' +
                ", mPortV4=" + mPortV4 +
                ", protocolVers='" + protocolVers + '\'' +
                ", protocol=" + protocol +
                ", devUuid='" + devUuid + '\'' +
                ", channel=" + channel +
                ", companyId='" + companyId + '\'' +
                ", hotSpotName='" + hotSpotName + '\'' +
                ", searchChannel=" + searchChannel +
                ", securityVersion='" + securityVersion + '\'' +
                ", protoVer='" + protoVer + '\'' +
                ", configVer='" + configVer + '\'' +
                ", keyVer='" + keyVer + '\'' +
                ", hwVer='" + hwVer + '\'' +
                ", hwPlatform='" + hwPlatform + '\'' +
                ", swShortID='" + swShortID + '\'' +
                ", modelShortID='" + modelShortID + '\'' +
                ", appTypeCode='" + appTypeCode + '\'' +
                ", appTypeName='" + appTypeName + '\'' +
                ", machineID='" + machineID + '\'' +
                ", isOneKeyConnect=" + isOneKeyConnect +
                ", routerDeviceId='" + routerDeviceId + '\'' +
                ", isNeedAuth=" + isNeedAuth +
                ", isQureying=" + isQureying +
                ", wifiMac='" + wifiMac + '\'' +
                ", bssid='" + bssid + '\'' +
                ", deviceTmpId='" + deviceTmpId + '\'' +
                ", nickname='" + nickname + '\'' +
                ", deviceIcon='" + deviceIcon + '\'' +
                ", appUpgradeFlag=" + appUpgradeFlag +
                ", moduleUpgradeFlag=" + moduleUpgradeFlag +
                ", haigeekConfigMode='" + haigeekConfigMode + '\'' +
                ", bleMac='" + bleMac + '\'' +
                ", devRole=" + devRole +
                ", configType='" + configType + '\'' +
                ", configTypeAll=" + Arrays.toString(configTypeAll) +
                ", supportWifi5GFlag=" + supportWifi5GFlag +
                ", experience='" + experience + '\'' +
                ", zigbeeId='" + zigbeeId + '\'' +
                ", configurable=" + configurable +
                ", avgRssi=" + avgRssi +
                ", bleSignalLevel=" + bleSignalLevel +
                ", batchBindSupport=" + batchBindSupport +
                ", dataFormat='" + dataFormat + '\'' +
                ", isShowDialogs=" + isShowDialogs +
                ", suppDNConfig=" + suppDNConfig +
                ", lanC=" + lanC +
                ", lastBindStatus=" + lastBindStatus +
                ", suppGetAPList=" + suppGetAPList +
                ", devicePowerInfo=" + devicePowerInfo +
                ", isQcBindSupport=" + isQcBindSupport +
                ", apLevel=" + apLevel +
                '}';
    }
}
