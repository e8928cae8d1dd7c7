/*
 * Builds the ble_config_req request that passes router credentials and binding details to a BLE
 * device. Only three setters validate their input: setBleDevId, setSsid and setPassword. Each
 * throws IllegalArgumentException on bad input, so a caller must be ready for a runtime exception
 * when it fills the request. All other setters store exactly what they are given.
 */
package com.galdarix.uhome.config.json.req;

import android.text.TextUtils;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class BleConfigReq extends BasicReq {
    //String	bleDevId	指定 ble 设备编号，保存时转为大写
    //String	ssid	路由器的 ssid，不超过 32 个字符
    //String	bssid	路由器的 bssid
    //String	password	路由器的 password，0-64 个字符
    //String	token	令牌
    //String	traceId	telescope 库 Http 跟踪 ID
    //Long	timestamp	应用侧当前时间戳
    //Long	bindCode	当前登录用户的 uid
    //Int	bleType	配网方式
    //String	domain	时区
    //String	country	国家编码


    @JSONField(name = "bleDevId")
    private String bleDevId;
    @JSONField(name = "ssid")
    private String ssid;
    @JSONField(name = "bssid")
    private String bssid;
    @JSONField(name = "password")
    private String password;
    @JSONField(name = "token")
    private String token;
    @JSONField(name = "traceId")
    private String traceId;
    /**
     * Both timestamp and bindCode are primitive longs, so an unset value reads 0 rather than null.
     */
    @JSONField(name = "timestamp")
    private long timestamp;
    @JSONField(name = "bindCode")
    private long bindCode;
    /**
     * The bleType is a plain int that setBleType stores unchecked.
     */
    @JSONField(name = "bleType")
    private int bleType;
    @JSONField(name = "domain")
    private String domain;
    @JSONField(name = "country")
    private String country;

    public long getBindCode() {
        return bindCode;
    }

    public String getBleDevId() {
        return bleDevId;
    }

    public int getBleType() {
        return bleType;
    }

    public String getBssid() {
        return bssid;
    }

    public String getCountry() {
        return country;
    }

    public String getDomain() {
        return domain;
    }

    public String getPassword() {
        return password;
    }

    public String getSsid() {
        return ssid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getToken() {
        return token;
    }

    public String getTraceId() {
        return traceId;
    }

    /**
     * This is the fixed request name for this class.
     */
    @Override
    public String protocol() {
        return "ble_config_req";
    }

    public void setBindCode(long bindCode) {
        this.bindCode = bindCode;
    }

    /**
     * The null check runs first, so a null argument raises IllegalArgumentException with a clear
     * message instead of a NullPointerException from toUpperCase. For example, "ble_ab12" is
     * stored as "BLE_AB12".
     */
    public void setBleDevId(String bleDevId) {
        if (bleDevId == null) {
            throw new IllegalArgumentException("BleConfigReq bleDevId is null");
        }
        this.bleDevId = bleDevId.toUpperCase();
    }

    public void setBleType(int bleType) {
        this.bleType = bleType;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * A null password is turned into "" before the length check, so null is accepted and stored as
     * empty. Length counts Java chars: 64 characters are stored, while 65 throw "password length
     * Illegal : 65".
     */
    public void setPassword(String password) {
        if (password == null) password = "";

        if (password.length() > 64) {
            throw new IllegalArgumentException("password length Illegal : " + password.length());
        }
        this.password = password;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either throws before ssid.length() could
     * run on null. A 32-char name is stored, and a 33-char name throws with the ssid itself in the
     * message, whereas the password error reports only its length.
     */
    public void setSsid(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            throw new IllegalArgumentException("ssid should not be null");
        }
        if (ssid.length() > 32) {
            throw new IllegalArgumentException("ssid length Illegal : " + ssid);
        }
        this.ssid = ssid;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    /**
     * The password is not part of this string, so printing the request does not print it.
     */
    @Override
    public String toString() {
        return "BleConfigReq{" +
                "bleDevId='" + bleDevId + '\'' +
                ", ssid='" + ssid + '\'' +
                ", bssid='" + bssid + '\'' +
                ", token='" + token + '\'' +
                ", traceId='" + traceId + '\'' +
                ", timestamp=" + timestamp +
                ", bindCode=" + bindCode +
                ", bleType=" + bleType +
                ", domain='" + domain + '\'' +
                ", country='" + country + '\'' +
                '}';
    }

}
