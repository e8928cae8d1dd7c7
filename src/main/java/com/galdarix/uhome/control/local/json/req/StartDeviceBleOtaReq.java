/*
 * Request message that starts a BLE OTA update. It carries the target BLE device id, a session
 * number, a protocol string, the update file path, key material, a token, a resume flag, an
 * element address and a data format. Each field is a plain value set through its setter after the
 * empty constructor. The field named protocol, with its getProtocol/setProtocol pair, is separate
 * from protocol(), which returns the fixed message tag.
 */
package com.galdarix.uhome.control.local.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.req.BasicDeviceReq;

public class StartDeviceBleOtaReq extends BasicDeviceReq {


    @JSONField(name = "bleDevId")
    private String bleDevId;

    /**
     * The Java name is session but the JSON key is bleOTASession; getSession and setSession follow
     * the Java name.
     */
    @JSONField(name = "bleOTASession")
    private int session;

    @JSONField(name = "protocol")
    private String protocol;

    @JSONField(name = "otaFilePath")
    private String otaFilePath;


    @JSONField(name = "module")
    private String module;


    @JSONField(name = "securityKey")
    private String securityKey;//加密密钥

    /**
     * key, key_len and key_alg are three separate fields with no link enforced here: setting key
     * does not update keyLen, so a caller sets the length and algorithm values itself.
     */
    @JSONField(name = "key")
    private String key;


    @JSONField(name = "key_len")
    private int keyLen;


    @JSONField(name = "key_alg")
    private int keyAlg;


    @JSONField(name = "token")
    private String token;


    /**
     * An int rather than a boolean, passed on with whatever value the caller sets; it is 0 by
     * default.
     */
    @JSONField(name = "is_ota_resume")
    private int isOtaResume;

    /**
     * The element address is a String here, while the other requests in this package keep the same
     * key as an int.
     */
    @JSONField(name = "elementAddr")
    private String elementAddr;


    /**
     * The Java name dataFormat maps to the short key df, the same pairing used in
     * SubscribeProfileReq.
     */
    @JSONField(name = "df")
    private String dataFormat;


    public StartDeviceBleOtaReq() {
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

    public int getIsOtaResume() {
        return isOtaResume;
    }

    public String getKey() {
        return key;
    }

    public int getKeyAlg() {
        return keyAlg;
    }

    public int getKeyLen() {
        return keyLen;
    }

    public String getModule() {
        return module;
    }

    public String getOtaFilePath() {
        return otaFilePath;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getSecurityKey() {
        return securityKey;
    }

    public int getSession() {
        return session;
    }

    public String getToken() {
        return token;
    }

    /**
     * Distinct from the protocol field above: this always returns the constant tag, while
     * getProtocol returns whatever was set.
     */
    @Override
    public String protocol() {
        return "start_device_ble_ota_req";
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

    public void setIsOtaResume(int isOtaResume) {
        this.isOtaResume = isOtaResume;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setKeyAlg(int keyAlg) {
        this.keyAlg = keyAlg;
    }

    public void setKeyLen(int keyLen) {
        this.keyLen = keyLen;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setOtaFilePath(String otaFilePath) {
        this.otaFilePath = otaFilePath;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setSecurityKey(String securityKey) {
        this.securityKey = securityKey;
    }

    public void setSession(int session) {
        this.session = session;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "StartDeviceBleOtaReq{" +
                "bleDevId='" + bleDevId + '\'' +
                ", session=" + session +
                ", protocol='" + protocol + '\'' +
                ", otaFilePath='" + otaFilePath + '\'' +
                ", module='" + module + '\'' +
                ", securityKey='" + securityKey + '\'' +
                ", key='" + key + '\'' +
                ", keyLen=" + keyLen +
                ", keyAlg='" + keyAlg + '\'' +
                ", token='" + token + '\'' +
                ", isOtaResume='" + isOtaResume + '\'' +
                ", elementAddr='" + elementAddr + '\'' +
                ", dataFormat='" + dataFormat + '\'' +
                '}';
    }
}
