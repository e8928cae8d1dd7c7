/*
 * Builds a flat snapshot of a device's reported attributes from a DeviceUpdateNotify and gives it
 * value semantics. of() copies properties from the notify into a new instance through
 * BeanCopyUtil, then takes wifiMac straight from the notify's getter when the copy left it empty.
 * equals and hashCode both cover all sixty fields, comparing primitives by value and strings
 * through Objects.equals and Objects.hash. As a result, two snapshots match only when every
 * attribute, down to rssi or bindTimestamp, is the same. All fields are mutable through setters,
 * and toString prints only six of them.
 */
package com.galdarix.uhome.search.service.entity;

import android.text.TextUtils;

import com.galdarix.library.common.util.BeanCopyUtil;
import com.galdarix.uhome.search.json.notify.DeviceUpdateNotify;

import java.util.Objects;

public class DeviceUpdateDto {
    /**
     * Every field below takes part in both equals and hashCode, and a new field must be added to
     * both. If a field is hashed but not compared, two objects that equals calls equal can still
     * return different hash codes.
     */
    private String module;
    private String protocol;
    private String protocolVers;
    private String uplusId;
    private String devId;
    private String softwareType;
    private String hardwareType;
    /**
     * Int and long fields default to 0 and booleans to false, so a value the copy leaves unset
     * reads as 0, and equals treats it exactly like a reported 0.
     */
    private int smartlinkSeed;
    private int configMode;
    private String softwareVer;
    private String hardwareVer;
    private int apConnected;
    private int selfBind;
    private String bleDevId;
    private int localkeyValid;
    /**
     * wifiMac is the one field that of() fills a second time, directly from the notify, when the
     * property copy leaves it null or empty.
     */
    private String wifiMac;
    private int configurable;
    private String bdAddress;
    private int udpPort;
    private int controllable;
    private int updatable;
    /**
     * rssi is compared exactly in equals, so two snapshots of the same device that differ only in
     * this number are unequal.
     */
    private int rssi;
    private int accessoryWifi;
    private int triggerConfigurable;
    private int typeMain;
    private int typeMinor;
    private String securityVersionName;
    private int busy;
    private int supportNetworkQuality;
    private String ip4hostAddress;
    private String ip6hostAddress;
    private int port;
    private int sharedPort;
    private int isOnline;
    /**
     * bindTimestamp is a long that equals compares with != and Objects.hash boxes to Long, so its
     * full 64 bits affect both results.
     */
    private long bindTimestamp;
    private String name;
    /**
     * propertyChanged is compared and hashed like any reported attribute, so setting it on one
     * copy makes that copy unequal to an otherwise identical one.
     */
    private boolean propertyChanged;
    private String productCode;
    private int isMeshGW;
    /**
     * Fields with this m prefix keep the prefix in their accessors (getmPType, setmPType), so any
     * code referring to them by accessor name must use those exact names.
     */
    private String mPType;
    private int mDevState;
    private String mOnlineVer;
    private String mConfigureBindingMode;
    private int mVerificationMethod;
    private int isAuxConfigCapability;
    private String protoVer;
    private String keyVer;
    private String hwPlatform;
    private String hwVer;
    private String modelShortID;
    private int stateCode;
    private int isOneKeyConnect;
    private int isNeedAuth;
    private String complexDevType;
    private String deviceClass;
    /**
     * isConnectable is a String, not an int like the other is-prefixed fields, so equals compares
     * it as text through Objects.equals and two different spellings are unequal.
     */
    private String isConnectable;
    /**
     * This flag is read through isOTA() and written through setOTA(boolean), so its accessor pair
     * is named OTA rather than isOTA.
     */
    private boolean isOTA;
    private int localKeyFlag;
    /**
     * connPriority is a long and is treated like bindTimestamp: compared with != and boxed for
     * hashing.
     */
    private long connPriority;
    private String standProtocolName;

    /**
     * notify must not be null. Even if the copy step tolerated null, wifiMac would stay empty and
     * the getWifiMac call below would dereference it.
     */
    public static DeviceUpdateDto of(DeviceUpdateNotify notify) {
        DeviceUpdateDto dto = new DeviceUpdateDto();

        // Fills dto from notify through BeanCopyUtil. Which fields arrive depends on that utility
        // matching them, and any it skips keep their defaults of null, 0 or false.
        BeanCopyUtil.copyProperties(notify, dto);

        // TextUtils.isEmpty is true for both null and "", so this fallback fires only when the
        // copy left wifiMac null or empty and the notify's getter returns a non-empty value. For
        // example, if the copy leaves null and the getter returns a MAC string, dto takes that
        // string. If both are empty, dto keeps whatever the copy left.
        if (TextUtils.isEmpty(dto.wifiMac) && !TextUtils.isEmpty(notify.getWifiMac())) {
            dto.wifiMac = notify.getWifiMac();
        }

        return dto;
    }

    /**
     * Identity is checked first, then type with instanceof, so null and other types give false and
     * a subclass instance can compare equal to a base one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DeviceUpdateDto)) return false;
        DeviceUpdateDto dto = (DeviceUpdateDto) o;
        // The 31 primitive fields are compared with != before the 29 String fields are compared
        // with Objects.equals, which treats two nulls as equal and null against non-null as
        // different. The first mismatch short-circuits the chain, and the outer negation turns it
        // into false.
        return !(getSmartlinkSeed() != dto.getSmartlinkSeed() ||
                getConfigMode() != dto.getConfigMode() ||
                getApConnected() != dto.getApConnected() ||
                getSelfBind() != dto.getSelfBind() ||
                getLocalkeyValid() != dto.getLocalkeyValid() ||
                getConfigurable() != dto.getConfigurable() ||
                getUdpPort() != dto.getUdpPort() ||
                getControllable() != dto.getControllable() ||
                getUpdatable() != dto.getUpdatable() ||
                getRssi() != dto.getRssi() ||
                getAccessoryWifi() != dto.getAccessoryWifi() ||
                getTriggerConfigurable() != dto.getTriggerConfigurable() ||
                getTypeMain() != dto.getTypeMain() ||
                getTypeMinor() != dto.getTypeMinor() ||
                getBusy() != dto.getBusy() ||
                getSupportNetworkQuality() != dto.getSupportNetworkQuality() ||
                getPort() != dto.getPort() ||
                getSharedPort() != dto.getSharedPort() ||
                getIsOnline() != dto.getIsOnline() ||
                getBindTimestamp() != dto.getBindTimestamp() ||
                isPropertyChanged() != dto.isPropertyChanged() ||
                getIsMeshGW() != dto.getIsMeshGW() ||
                getmDevState() != dto.getmDevState() ||
                getmVerificationMethod() != dto.getmVerificationMethod() ||
                getIsAuxConfigCapability() != dto.getIsAuxConfigCapability() ||
                getStateCode() != dto.getStateCode() ||
                getIsOneKeyConnect() != dto.getIsOneKeyConnect() ||
                getIsNeedAuth() != dto.getIsNeedAuth() ||
                isOTA() != dto.isOTA() ||
                getLocalKeyFlag() != dto.getLocalKeyFlag() ||
                getConnPriority() != dto.getConnPriority() ||
                !Objects.equals(getModule(), dto.getModule()) ||
                !Objects.equals(getProtocol(), dto.getProtocol()) ||
                !Objects.equals(getProtocolVers(), dto.getProtocolVers()) ||
                !Objects.equals(getUplusId(), dto.getUplusId()) ||
                !Objects.equals(getDevId(), dto.getDevId()) ||
                !Objects.equals(getSoftwareType(), dto.getSoftwareType()) ||
                !Objects.equals(getHardwareType(), dto.getHardwareType()) ||
                !Objects.equals(getSoftwareVer(), dto.getSoftwareVer()) ||
                !Objects.equals(getHardwareVer(), dto.getHardwareVer()) ||
                !Objects.equals(getBleDevId(), dto.getBleDevId()) ||
                !Objects.equals(getWifiMac(), dto.getWifiMac()) ||
                !Objects.equals(getBdAddress(), dto.getBdAddress()) ||
                !Objects.equals(getSecurityVersionName(), dto.getSecurityVersionName()) ||
                !Objects.equals(getIp4hostAddress(), dto.getIp4hostAddress()) ||
                !Objects.equals(getIp6hostAddress(), dto.getIp6hostAddress()) ||
                !Objects.equals(getName(), dto.getName()) ||
                !Objects.equals(getProductCode(), dto.getProductCode()) ||
                !Objects.equals(getmPType(), dto.getmPType()) ||
                !Objects.equals(getmOnlineVer(), dto.getmOnlineVer()) ||
                !Objects.equals(getmConfigureBindingMode(), dto.getmConfigureBindingMode()) ||
                !Objects.equals(getProtoVer(), dto.getProtoVer()) ||
                !Objects.equals(getKeyVer(), dto.getKeyVer()) ||
                !Objects.equals(getHwPlatform(), dto.getHwPlatform()) ||
                !Objects.equals(getHwVer(), dto.getHwVer()) ||
                !Objects.equals(getModelShortID(), dto.getModelShortID()) ||
                !Objects.equals(getComplexDevType(), dto.getComplexDevType()) ||
                !Objects.equals(getDeviceClass(), dto.getDeviceClass()) ||
                !Objects.equals(getIsConnectable(), dto.getIsConnectable()) ||
                !Objects.equals(getStandProtocolName(), dto.getStandProtocolName()));
    }

    public int getAccessoryWifi() {
        return accessoryWifi;
    }

    public int getApConnected() {
        return apConnected;
    }

    public String getBdAddress() {
        return bdAddress;
    }

    public long getBindTimestamp() {
        return bindTimestamp;
    }

    public String getBleDevId() {
        return bleDevId;
    }

    public int getBusy() {
        return busy;
    }

    public String getComplexDevType() {
        return complexDevType;
    }

    public int getConfigMode() {
        return configMode;
    }

    public int getConfigurable() {
        return configurable;
    }

    public long getConnPriority() {
        return connPriority;
    }

    public int getControllable() {
        return controllable;
    }

    public String getDevId() {
        return devId;
    }

    public String getDeviceClass() {
        return deviceClass;
    }

    public String getHardwareType() {
        return hardwareType;
    }

    public String getHardwareVer() {
        return hardwareVer;
    }

    public String getHwPlatform() {
        return hwPlatform;
    }

    public String getHwVer() {
        return hwVer;
    }

    public String getIp4hostAddress() {
        return ip4hostAddress;
    }

    public String getIp6hostAddress() {
        return ip6hostAddress;
    }

    public int getIsAuxConfigCapability() {
        return isAuxConfigCapability;
    }

    public String getIsConnectable() {
        return isConnectable;
    }

    public int getIsMeshGW() {
        return isMeshGW;
    }

    public int getIsNeedAuth() {
        return isNeedAuth;
    }

    public int getIsOneKeyConnect() {
        return isOneKeyConnect;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public String getKeyVer() {
        return keyVer;
    }

    public int getLocalKeyFlag() {
        return localKeyFlag;
    }

    public int getLocalkeyValid() {
        return localkeyValid;
    }

    public String getModelShortID() {
        return modelShortID;
    }

    public String getModule() {
        return module;
    }

    public String getName() {
        return name;
    }

    public int getPort() {
        return port;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProtoVer() {
        return protoVer;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getProtocolVers() {
        return protocolVers;
    }

    public int getRssi() {
        return rssi;
    }

    public String getSecurityVersionName() {
        return securityVersionName;
    }

    public int getSelfBind() {
        return selfBind;
    }

    public int getSharedPort() {
        return sharedPort;
    }

    public int getSmartlinkSeed() {
        return smartlinkSeed;
    }

    public String getSoftwareType() {
        return softwareType;
    }

    public String getSoftwareVer() {
        return softwareVer;
    }

    public String getStandProtocolName() {
        return standProtocolName;
    }

    public int getStateCode() {
        return stateCode;
    }

    public int getSupportNetworkQuality() {
        return supportNetworkQuality;
    }

    public int getTriggerConfigurable() {
        return triggerConfigurable;
    }

    public int getTypeMain() {
        return typeMain;
    }

    public int getTypeMinor() {
        return typeMinor;
    }

    public int getUdpPort() {
        return udpPort;
    }

    public int getUpdatable() {
        return updatable;
    }

    public String getUplusId() {
        return uplusId;
    }

    /**
     * May return the value taken from the notify's getter by of()'s fallback rather than one
     * delivered by the property copy.
     */
    public String getWifiMac() {
        return wifiMac;
    }

    public String getmConfigureBindingMode() {
        return mConfigureBindingMode;
    }

    public int getmDevState() {
        return mDevState;
    }

    public String getmOnlineVer() {
        return mOnlineVer;
    }

    public String getmPType() {
        return mPType;
    }

    public int getmVerificationMethod() {
        return mVerificationMethod;
    }

    /**
     * Hashes the same sixty fields that equals compares, so equal objects get equal hashes, and
     * Objects.hash boxes every primitive into a new array on each call. Because every field is
     * mutable, an instance stored as a HashMap key or HashSet element must not be changed through
     * a setter while stored, or lookups will miss it.
     */
    @Override
    public int hashCode() {
        // Arguments follow field declaration order, and Objects.hash is order-sensitive, so
        // reordering them changes the resulting values without affecting consistency with equals.
        return Objects.hash(getModule(), getProtocol(), getProtocolVers(), getUplusId(), getDevId(), getSoftwareType(), getHardwareType(), getSmartlinkSeed(), getConfigMode(), getSoftwareVer(), getHardwareVer(), getApConnected(), getSelfBind(), getBleDevId(), getLocalkeyValid(), getWifiMac(), getConfigurable(), getBdAddress(), getUdpPort(), getControllable(), getUpdatable(), getRssi(), getAccessoryWifi(), getTriggerConfigurable(), getTypeMain(), getTypeMinor(), getSecurityVersionName(), getBusy(), getSupportNetworkQuality(), getIp4hostAddress(), getIp6hostAddress(), getPort(), getSharedPort(), getIsOnline(), getBindTimestamp(), getName(), isPropertyChanged(), getProductCode(), getIsMeshGW(), getmPType(), getmOnlineVer(), getmDevState(), getmConfigureBindingMode(), getmVerificationMethod(), getIsAuxConfigCapability(), getProtoVer(), getKeyVer(), getHwPlatform(), getHwVer(), getModelShortID(), getStateCode(), getIsOneKeyConnect(), getIsNeedAuth(), getComplexDevType(), getDeviceClass(), getIsConnectable(), isOTA(), getLocalKeyFlag(), getConnPriority(), getStandProtocolName());
    }

    public boolean isOTA() {
        return isOTA;
    }

    public boolean isPropertyChanged() {
        return propertyChanged;
    }

    /**
     * Setters store any value without validation, and each stored value immediately affects equals
     * and hashCode.
     */
    public void setAccessoryWifi(int accessoryWifi) {
        this.accessoryWifi = accessoryWifi;
    }

    public void setApConnected(int apConnected) {
        this.apConnected = apConnected;
    }

    public void setBdAddress(String bdAddress) {
        this.bdAddress = bdAddress;
    }

    public void setBindTimestamp(long bindTimestamp) {
        this.bindTimestamp = bindTimestamp;
    }

    public void setBleDevId(String bleDevId) {
        this.bleDevId = bleDevId;
    }

    public void setBusy(int busy) {
        this.busy = busy;
    }

    public void setComplexDevType(String complexDevType) {
        this.complexDevType = complexDevType;
    }

    public void setConfigMode(int configMode) {
        this.configMode = configMode;
    }

    public void setConfigurable(int configurable) {
        this.configurable = configurable;
    }

    public void setConnPriority(long connPriority) {
        this.connPriority = connPriority;
    }

    public void setControllable(int controllable) {
        this.controllable = controllable;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setDeviceClass(String deviceClass) {
        this.deviceClass = deviceClass;
    }

    public void setHardwareType(String hardwareType) {
        this.hardwareType = hardwareType;
    }

    public void setHardwareVer(String hardwareVer) {
        this.hardwareVer = hardwareVer;
    }

    public void setHwPlatform(String hwPlatform) {
        this.hwPlatform = hwPlatform;
    }

    public void setHwVer(String hwVer) {
        this.hwVer = hwVer;
    }

    public void setIp4hostAddress(String ip4hostAddress) {
        this.ip4hostAddress = ip4hostAddress;
    }

    public void setIp6hostAddress(String ip6hostAddress) {
        this.ip6hostAddress = ip6hostAddress;
    }

    public void setIsAuxConfigCapability(int isAuxConfigCapability) {
        this.isAuxConfigCapability = isAuxConfigCapability;
    }

    public void setIsConnectable(String isConnectable) {
        this.isConnectable = isConnectable;
    }

    public void setIsMeshGW(int isMeshGW) {
        this.isMeshGW = isMeshGW;
    }

    public void setIsNeedAuth(int isNeedAuth) {
        this.isNeedAuth = isNeedAuth;
    }

    public void setIsOneKeyConnect(int isOneKeyConnect) {
        this.isOneKeyConnect = isOneKeyConnect;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public void setKeyVer(String keyVer) {
        this.keyVer = keyVer;
    }

    public void setLocalKeyFlag(int localKeyFlag) {
        this.localKeyFlag = localKeyFlag;
    }

    public void setLocalkeyValid(int localkeyValid) {
        this.localkeyValid = localkeyValid;
    }

    public void setModelShortID(String modelShortID) {
        this.modelShortID = modelShortID;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Assigns the isOTA field, which is included in both equals and hashCode.
     */
    public void setOTA(boolean OTA) {
        isOTA = OTA;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setPropertyChanged(boolean propertyChanged) {
        this.propertyChanged = propertyChanged;
    }

    public void setProtoVer(String protoVer) {
        this.protoVer = protoVer;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setProtocolVers(String protocolVers) {
        this.protocolVers = protocolVers;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setSecurityVersionName(String securityVersionName) {
        this.securityVersionName = securityVersionName;
    }

    public void setSelfBind(int selfBind) {
        this.selfBind = selfBind;
    }

    public void setSharedPort(int sharedPort) {
        this.sharedPort = sharedPort;
    }

    public void setSmartlinkSeed(int smartlinkSeed) {
        this.smartlinkSeed = smartlinkSeed;
    }

    public void setSoftwareType(String softwareType) {
        this.softwareType = softwareType;
    }

    public void setSoftwareVer(String softwareVer) {
        this.softwareVer = softwareVer;
    }

    public void setStandProtocolName(String standProtocolName) {
        this.standProtocolName = standProtocolName;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public void setSupportNetworkQuality(int supportNetworkQuality) {
        this.supportNetworkQuality = supportNetworkQuality;
    }

    public void setTriggerConfigurable(int triggerConfigurable) {
        this.triggerConfigurable = triggerConfigurable;
    }

    public void setTypeMain(int typeMain) {
        this.typeMain = typeMain;
    }

    public void setTypeMinor(int typeMinor) {
        this.typeMinor = typeMinor;
    }

    public void setUdpPort(int udpPort) {
        this.udpPort = udpPort;
    }

    public void setUpdatable(int updatable) {
        this.updatable = updatable;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    /**
     * Replaces whatever of() chose, including a value taken from the notify by the fallback.
     */
    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public void setmConfigureBindingMode(String mConfigureBindingMode) {
        this.mConfigureBindingMode = mConfigureBindingMode;
    }

    public void setmDevState(int mDevState) {
        this.mDevState = mDevState;
    }

    public void setmOnlineVer(String mOnlineVer) {
        this.mOnlineVer = mOnlineVer;
    }

    public void setmPType(String mPType) {
        this.mPType = mPType;
    }

    public void setmVerificationMethod(int mVerificationMethod) {
        this.mVerificationMethod = mVerificationMethod;
    }

    /**
     * Prints only module, uplusId, devId, mConfigureBindingMode, complexDevType and deviceClass,
     * so two unequal snapshots, e.g. ones differing only in rssi, can print identically. The last
     * two are printed without quotes.
     */
    @Override
    public String toString() {
        return "DeviceUpdateDto{" +
                "module='" + module + '\'' +
                ", uplusId='" + uplusId + '\'' +
                ", devId='" + devId + '\'' +
                ", mConfigureBindingMode='" + mConfigureBindingMode + '\'' +
                ", complexDevType=" + complexDevType +
                ", deviceClass=" + deviceClass +
                '}';
    }
}
