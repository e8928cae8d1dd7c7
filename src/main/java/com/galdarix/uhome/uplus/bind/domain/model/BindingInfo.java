/*
 * Plain mutable holder: every field has a getter and a setter that return or assign it with no
 * checks. Any field not yet set stays at its Java default (null, false or 0), except
 * deviceFindTiming, which starts at OTHER. In this document the new-direct-link key presenter
 * takes the shared instance from DeviceBindDataCache. It writes realBindType before a bind,
 * deviceId and deviceName on success, and errorCode on failure, and later pages read those values.
 */
package com.galdarix.uhome.uplus.bind.domain.model;

import com.galdarix.uhome.uplus.bind.domain.config.DeviceFindTimingType;

/**
 * State of the running bind: how the flow was entered, the Wi-Fi the device is to join, the
 * device once found, and the outcome the last pages report.
 */
public class BindingInfo {

    /**
     * Where the bind flow was entered from.
     */
    public enum EntranceType {
        ALERT,
        MANUALCHOOSE,
        MANUAL_TO_SELF_DISCOVERY,
        QC_BIND_ALERT,
        QC_BIND_RADAR,
        QC_ONLY_CONFIG_NETWORK,
        RADAR,
        SCANQRCODE
    }

    /**
     * Null until setEntranceType is called; nothing here picks a default entry.
     */
    private EntranceType entranceType;
    private String ssid;
    private String bssid;
    private String password;
    /**
     * The only field with a non-default start, so getDeviceFindTiming returns OTHER, not null,
     * until another value is set.
     */
    private DeviceFindTimingType deviceFindTiming = DeviceFindTimingType.OTHER;
    private String deviceId;
    private String deviceName;
    /**
     * Held as free text; the key presenter stores its constant NEW_DIRECT_LINK_KEY here before it
     * looks for the device.
     */
    private String realBindType;
    /**
     * On a failed key bind this holds the UnitException retCode, or "-1" when the error is of
     * another type.
     */
    private String errorCode;
    /**
     * These three flags read false until their setters run.
     */
    private boolean isQCBindConfigNetWorkSuccess;
    private boolean isQCBindNeedWifi;
    private boolean isQCBindDeviceType;
    private String roomName;
    private String roomId;
    private String resType;
    /**
     * A plain counter with no bounds; it reads 0 on a fresh instance.
     */
    private int onlyConfigNetworkNums;
    private String bindCode;
    private String barcode;
    private boolean isAutoConnectDevAp;

    public EntranceType getEntranceType() {
        return entranceType;
    }

    public void setEntranceType(EntranceType entranceType) {
        this.entranceType = entranceType;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public DeviceFindTimingType getDeviceFindTiming() {
        return deviceFindTiming;
    }

    public void setDeviceFindTiming(DeviceFindTimingType deviceFindTiming) {
        this.deviceFindTiming = deviceFindTiming;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * The key presenter sets this from the bind response on success, not from the discovery
     * lookup.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getRealBindType() {
        return realBindType;
    }

    public void setRealBindType(String realBindType) {
        this.realBindType = realBindType;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isQCBindConfigNetWorkSuccess() {
        return isQCBindConfigNetWorkSuccess;
    }

    /**
     * The "is" prefix is dropped from the setter name, so Kotlin code reads and writes this pair
     * as the one property isQCBindConfigNetWorkSuccess.
     */
    public void setQCBindConfigNetWorkSuccess(boolean QCBindConfigNetWorkSuccess) {
        isQCBindConfigNetWorkSuccess = QCBindConfigNetWorkSuccess;
    }

    public boolean isQCBindNeedWifi() {
        return isQCBindNeedWifi;
    }

    public void setQCBindNeedWifi(boolean QCBindNeedWifi) {
        isQCBindNeedWifi = QCBindNeedWifi;
    }

    public boolean isQCBindDeviceType() {
        return isQCBindDeviceType;
    }

    public void setQCBindDeviceType(boolean QCBindDeviceType) {
        isQCBindDeviceType = QCBindDeviceType;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getResType() {
        return resType;
    }

    public void setResType(String resType) {
        this.resType = resType;
    }

    public int getOnlyConfigNetworkNums() {
        return onlyConfigNetworkNums;
    }

    public void setOnlyConfigNetworkNums(int onlyConfigNetworkNums) {
        this.onlyConfigNetworkNums = onlyConfigNetworkNums;
    }

    public String getBindCode() {
        return bindCode;
    }

    public void setBindCode(String bindCode) {
        this.bindCode = bindCode;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public boolean isAutoConnectDevAp() {
        return isAutoConnectDevAp;
    }

    /**
     * Same naming pattern: Kotlin reads and writes this pair as isAutoConnectDevAp.
     */
    public void setAutoConnectDevAp(boolean autoConnectDevAp) {
        isAutoConnectDevAp = autoConnectDevAp;
    }
}
