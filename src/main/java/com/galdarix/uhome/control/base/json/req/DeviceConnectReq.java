/*
 * Holds the parameters of a device connect request as a bean whose fields map to JSON keys through
 * @JSONField, so the annotation name, not the Java field name, is the key that gets written.
 * Callers fill it through the setters; protocol() supplies the fixed request name. MAC, BLE and IP
 * addressing, mesh gateway data and security values sit side by side. None of the setters
 * validates its input. Any field left unset keeps its Java default: null for strings and 0 for
 * ints.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.annotation.JSONField;

public class DeviceConnectReq extends BasicDeviceReq {

    /**
     * 逻辑模块类型
     */
    @JSONField(name = "module")
    private String module;
    /**
     * 物理设备id
     */
    @JSONField(name = "macAddress")
    private String macAddress;
    /**
     * 设备蓝牙id
     */
    @JSONField(name = "bleDevId")
    private String bleDevId;
    /**
     * ip地址
     */
    @JSONField(name = "ip")
    private String ip;
    /**
     * 端口号
     */
    @JSONField(name = "port")
    private int port;

    /**
     * 设备在优联平台上的ID
     */
    @JSONField(name = "uplusId")
    private String uplusId;

    /**
     * Int under key deviceType; it stays 0 until setDeviceType is called, and the setter stores
     * any value as given.
     */
    @JSONField(name = "deviceType")
    private int deviceType;

    /**
     * 设备连接协议类型
     */
    @JSONField(name = "protocol")
    private String protocol;

    /**
     * 设备的令牌信息
     */
    @JSONField(name = "token")
    private String token;

    /**
     * Free-form string kept separate from both protVers and the protocol field; nothing here
     * checks its format.
     */
    @JSONField(name = "securityVersion")
    private String securityVersion;

    /**
     * 简版社区端口
     */
    @JSONField(name = "sharedPort")
    private int sharedPort;

    /**
     * 蓝牙网关地址（蓝牙设备在网关上会话标识）
     */
    @JSONField(name = "elementAddr")
    private int elementAddr;

    /**
     * 是否是网关:0代表不是网关，1代表是网关
     */
    @JSONField(name = "isMeshGW")
    private int isMeshGW;

    /**
     * Int under key isAuxConfigCapability with no range check in its setter; an unset request
     * carries 0.
     */
    @JSONField(name = "isAuxConfigCapability")
    private int isAuxConfigCapability;

    @JSONField(name = "protVers")
    private String protVers;

    /**
     * Plain string with no format check; it is null unless setSessionKey is called.
     */
    @JSONField(name = "sessionKey")
    private String sessionKey;

    /**
     * Nothing in this class generates this value, so it is 0 unless the caller sets it.
     */
    @JSONField(name = "randomNumber")
    private int randomNumber;

    /**
     * Serialized under key uwtOnBleTT like the other fields, but toString does not print it.
     */
    @JSONField(name = "uwtOnBleTT")
    private int uwtOnBleTT;

    /**
     * Free-form string passed through unchanged; null until set.
     */
    @JSONField(name = "traceId")
    private String traceId;

    /**
     * 群组角色
     */
    @JSONField(name = "groupRole")
    private int groupRole;
    /**
     * 第三方秘钥
     */
    @JSONField(name = "securityKey")
    private String securityKey;

    /**
     * 安防数据格式透传
     */
    @JSONField(name = "df")
    private String dataFormat;

    /**
     * The JSON key starts with an upper-case L, unlike the field name. Renaming the field
     * therefore leaves the wire key unchanged, and the key has to be edited in this annotation.
     */
    @JSONField(name = "LocalKeyFlag")
    private int localKeyFlag;

    /**
     * Serialized under productCode; like localKeyFlag, it is left out of toString.
     */
    @JSONField(name = "productCode")
    private String productCode;

    public String getModule() {
        return module;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getBleDevId() {
        return bleDevId;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getUplusId() {
        return uplusId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getToken() {
        return token;
    }

    public String getSecurityVersion() {
        return securityVersion;
    }

    public int getSharedPort() {
        return sharedPort;
    }

    public int getElementAddr() {
        return elementAddr;
    }

    public int getIsMeshGW() {
        return isMeshGW;
    }

    public int getIsAuxConfigCapability() {
        return isAuxConfigCapability;
    }

    public String getProtVers() {
        return protVers;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public int getRandomNumber() {
        return randomNumber;
    }

    public int getUwtOnBleTT() {
        return uwtOnBleTT;
    }

    public String getTraceId() {
        return traceId;
    }

    public int getGroupRole() {
        return groupRole;
    }

    public String getSecurityKey() {
        return securityKey;
    }

    public String getDataFormat() {
        return dataFormat;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setBleDevId(String bleDevId) {
        this.bleDevId = bleDevId;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Stores the port without validation, so values outside 0 to 65535 pass through unchanged.
     */
    public void setPort(int port) {
        this.port = port;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSecurityVersion(String securityVersion) {
        this.securityVersion = securityVersion;
    }

    public void setSharedPort(int sharedPort) {
        this.sharedPort = sharedPort;
    }

    public void setElementAddr(int elementAddr) {
        this.elementAddr = elementAddr;
    }

    /**
     * The setter does not enforce the 0/1 rule from the field comment, so any int, such as 2, is
     * stored as is. An unset request reads 0, which that comment defines as not a gateway.
     */
    public void setIsMeshGW(int isMeshGW) {
        this.isMeshGW = isMeshGW;
    }

    public void setIsAuxConfigCapability(int isAuxConfigCapability) {
        this.isAuxConfigCapability = isAuxConfigCapability;
    }

    public void setProtVers(String protVers) {
        this.protVers = protVers;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setRandomNumber(int randomNumber) {
        this.randomNumber = randomNumber;
    }

    public void setUwtOnBleTT(int uwtOnBleTT) {
        this.uwtOnBleTT = uwtOnBleTT;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setGroupRole(int groupRole) {
        this.groupRole = groupRole;
    }

    public void setSecurityKey(String securityKey) {
        this.securityKey = securityKey;
    }

    public void setDataFormat(String dataFormat) {
        this.dataFormat = dataFormat;
    }

	public int getLocalKeyFlag() {
		return localKeyFlag;
	}

	public void setLocalKeyFlag(int localKeyFlag) {
		this.localKeyFlag = localKeyFlag;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

    /**
     * Returns the constant request name. It is unrelated to getProtocol and the protocol field,
     * which hold whatever connection protocol the caller set.
     */
    @Override
    public String protocol() {
        return "device_connect_req";
    }

    @Override
    public String toString() {
        // Builds the text from super.toString() followed by the fields, with the base text joined
        // straight to module= and no comma between them. String fields up to securityVersion are
        // wrapped in quotes; protVers, sessionKey, traceId and securityKey are not; dataFormat is
        // quoted again. A null prints as null, so an unset macAddress shows as macAddress='null'.
        return "DeviceConnectReq{" +
                super.toString() +
                "module='" + module + '\'' +
                ", macAddress='" + macAddress + '\'' +
                ", bleDevId='" + bleDevId + '\'' +
                ", ip='" + ip + '\'' +
                ", port=" + port +
                ", uplusId='" + uplusId + '\'' +
                ", deviceType=" + deviceType +
                ", protocol='" + protocol + '\'' +
                ", token='" + token + '\'' +
                ", securityVersion='" + securityVersion + '\'' +
                ", sharedPort=" + sharedPort +
                ", elementAddr=" + elementAddr +
                ", isMeshGW=" + isMeshGW +
                ", isAuxConfigCapability=" + isAuxConfigCapability +
                ", protVers=" + protVers +
                ", sessionKey=" + sessionKey +
                ", randomNumber=" + randomNumber +
                ", traceId=" + traceId +
                ", groupRole=" + groupRole +
                ", securityKey=" + securityKey +
                ", dataFormat='" + dataFormat + '\'' +
                '}';
    }
}
