/*
 * Collects the attributes of one device during discovery and configuration as public fields with
 * getters and setters: identifiers, network addresses, version strings, signal strength and
 * configuration state. fromBleAdvUnboundInfo seeds a new instance from a BleAdvUnboundInfo, and
 * setters fill the remaining fields. equals and hashCode use the same 43 fields, including rssi
 * and timestamp, so two snapshots of one device with a different signal reading are not equal.
 * getConfigVerInt is the only accessor that transforms its value: it turns configVer into an int,
 * with 0 as the fallback.
 */
package device;

import com.galdarix.uhome.usdk.base.api.ProtocolType;

import java.util.Objects;

public class ConfigDevInfo {

    /**
     * Integer mode constants 1 through 6; MODE_THREE is deprecated, so compilers warn wherever it
     * is referenced.
     */
    public final static int MODE_ONE = 1;
    public final static int MODE_TWO = 2;
    @Deprecated
    public final static int MODE_THREE = 3;
    public final static int MODE_FOUR = 4;
    public final static int MODE_FIVE = 5;
    public final static int MODE_SIX = 6;
    /**
     * fromBleAdvUnboundInfo fills this field and devId from the same machineId, so both start
     * equal.
     */
    public String machineID;
    public String appTypeName;
    /**
     * groupId and groupIdText are outside equals, hashCode and toString; changing them alters
     * neither equality nor the string form.
     */
    public int groupId;
    public String groupIdText;
    /**
     * state has a getter and a setter but, like groupId, takes no part in equals, hashCode or
     * toString.
     */
    public int state;
    /**
     * timestamp is compared and hashed but not printed by toString, so two instances can print
     * identically yet be unequal.
     */
    public long timestamp;
    public boolean batchBindSupport;
    public String hwPlatform;
    public String hwVer;
    public String keyVer;
    public String modelShortID;
    public String protoVer;
    public String securityVersion;
    public String swShortID;
    public String configVer;
    /**
     * sessionId, autoConnect and alias are likewise excluded from equals, hashCode and toString.
     */
    public String sessionId;
    public boolean autoConnect;
    public String alias;
    /**
     * accessoryWifi is an int that counts in equals and is printed by toString.
     */
    public int accessoryWifi;
    /**
     * suppGetAPList is printed by toString but skipped by equals and hashCode.
     */
    public boolean suppGetAPList;
    public String companyId;

    /**
     * fromBleAdvUnboundInfo copies bleDevId from BleAdvUnboundInfo.getBleDevIdValue, and equals
     * compares it.
     */
    public String bleDevId;
    public int verificationMethod;
    public String wifiMac;
    public String uplusId;
    /**
     * deviceName is kept apart from name; only name takes part in equality and the string form.
     */
    public String deviceName;
    public String name;

    public String iconUrl;
    public int typeMain;
    public int typeMinor;
    public String productCode;
    public String onLineVersion;
    /**
     * rssi and configStatus are plain ints that their setters store exactly as given, negative
     * values included.
     */
    public int rssi;
    public int configStatus;
    public String protocolVers;
    /**
     * Holds an enum value, so equals compares it with ==. fromBleAdvUnboundInfo does not set it
     * and leaves it null, while BleAdvUnboundInfo stores its protocol as a String.
     */
    public ProtocolType protocol;
    public String hotSpotName;
    public int channel;
    public String bssid;
    public String devAp;
    /**
     * fromBleAdvUnboundInfo sets searchType to 1; otherwise only setSearchType changes it.
     */
    public int searchType;
    public int allConfigTypes;
    /**
     * isOneKeyConnect and isNeedAuth are ints, not booleans, and their accessors drop the is
     * prefix: getOneKeyConnect, setOneKeyConnect, getNeedAuth and setNeedAuth.
     */
    public int isOneKeyConnect;
    public int isNeedAuth;

    /**
     * configMode, configState and configType are separate ints, each with its own getter and
     * setter, and equals compares all three.
     */
    public int configMode;
    public int configState;
    public int configType;
    public String devId;
    public String ipV4;
    public int devState;
    /**
     * setPortV4 stores portV4 as given, with no range applied.
     */
    public int portV4;
    public String devUuid;
    /**
     * mac, tmpIdType, apLevel, nameDeviceId and lanC sit outside equals, hashCode and toString.
     * tmpIdType has a getter but no setter, so only direct field access writes it.
     */
    public String mac;
    public String tmpIdType;
    public int apLevel;
    public String nameDeviceId;
    public String lanC;

    public void setSwShortID(String swShortID) {
        this.swShortID = swShortID;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getMachineID() {
        return machineID;
    }

    public String getGroupIdText() {
        return groupIdText;
    }

    public String getModelShortID() {
        return modelShortID;
    }

    public String getName() {
        return name;
    }

    public String getOnLineVersion() {
        return onLineVersion;
    }

    public int getPortV4() {
        return portV4;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProtoVer() {
        return protoVer;
    }

    public ProtocolType getProtocol() {
        return protocol;
    }

    public String getProtocolVers() {
        return protocolVers;
    }

    public int getRssi() {
        return rssi;
    }

    public int getSearchType() {
        return searchType;
    }

    public String getSecurityVersion() {
        return securityVersion;
    }

    public String getSwShortID() {
        return swShortID;
    }

    public int getTypeMain() {
        return typeMain;
    }

    public int getTypeMinor() {
        return typeMinor;
    }

    public String getUplusId() {
        return uplusId;
    }

    public int getVerificationMethod() {
        return verificationMethod;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public boolean isBatchBindSupport() {
        return batchBindSupport;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public int getAccessoryWifi() {
        return accessoryWifi;
    }

    public boolean isSuppGetAPList() {
        return suppGetAPList;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public void setSuppGetAPList(boolean suppGetAPList) {
        this.suppGetAPList = suppGetAPList;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getBleDevId() {
        return bleDevId;
    }

    /**
     * Compares 43 fields, primitives and the enum with == and strings through Objects.equals, so
     * nulls on both sides match; the other 14 fields are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ConfigDevInfo that = (ConfigDevInfo) o;
        // Integer fields are compared first, then the identifiers and version strings; the order
        // only changes how early a mismatch ends the check.
        return typeMain == that.typeMain
                && typeMinor == that.typeMinor
                && accessoryWifi == that.accessoryWifi
                && rssi == that.rssi
                && configStatus == that.configStatus
                && configType == that.configType
                && channel == that.channel
                && configMode == that.configMode
                && configState == that.configState
                && searchType == that.searchType
                && portV4 == that.portV4
                && verificationMethod == that.verificationMethod
                && devState == that.devState
                && allConfigTypes == that.allConfigTypes
                && isOneKeyConnect == that.isOneKeyConnect
                && isNeedAuth == that.isNeedAuth
                && timestamp == that.timestamp
                && Objects.equals(devId, that.devId)
                && Objects.equals(bleDevId, that.bleDevId)
                && Objects.equals(name, that.name)
                && Objects.equals(productCode, that.productCode)
                && Objects.equals(protocolVers, that.protocolVers)
                && protocol == that.protocol
                && Objects.equals(wifiMac, that.wifiMac)
                && Objects.equals(uplusId, that.uplusId)
                && Objects.equals(companyId, that.companyId)
                && Objects.equals(hotSpotName, that.hotSpotName)
                && Objects.equals(devAp, that.devAp)
                && Objects.equals(ipV4, that.ipV4)
                && Objects.equals(onLineVersion, that.onLineVersion)
                && Objects.equals(devUuid, that.devUuid)
                && Objects.equals(securityVersion, that.securityVersion)
                && Objects.equals(protoVer, that.protoVer)
                && Objects.equals(configVer, that.configVer)
                && Objects.equals(keyVer, that.keyVer)
                && Objects.equals(hwPlatform, that.hwPlatform)
                && Objects.equals(hwVer, that.hwVer)
                && Objects.equals(swShortID, that.swShortID)
                && Objects.equals(modelShortID, that.modelShortID)
                && Objects.equals(appTypeName, that.appTypeName)
                && Objects.equals(machineID, that.machineID)
                && batchBindSupport == that.batchBindSupport
                && Objects.equals(bssid, that.bssid);
    }

    public void setConfigState(int configState) {
        this.configState = configState;
    }

    public void setConfigStatus(int configStatus) {
        this.configStatus = configStatus;
    }

    public void setConfigType(int configType) {
        this.configType = configType;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the 43 fields that equals compares, so equal instances get equal hash
        // codes; a field added to one method must be added to the other.
        return Objects.hash(devId, bleDevId, name, typeMain, typeMinor, productCode,
                accessoryWifi, rssi, configStatus, protocolVers,
                protocol, wifiMac, configType,uplusId,companyId,
                channel, hotSpotName, devAp, configMode, configState,
                searchType, ipV4, portV4, verificationMethod, onLineVersion,
                devState, devUuid, securityVersion, protoVer, configVer, keyVer,
                hwPlatform, hwVer, swShortID, modelShortID, allConfigTypes, appTypeName, machineID,
                isOneKeyConnect, isNeedAuth, bssid,batchBindSupport,timestamp);
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public int getConfigMode() {
        return configMode;
    }

    public void setHotSpotName(String hotSpotName) {
        this.hotSpotName = hotSpotName;
    }

    public int getConfigStatus() {
        return this.configStatus;
    }

    public int getConfigType() {
        return this.configType;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setTypeMinor(int typeMinor) {
        this.typeMinor = typeMinor;
    }

    public String getDevId() {
        return devId;
    }

    public int getDevState() {
        return devState;
    }

    public String getDevUuid() {
        return devUuid;
    }

    @Override
    public String toString() {
        // Prints under the label ConfigDevInfoDto and shows isOneKeyConnect and isNeedAuth in
        // quotes, although both are ints.
        return "ConfigDevInfoDto{"
                + "devId='" + devId + '\''
                + ", bleDevId='" + bleDevId + '\''
                + ", name='" + name + '\''
                + ", typeMain=" + typeMain
                + ", typeMinor=" + typeMinor
                + ", productCode='" + productCode + '\''
                + ", accessoryWifi=" + accessoryWifi
                + ", rssi=" + rssi
                + ", configStatus=" + configStatus
                + ", protocolVers='" + protocolVers + '\''
                + ", wifiMac='" + wifiMac + '\''
                + ", configType=" + configType
                + ", uplusId='" + uplusId + '\''
                + ", companyId='" + companyId + '\''
                + ", channel=" + channel
                + ", hotSpotName='" + hotSpotName + '\''
                + ", devAp='" + devAp + '\''
                + ", configMode=" + configMode
                + ", configState=" + configState
                + ", searchType=" + searchType
                + ", ipV4='" + ipV4 + '\''
                + ", portV4=" + portV4
                + ", verificationMethod=" + verificationMethod
                + ", onLineVersion='" + onLineVersion + '\''
                + ", devState=" + devState
                + ", devUuid='" + devUuid + '\''
                + ", securityVersion='" + securityVersion + '\''
                + ", protoVer='" + protoVer + '\''
                + ", configVer='" + configVer + '\''
                + ", keyVer='" + keyVer + '\''
                + ", hwPlatform='" + hwPlatform + '\''
                + ", hwVer='" + hwVer + '\''
                + ", swShortID='" + swShortID + '\''
                + ", modelShortID='" + modelShortID + '\''
                + ", allConfigTypes=" + allConfigTypes
                + ", appTypeName='" + appTypeName + '\''
                + ", machineID='" + machineID + '\''
                + ", isOneKeyConnect='" + isOneKeyConnect + '\''
                + ", isNeedAuth='" + isNeedAuth + '\''
                + ", bssid='" + bssid + '\''
                + ", batchBindSupport=" + batchBindSupport
                + ", suppGetAPList=" + suppGetAPList
                + '}';
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHotSpotName() {
        return hotSpotName;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setProtoVer(String protoVer) {
        this.protoVer = protoVer;
    }

    public void setProtocolVers(String protocolVers) {
        this.protocolVers = protocolVers;
    }

    public String getIpV4() {
        return ipV4;
    }

    /**
     * Returns the int field isNeedAuth unchanged, with no mapping to true or false.
     */
    public int getNeedAuth() {
        return isNeedAuth;
    }

    public int getOneKeyConnect() {
        return isOneKeyConnect;
    }

    public String getKeyVer() {
        return keyVer;
    }

    public void setAccessoryWifi(int accessoryWifi) {
        this.accessoryWifi = accessoryWifi;
    }

    public void setBleDevId(String bleDevId) {
        this.bleDevId = bleDevId;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setConfigMode(int configMode) {
        this.configMode = configMode;
    }

    public void setConfigVer(String configVer) {
        this.configVer = configVer;
    }

    public int getChannel() {
        return channel;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setDevState(int devState) {
        this.devState = devState;
    }

    public int getConfigState() {
        return configState;
    }

    public void setHwPlatform(String hwPlatform) {
        this.hwPlatform = hwPlatform;
    }

    public void setPortV4(int portV4) {
        this.portV4 = portV4;
    }

    public void setIpV4(String ipV4) {
        this.ipV4 = ipV4;
    }

    public void setKeyVer(String keyVer) {
        this.keyVer = keyVer;
    }

    public void setTypeMain(int typeMain) {
        this.typeMain = typeMain;
    }

    public String getDevAp() {
        return devAp;
    }

    public void setVerificationMethod(int verificationMethod) {
        this.verificationMethod = verificationMethod;
    }

    public void setGroupIdText(String groupIdText) {
        this.groupIdText = groupIdText;
    }

    public void setModelShortID(String modelShortID) {
        this.modelShortID = modelShortID;
    }

    /**
     * Returns timestamp as stored. No code in this class sets it except setTimestamp, and
     * fromBleAdvUnboundInfo does not call that, so it stays 0 until a caller does.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public void setOnLineVersion(String onLineVersion) {
        this.onLineVersion = onLineVersion;
    }


    public String getHwPlatform() {
        return hwPlatform;
    }

    public String getHwVer() {
        return hwVer;
    }

    /**
     * Parses configVer as a base-10 int: "12" gives 12 and "+5" gives 5. A null, "", "1.0", " 3"
     * or a value beyond int range throws NumberFormatException inside and yields 0, so 0 also
     * stands for an unreadable version.
     */
    public int getConfigVerInt() {
        try {
            return Integer.parseInt(configVer);
        } catch (NumberFormatException e) {
            return 0;
        }
    }


    public void setSecurityVersion(String securityVersion) {
        this.securityVersion = securityVersion;
    }


    public void setProtocol(ProtocolType protocol) {
        this.protocol = protocol;
    }


    /**
     * Returns allConfigTypes as stored; this class does no decoding of it.
     */
    public int getAllConfigTypes() {
        return allConfigTypes;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getAppTypeName() {
        return appTypeName;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getBssid() {
        return bssid;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setDevAp(String devAp) {
        this.devAp = devAp;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setDevUuid(String devUuid) {
        this.devUuid = devUuid;
    }

    /**
     * Writes the isNeedAuth field; the parameter name drops the is prefix.
     */
    public void setNeedAuth(int needAuth) {
        this.isNeedAuth = needAuth;
    }

    public void setOneKeyConnect(int oneKeyConnect) {
        this.isOneKeyConnect = oneKeyConnect;
    }

    public void setHwVer(String hwVer) {
        this.hwVer = hwVer;
    }

    /**
     * Returns the raw configVer string; getConfigVerInt gives a number instead, with its fallback
     * to 0.
     */
    public String getConfigVer() {
        return this.configVer;
    }

    public int getState() {
        return state;
    }

    public String getAlias() {
        return alias;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setMachineID(String machineID) {
        this.machineID = machineID;
    }

    public void setAppTypeName(String appTypeName) {
        this.appTypeName = appTypeName;
    }

    public void setAllConfigTypes(int allConfigTypes) {
        this.allConfigTypes = allConfigTypes;
    }

    /**
     * setGroupId and setGroupIdText write two independent fields; nothing here keeps the number
     * and its text in step.
     */
    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setBatchBindSupport(boolean batchBindSupport) {
        this.batchBindSupport = batchBindSupport;
    }

    /**
     * getMac and setMac use the mac field, which is separate from wifiMac; only wifiMac counts in
     * equals.
     */
    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getTmpIdType() {
        return tmpIdType;
    }

    public int getApLevel() {
        return apLevel;
    }

    public void setApLevel(int apLevel) {
        this.apLevel = apLevel;
    }

    /**
     * setNameDeviceId has no matching getter; the field is public and is read directly.
     */
    public void setNameDeviceId(String nameDeviceId) {
        this.nameDeviceId = nameDeviceId;
    }

    public String getLanC() {
        return lanC;
    }

    public void setLanC(String lanC) {
        this.lanC = lanC;
    }

    /**
     * Builds a new instance from an unbound advertisement, copying only name, machine id, BLE id,
     * company id and protocol version. dupAdv, protocol, productCode and machineIdType are not
     * carried over, and a null argument throws NullPointerException at the first getter.
     */
    public static ConfigDevInfo fromBleAdvUnboundInfo(BleAdvUnboundInfo bleAdvUnboundInfo){

        ConfigDevInfo configDevInfo = new ConfigDevInfo();
        configDevInfo.setName(bleAdvUnboundInfo.getName());
        // The one machine id fills both devId and machineID, so either field gives the same value.
        configDevInfo.setDevId(bleAdvUnboundInfo.getMachineId());
        configDevInfo.setMachineID(bleAdvUnboundInfo.getMachineId());

        configDevInfo.setBleDevId(bleAdvUnboundInfo.getBleDevIdValue());
        configDevInfo.setCompanyId(bleAdvUnboundInfo.getCompanyId());
        // BleAdvUnboundInfo calls it protVers; here it lands in protocolVers, while the protoVer
        // field stays null.
        configDevInfo.setProtocolVers(bleAdvUnboundInfo.getProtVers());
        // Every instance built here gets search type 1. This method sets no configuration or
        // network fields, so those stay 0 or null.
        configDevInfo.setSearchType(1);

        // Returns the new instance; the argument is not kept, so later changes to it do not reach
        // the copy.
        return configDevInfo;
    }
}
