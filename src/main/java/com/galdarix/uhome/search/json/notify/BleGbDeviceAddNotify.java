/*
 * Holds one BLE device-discovery report. Each field is filled from the JSON key named in its
 * JSONField annotation, and keys such as RSSI, df, APConnected or EXT_HWVer differ from the Java
 * names. Flags such as isControllable or isConnected are ints, not booleans, and each field keeps
 * its Java default (0 or null) until it is set. getNotifyHandler returns a new
 * BleGbDeviceAddHandler on every call. The remaining members are plain getters and setters.
 */
package com.galdarix.uhome.search.json.notify;

import app.notify.BleGbDeviceAddHandler;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * 设备发现上报
 */
public class BleGbDeviceAddNotify extends BasicNotify {
    
    /**
     * Matching is by the annotation's name value, so a Java field can be renamed freely, but the
     * key string must stay exactly as the report spells it.
     */
    @JSONField(name = "name")
    private String name;
    
    @JSONField(name = "isControllable")
    private int isControllable;
    
    @JSONField(name = "isConfigurable")
    private int isConfigurable;
    
    /**
     * The key is the upper-case RSSI, and the field, getter and setter keep that spelling.
     */
    @JSONField(name = "RSSI")
    private int RSSI;
    
    /**
     * isConnected, apConnected and accessoryWifi are three separate int keys. Nothing here derives
     * one from another.
     */
    @JSONField(name = "isConnected")
    private int isConnected;
    
    @JSONField(name = "wifi_mac")
    private String wifiMac;
    
    /**
     * The short key df is stored as dataFormat.
     */
    @JSONField(name = "df")
    private String dataFormat;
    
    /**
     * Two MAC strings come in: wifi_mac and ble_mac. They are kept as separate fields with no
     * format check.
     */
    @JSONField(name = "ble_mac")
    private String bleMac;
    
    @JSONField(name = "APConnected")
    private int apConnected;
    
    @JSONField(name = "accessoryWifi")
    private int accessoryWifi;
    
    @JSONField(name = "typeMain")
    private int typeMain;
    
    @JSONField(name = "typeMinor")
    private int typeMinor;
    
    /**
     * bleDevId and dev_id are separate keys, read independently. Either can be null when its key
     * is absent.
     */
    @JSONField(name = "bleDevId")
    private String bleDevId;
    
    @JSONField(name = "dev_id")
    private String devId;
    
    @JSONField(name = "selfBind")
    private int selfBind;
    
    /**
     * config_v, protocol_ver and Protocol are three distinct keys. Note the capital P on Protocol,
     * unlike the snake_case neighbours.
     */
    @JSONField(name = "config_v")
    private String configV;
    
    @JSONField(name = "protocol_ver")
    private String protocolVer;
    
    @JSONField(name = "Protocol")
    private String protocol;
    
    @JSONField(name = "dev_role")
    private int devRole;
    
    @JSONField(name = "isTriggerConfigurable")
    private int isTriggerConfigurable;
    
    @JSONField(name = "isNeedAuth")
    private int isNeedAuth;
    
    /**
     * SafeVers and the EXT_* keys below use mixed case. Each annotation must match its key's case
     * exactly.
     */
    @JSONField(name = "SafeVers")
    private String safeVers;
    
    @JSONField(name = "product_code")
    private String productCode;
    
    @JSONField(name = "EXT_HWVer")
    private String extHWVer;
    
    @JSONField(name = "EXT_DevKeyVer")
    private String extDevKeyVer;
    
    @JSONField(name = "EXT_ProtoVer")
    private String extProtoVer;
    
    @JSONField(name = "EXT_HWPlatform")
    private String extHWPlatform;
    
    @JSONField(name = "ExtField")
    private String extField;
    
    /**
     * The blank line does not detach the annotation: it still applies to shortProductID below.
     */
    @JSONField(name = "Short_ProductID")
    
    private String shortProductID;
    
    /**
     * The key is spelled isLocalkeyValid with a lower-case k, while the Java names use LocalKey.
     * Binding follows the annotation.
     */
    @JSONField(name = "isLocalkeyValid")
    private int isLocalKeyValid;

    public int getAccessoryWifi() {
        return accessoryWifi;
    }

    public int getApConnected() {
        return apConnected;
    }

    public String getBleDevId() {
        return bleDevId;
    }

    public String getBleMac() {
        return bleMac;
    }

    public String getConfigV() {
        return configV;
    }

    public String getDataFormat() {
        return dataFormat;
    }

    public String getDevId() {
        return devId;
    }

    public int getDevRole() {
        return devRole;
    }

    public String getExtDevKeyVer() {
        return extDevKeyVer;
    }

    public String getExtField() {
        return extField;
    }

    public String getExtHWPlatform() {
        return extHWPlatform;
    }

    public String getExtHWVer() {
        return extHWVer;
    }

    public String getExtProtoVer() {
        return extProtoVer;
    }

    public int getIsConfigurable() {
        return isConfigurable;
    }

    public int getIsConnected() {
        return isConnected;
    }

    public int getIsControllable() {
        return isControllable;
    }

    public int getIsLocalKeyValid() {
        return isLocalKeyValid;
    }

    public int getIsNeedAuth() {
        return isNeedAuth;
    }

    public int getIsTriggerConfigurable() {
        return isTriggerConfigurable;
    }

    public String getName() {
        return name;
    }

    @Override
    public NotifyHandler getNotifyHandler() {
        // Builds a fresh handler on each call, so no handler state is shared between reports.
        return new BleGbDeviceAddHandler();
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getProtocolVer() {
        return protocolVer;
    }

    /**
     * Returns the raw int as reported. No range or unit conversion happens here.
     */
    public int getRSSI() {
        return RSSI;
    }

    public String getSafeVers() {
        return safeVers;
    }

    public int getSelfBind() {
        return selfBind;
    }

    public String getShortProductID() {
        return shortProductID;
    }

    public int getTypeMain() {
        return typeMain;
    }

    public int getTypeMinor() {
        return typeMinor;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    /**
     * Each setter stores its argument as given, with no validation, so an is* flag may hold any
     * int, not just 0 or 1.
     */
    public void setAccessoryWifi(int accessoryWifi) {
        this.accessoryWifi = accessoryWifi;
    }

    public void setApConnected(int apConnected) {
        this.apConnected = apConnected;
    }

    public void setBleDevId(String bleDevId) {
        this.bleDevId = bleDevId;
    }

    public void setBleMac(String bleMac) {
        this.bleMac = bleMac;
    }

    public void setConfigV(String configV) {
        this.configV = configV;
    }

    public void setDataFormat(String dataFormat) {
        this.dataFormat = dataFormat;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setDevRole(int devRole) {
        this.devRole = devRole;
    }

    public void setExtDevKeyVer(String extDevKeyVer) {
        this.extDevKeyVer = extDevKeyVer;
    }

    public void setExtField(String extField) {
        this.extField = extField;
    }

    public void setExtHWPlatform(String extHWPlatform) {
        this.extHWPlatform = extHWPlatform;
    }

    public void setExtHWVer(String extHWVer) {
        this.extHWVer = extHWVer;
    }

    public void setExtProtoVer(String extProtoVer) {
        this.extProtoVer = extProtoVer;
    }

    public void setIsConfigurable(int isConfigurable) {
        this.isConfigurable = isConfigurable;
    }

    public void setIsConnected(int isConnected) {
        this.isConnected = isConnected;
    }

    public void setIsControllable(int isControllable) {
        this.isControllable = isControllable;
    }

    public void setIsLocalKeyValid(int isLocalKeyValid) {
        this.isLocalKeyValid = isLocalKeyValid;
    }

    public void setIsNeedAuth(int isNeedAuth) {
        this.isNeedAuth = isNeedAuth;
    }

    public void setIsTriggerConfigurable(int isTriggerConfigurable) {
        this.isTriggerConfigurable = isTriggerConfigurable;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setProtocolVer(String protocolVer) {
        this.protocolVer = protocolVer;
    }

    public void setRSSI(int RSSI) {
        this.RSSI = RSSI;
    }

    public void setSafeVers(String safeVers) {
        this.safeVers = safeVers;
    }

    public void setSelfBind(int selfBind) {
        this.selfBind = selfBind;
    }

    public void setShortProductID(String shortProductID) {
        this.shortProductID = shortProductID;
    }

    public void setTypeMain(int typeMain) {
        this.typeMain = typeMain;
    }

    public void setTypeMinor(int typeMinor) {
        this.typeMinor = typeMinor;
    }

    /**
     * The last setter, for wifi_mac. Like the rest, it accepts null.
     */
    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }
}
