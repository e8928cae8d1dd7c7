/*
 * Carries one device-update notification as a flat set of device properties, each bound through
 * @JSONField to a JSON key that is often spelled differently from the Java field. The key in the
 * annotation, not the field name, is what has to match the message. Apart from plain accessors,
 * the class overrides getNotifyHandler to return the handler from DeviceUpdateHandler.getInstance,
 * and toString to print the fields as one string. Types follow each key rather than a shared rule:
 * isOnline and isMeshGW are int, isConnectable is a String and isOTA is a boolean.
 */
package com.galdarix.uhome.search.json.notify;

import app.notify.DeviceUpdateHandler;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * 设备更新通知
 */
public class DeviceUpdateNotify extends BasicNotify {

    /**
     * The key "module" matches the field name. Where key and field differ below, renaming the
     * field leaves the binding alone, but changing the annotation name changes which JSON key the
     * field is bound to.
     */
    @JSONField(name = "module")
    private String module;

    @JSONField(name = "protocol")
    private String protocol;
    /**
     * Bound to "protVers". The protoVer field further down reads its own key, "protoVer", so the
     * two are separate values.
     */
    @JSONField(name = "protVers")
    private String protocolVers;

    @JSONField(name = "uplusId")
    private String uplusId;

    @JSONField(name = "devId")
    private String devId;

    @JSONField(name = "softwareType")
    private String softwareType;

    @JSONField(name = "hardwareType")
    private String hardwareType;

    /**
     * An int, so if nothing sets it, it keeps Java's default 0. The same holds for the other int
     * and long fields, while String fields stay null and boolean fields stay false.
     */
    @JSONField(name = "smartlinkSeed")
    private int smartlinkSeed;

    @JSONField(name = "configMode")
    private int configMode;

    @JSONField(name = "softwareVer")
    private String softwareVer;

    /**
     * Read from "hardwareVer". The hwVer field reads "hwVer" and hardwareType reads
     * "hardwareType", so these are three independent values.
     */
    @JSONField(name = "hardwareVer")
    private String hardwareVer;

    /**
     * The key is spelled "APConnected" with capitals, and the binding depends on that exact
     * spelling in the annotation.
     */
    @JSONField(name = "APConnected")
    private int apConnected;

    @JSONField(name = "selfBind")
    private int selfBind;

    /***
     * 蓝牙设备id
     */
    @JSONField(name = "bleDevId")
    private String bleDevId;

    /***
     * 设备的localkey是否有效
     */
    @JSONField(name = "isLocalkeyValid")
    private int localkeyValid;

    /**
     * The key "mac" lands in the field wifiMac, while "BDAddress" fills bdAddress separately.
     */
    @JSONField(name = "mac")
    private String wifiMac;

    @JSONField(name = "isConfigurable")
    private int configurable;

    @JSONField(name = "BDAddress")
    private String bdAddress;

    /**
     * udpPort, port and sharedPort are bound to three separate keys and are stored independently.
     */
    @JSONField(name = "udpPort")
    private int udpPort;

    /**
     * 标识设备是否可以被控制
     */
    @JSONField(name = "isControllable")
    private int controllable;

    /**
     * The key "isUpdatable" maps to the field updatable, and its getter and setter drop the "is"
     * prefix.
     */
    @JSONField(name = "isUpdatable")
    private int updatable;

    /***
     * 设备的信号强度
     */
    @JSONField(name = "RSSI")
    private int rssi;

    /**
     * 配件端wifi连接状态
     */
    @JSONField(name = "accessoryWifi")
    private int accessoryWifi;

    @JSONField(name = "isTriggerConfigurable")
    private int triggerConfigurable;

    /**
     * 设备的主类型
     */
    @JSONField(name = "typeMain")
    private int typeMain;

    /**
     * 设备的子类型
     */
    @JSONField(name = "typeMinor")
    private int typeMinor;

    /**
     * The key "securityVersion" is held as a String in securityVersionName.
     */
    @JSONField(name = "securityVersion")
    private String securityVersionName;

    /**
     * The key is "busying", while the field and its accessors are named busy.
     */
    @JSONField(name = "busying")
    private int busy;

    /**
     * 是否支持设备上报网络质量
     */
    @JSONField(name = "supportNetworkQuality")
    private int supportNetworkQuality;

    /**
     * 设备的ipv4地址
     */
    @JSONField(name = "ip4hostAddress")
    private String ip4hostAddress;

    /**
     * 设备的ipv6地址
     */
    @JSONField(name = "ip6hostAddress")
    private String ip6hostAddress;

    /**
     * 设备端口
     */
    @JSONField(name = "port")
    private int port;

    /**
     * 设备共享端口
     */
    @JSONField(name = "sharedPort")
    private int sharedPort;

    /**
     * 设备在线状态
     */
    @JSONField(name = "isOnline")
    private int isOnline;

    /**
     * 设备被绑定的时间戳
     */
    @JSONField(name = "bindTimestamp")
    private long bindTimestamp;

    /**
     * 设备名称
     */
    @JSONField(name = "name")
    private String name;

    /**
     * One of the few boolean fields. Its getter is isPropertyChanged rather than
     * getPropertyChanged.
     */
    @JSONField(name = "propertyChanged")
    private boolean propertyChanged;

    /**
     * 产品编号
     */
    @JSONField(name = "productCode")
    private String productCode;

    @JSONField(name = "isMeshGW")
    private int isMeshGW;

    /**
     * The key "pType" is held in mPType. The m prefix also appears on mOnlineVer, mDevState,
     * mConfigureBindingMode and mVerificationMethod, but their accessors drop it, for example
     * getDevState and setDevState.
     */
    @JSONField(name = "pType")
    private String mPType;

    @JSONField(name = "onlineVer")
    private String mOnlineVer;

    /**
     * 设备状态
     */
    @JSONField(name = "devState")
    private int mDevState;

    @JSONField(name = "standProtocolName")
    private String standProtocolName;

    /**
     * 数据格式
     */
    @JSONField(name = "df")
    private String dataFormat;


    /**
     * The key "LocalKeyFlag" starts with a capital letter and is distinct from "isLocalkeyValid",
     * which fills localkeyValid.
     */
    @JSONField(name = "LocalKeyFlag")
    private int localKeyFlag;

    /**
     * Held as a long, like bindTimestamp, so values beyond the int range are kept without
     * truncation.
     */
    @JSONField(name = "connPriority")
    private long connPriority;

    @JSONField(name = "configureBindingMode")
    private String mConfigureBindingMode;

    /**
     * The key "SuppGetAPList" starts with a capital S. Its int is returned by isSuppGetAPList, so
     * that accessor yields an int despite its is-prefix.
     */
    @JSONField(name = "SuppGetAPList")
    private int suppGetAPList;

    /**
     * 标识是否支持DN配置
     */
    @JSONField(name = "suppDNConfig")
    private boolean suppDNConfig;

    /**
     * 协议版本号
     */
    @JSONField(name = "protoVer")
    private String protoVer;

    @JSONField(name = "keyVer")
    private String keyVer;

    /**
     * A boolean whose setter is setOTA, not setIsOTA.
     */
    @JSONField(name = "isOTA")
    private boolean isOTA;

    @JSONField(name = "verificationMethod")
    private int mVerificationMethod;

    /**
     * 设备是否具备辅助配网能力
     */
    @JSONField(name = "isAuxConfigCapability")
    private int isAuxConfigCapability;

    @JSONField(name = "isNeedAuth")
    private int isNeedAuth;

    @JSONField(name = "isOneKeyConnect")
    private int isOneKeyConnect;

    /**
     * 复合设备类型
     */
    @JSONField(name = "ComplexDevType")
    private String complexDevType;

    @JSONField(name = "deviceClass")
    private String deviceClass;

    /**
     * Held as a String, whereas isOnline, isMeshGW, isNeedAuth and the other is-prefixed keys here
     * are int.
     */
    @JSONField(name = "isConnectable")
    private String isConnectable;

    @JSONField(name = "hwPlatform")
    private String hwPlatform;

    @JSONField(name = "hwVer")
    private String hwVer;

    @JSONField(name = "modelShortID")
    private String modelShortID;

    @JSONField(name = "stateCode")
    private int stateCode;

    /**
     * Each getter from here on returns the stored value directly, with no conversion or default
     * substitution, so a missing String comes back as null.
     */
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

    public String getConfigureBindingMode() {
        return mConfigureBindingMode;
    }

    public long getConnPriority() {
        return connPriority;
    }

    public int getControllable() {
        return controllable;
    }

    public String getDataFormat() {
        return dataFormat;
    }

    public String getDevId() {
        return devId;
    }

    public int getDevState() {
        return mDevState;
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

    /**
     * SmartConfigAckNotify and UnconnectedDevSearchNotify construct a new handler on each call.
     * This class instead asks DeviceUpdateHandler.getInstance, so repeated calls get whatever
     * object that method returns.
     */
    @Override
    public NotifyHandler getNotifyHandler() {
        return DeviceUpdateHandler.getInstance();
    }

    public String getOnlineVer() {
        return mOnlineVer;
    }

    public String getPType() {
        return mPType;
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

    public int getVerificationMethod() {
        return mVerificationMethod;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    /**
     * Returns the String bound to "lanC" as it is, not a boolean, despite the is-prefix.
     */
    public String isLanC() {
        return lanC;
    }

    public boolean isOTA() {
        return isOTA;
    }

    public boolean isPropertyChanged() {
        return propertyChanged;
    }

    public boolean isSuppDNConfig() {
        return suppDNConfig;
    }

    /**
     * Returns the int bound to "SuppGetAPList" unchanged.
     */
    public int isSuppGetAPList() {
        return suppGetAPList;
    }

    /**
     * Every setter below is a plain assignment with no checks, so null, negative or out-of-range
     * values are stored as given.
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

    public void setConfigureBindingMode(String mConfigureBindingMode) {
        this.mConfigureBindingMode = mConfigureBindingMode;
    }

    public void setConnPriority(long connPriority) {
        this.connPriority = connPriority;
    }

    public void setControllable(int controllable) {
        this.controllable = controllable;
    }

    public void setDataFormat(String dataFormat) {
        this.dataFormat = dataFormat;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setDevState(int mDevState) {
        this.mDevState = mDevState;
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

    /**
     * Writes the lanC field, which is declared at the end of the class body. Java lets methods use
     * a field declared later in the body.
     */
    public void setLanC(String lanC) {
        this.lanC = lanC;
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
     * The parameter is named OTA, so the field isOTA can be assigned without this.
     */
    public void setOTA(boolean OTA) {
        isOTA = OTA;
    }

    public void setOnlineVer(String mOnlineVer) {
        this.mOnlineVer = mOnlineVer;
    }

    public void setPType(String mPType) {
        this.mPType = mPType;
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

    public void setSuppDNConfig(boolean suppDNConfig) {
        this.suppDNConfig = suppDNConfig;
    }

    public void setSuppGetAPList(int suppGetAPList) {
        this.suppGetAPList = suppGetAPList;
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

    public void setVerificationMethod(int mVerificationMethod) {
        this.mVerificationMethod = mVerificationMethod;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    @Override
    public String toString() {
        // Concatenates the fields in an order that differs from declaration order, so a newly
        // added field appears in the output only if it is also added here by hand. A null String
        // shows as 'null' inside the quotes. lanC is printed without quotes, unlike the other
        // String fields.
        return "DeviceUpdateNotify{" +
                "module='" + module + '\'' +
                ", protocol='" + protocol + '\'' +
                ", protocolVers='" + protocolVers + '\'' +
                ", uplusId='" + uplusId + '\'' +
                ", devId='" + devId + '\'' +
                ", softwareType='" + softwareType + '\'' +
                ", hardwareType='" + hardwareType + '\'' +
                ", smartlinkSeed=" + smartlinkSeed +
                ", configMode=" + configMode +
                ", softwareVer='" + softwareVer + '\'' +
                ", hardwareVer='" + hardwareVer + '\'' +
                ", apConnected=" + apConnected +
                ", selfBind=" + selfBind +
                ", bleDevId='" + bleDevId + '\'' +
                ", localkeyValid=" + localkeyValid +
                ", wifiMac='" + wifiMac + '\'' +
                ", configurable=" + configurable +
                ", bdAddress='" + bdAddress + '\'' +
                ", udpPort=" + udpPort +
                ", controllable=" + controllable +
                ", updatable=" + updatable +
                ", rssi=" + rssi +
                ", accessoryWifi=" + accessoryWifi +
                ", triggerConfigurable=" + triggerConfigurable +
                ", typeMain=" + typeMain +
                ", typeMinor=" + typeMinor +
                ", securityVersionName='" + securityVersionName + '\'' +
                ", busy=" + busy +
                ", supportNetworkQuality=" + supportNetworkQuality +
                ", ip4hostAddress='" + ip4hostAddress + '\'' +
                ", ip6hostAddress='" + ip6hostAddress + '\'' +
                ", port=" + port +
                ", sharedPort=" + sharedPort +
                ", isOnline=" + isOnline +
                ", bindTimestamp=" + bindTimestamp +
                ", name='" + name + '\'' +
                ", propertyChanged=" + propertyChanged +
                ", productCode='" + productCode + '\'' +
                ", isMeshGW=" + isMeshGW +
                ", mPType='" + mPType + '\'' +
                ", mOnlineVer='" + mOnlineVer + '\'' +
                ", mDevState=" + mDevState +
                ", mConfigureBindingMode='" + mConfigureBindingMode + '\'' +
                ", mVerificationMethod=" + mVerificationMethod +
                ", isAuxConfigCapability=" + isAuxConfigCapability +
                ", protoVer='" + protoVer + '\'' +
                ", keyVer='" + keyVer + '\'' +
                ", hwPlatform='" + hwPlatform + '\'' +
                ", hwVer='" + hwVer + '\'' +
                ", modelShortID='" + modelShortID + '\'' +
                ", stateCode=" + stateCode +
                ", isOneKeyConnect=" + isOneKeyConnect +
                ", isNeedAuth=" + isNeedAuth +
                ", complexDevType='" + complexDevType + '\'' +
                ", deviceClass='" + deviceClass + '\'' +
                ", isConnectable='" + isConnectable + '\'' +
                ", isOTA=" + isOTA +
                ", localKeyFlag=" + localKeyFlag +
                ", connPriority=" + connPriority +
                ", standProtocolName='" + standProtocolName + '\'' +
                ", dataFormat='" + dataFormat + '\'' +
                ", suppDNConfig=" + suppDNConfig +
                ", lanC=" + lanC +
                ", suppGetAPList=" + suppGetAPList +
                '}';
    }

    /**
     * Declared after toString, yet isLanC, setLanC and toString all use it. Field position in the
     * class body does not affect methods.
     */
    @JSONField(name = "lanC")
    private String lanC;
}
