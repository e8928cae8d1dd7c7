/*
 * Request body for fetching BLE OTA information about a device, sent as
 * get_device_ble_ota_info_req. Besides the parent's device id, it holds a second id under
 * bleDevId, a data format under df, a securityKey, a token, an elementAddr, a timeout and an
 * active_connect value. It has two separate protocol members. The protocol() override returns the
 * fixed request name, while the protocol field is a separate JSON value set by the caller.
 */
package com.galdarix.uhome.control.local.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.req.BasicDeviceReq;

public class GetBleOtaInfoReq extends BasicDeviceReq {
    /**
     * This is not the value returned by protocol(); getProtocol and setProtocol reach this field,
     * so the two can differ.
     */
    @JSONField(name = "protocol")
    private String protocol;
    /**
     * The Java name dataFormat maps to the short key df.
     */
    @JSONField(name = "df")
    private String dataFormat;
    @JSONField(name = "securityKey")
    private String securityKey;
    @JSONField(name = "bleDevId")
    private String bleDevId;
    @JSONField(name = "timeout")
    private int timeout;
    @JSONField(name = "module")
    private String module;
    @JSONField(name = "token")
    private String token;
    /**
     * Kept as a String here, while AddDeviceToGroupReq and DeviceBleMeshCmdReq keep elementAddr as
     * an int.
     */
    @JSONField(name = "elementAddr")
    private String elementAddr;
    /**
     * An int stored under the active_connect key and reached through getActiveConnect and
     * setActiveConnect.
     */
    @JSONField(name = "active_connect")
    private int activeConnect;

    public int getActiveConnect() {
        return activeConnect;
    }

    public String getBleDevId() {
        return bleDevId;
    }

    public String getDataFormat() {
        return dataFormat;
    }

    public String getElementAddr() {
        return elementAddr;
    }

    public String getModule() {
        return module;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getSecurityKey() {
        return securityKey;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String protocol() {
        return "get_device_ble_ota_info_req";
    }

    public void setActiveConnect(int activeConnect) {
        this.activeConnect = activeConnect;
    }

    public void setBleDevId(String bleDevId) {
        this.bleDevId = bleDevId;
    }

    public void setDataFormat(String dataFormat) {
        this.dataFormat = dataFormat;
    }

    public void setElementAddr(String elementAddr) {
        this.elementAddr = elementAddr;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setSecurityKey(String securityKey) {
        this.securityKey = securityKey;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "GetBleOtaInfoReq{" +
                "protocol='" + protocol + '\'' +
                ", securityKey='" + securityKey + '\'' +
                ", bleDevId='" + bleDevId + '\'' +
                ", timeout=" + timeout +
                ", module='" + module + '\'' +
                ", token='" + token + '\'' +
                ", elementAddr='" + elementAddr + '\'' +
                ", activeConnect=" + activeConnect +
                ", dataFormat='" + dataFormat + '\'' +
                '}';
    }
}
