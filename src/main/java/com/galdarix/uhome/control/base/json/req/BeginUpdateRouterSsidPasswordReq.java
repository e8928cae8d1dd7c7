/*
 * Request that carries router SSID, password and related network, device and binding details, sent
 * under the fixed protocol name returned by protocol(). It extends BasicReq directly rather than
 * BasicDeviceReq, so its own devId field has no emptiness check. Every setter stores its value as
 * given, except setToken, which turns null into "".
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class BeginUpdateRouterSsidPasswordReq extends BasicReq {
    /**
     * Stored as a long, unlike the int-typed numeric fields around it.
     */
    @JSONField(name = "bindCode")
    private long bindCode;
    @JSONField(name = "bleDevId")
    private String bleDevId;
    @JSONField(name = "bssid")
    private String bssid;
    @JSONField(name = "cfgVer")
    private int cfgVer;
    @JSONField(name = "country")
    private String country;
    /**
     * Serialized under "country_v2", with an underscore, while the Java field uses camel case. It
     * is kept alongside the plain country field.
     */
    @JSONField(name = "country_v2")
    private String countryV2;
    /**
     * The Java name dataFormat is written out under the short JSON key "df".
     */
    @JSONField(name = "df")
    private String dataFormat;
    @JSONField(name = "devId")
    private String devId;
    @JSONField(name = "deviceType")
    private int deviceType;
    @JSONField(name = "domain")
    private String domain;
    @JSONField(name = "identify")
    private int identify;
    @JSONField(name = "isReconnection")
    private int isReconnection;
    @JSONField(name = "module")
    private String module;
    @JSONField(name = "password")
    private String password;
    @JSONField(name = "protocol")
    private String protocol;
    @JSONField(name = "ssid")
    private String ssid;
    @JSONField(name = "timeout")
    private int timeout;
    @JSONField(name = "timestamp")
    private long timestamp;
    @JSONField(name = "token")
    private String token;
    @JSONField(name = "traceId")
    private String traceId;
    @JSONField(name = "uplusId")
    private String uplusId;
    /**
     * The Java name wifiChannel is serialized under the key "wifiCnl".
     */
    @JSONField(name = "wifiCnl")
    private int wifiChannel;
    /**
     * These four power fields start at -1 rather than 0, so a request that never sets them sends
     * -1 for each key.
     */
    @JSONField(name = "tx13DftPwr")
    private int tx13DftPwr = -1;
    @JSONField(name = "tx13TgtPwr")
    private int tx13TgtPwr = -1;
    @JSONField(name = "txN13DftPwr")
    private int txN13DftPwr = -1;
    @JSONField(name = "txN13TgtPwr")
    private int txN13TgtPwr = -1;
    /**
     * Also defaults to -1 instead of 0, so an untouched request differs from one where 0 was set
     * explicitly.
     */
    @JSONField(name = "isForce")
    private int isForce = -1;

    public long getBindCode() {
        return this.bindCode;
    }

    public String getBleDevId() {
        return this.bleDevId;
    }

    public String getBssid() {
        return this.bssid;
    }

    public int getCfgVer() {
        return this.cfgVer;
    }

    public String getCountry() {
        return this.country;
    }

    public String getCountryV2() {
        return this.countryV2;
    }

    public String getDataFormat() {
        return this.dataFormat;
    }

    public String getDevId() {
        return this.devId;
    }

    public int getDeviceType() {
        return this.deviceType;
    }

    public String getDomain() {
        return this.domain;
    }

    public int getIdentify() {
        return this.identify;
    }

    public int getIsForce() {
        return this.isForce;
    }

    public int getIsReconnection() {
        return this.isReconnection;
    }

    public String getModule() {
        return this.module;
    }

    public String getPassword() {
        return this.password;
    }

    /**
     * Returns a constant name for this request type. It is independent of the protocol field read
     * by getProtocol and written by setProtocol, so changing one does not affect the other.
     */
    @Override
    public String protocol() {
        return "begin_update_router_ssid_password_req";
    }

    public String getProtocol() {
        return this.protocol;
    }

    public String getSsid() {
        return this.ssid;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getToken() {
        return this.token;
    }

    public String getTraceId() {
        return this.traceId;
    }

    public int getTx13DftPwr() {
        return this.tx13DftPwr;
    }

    public int getTx13TgtPwr() {
        return this.tx13TgtPwr;
    }

    public int getTxN13DftPwr() {
        return this.txN13DftPwr;
    }

    public int getTxN13TgtPwr() {
        return this.txN13TgtPwr;
    }

    public String getUplusId() {
        return this.uplusId;
    }

    public int getWifiChannel() {
        return this.wifiChannel;
    }

    public void setBindCode(long bindCode) {
        this.bindCode = bindCode;
    }

    public void setBleDevId(String bleDevId) {
        this.bleDevId = bleDevId;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setCfgVer(int cfgVer) {
        this.cfgVer = cfgVer;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryV2(String countryV2) {
        this.countryV2 = countryV2;
    }

    public void setDataFormat(String dataFormat) {
        this.dataFormat = dataFormat;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setIdentify(int identify) {
        this.identify = identify;
    }

    public void setIsForce(int isForce) {
        this.isForce = isForce;
    }

    public void setIsReconnection(int isReconnection) {
        this.isReconnection = isReconnection;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    /**
     * No range check is applied here, unlike BasicOpReq.setTimeout, which rejects values outside 5
     * to 120.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Null is replaced by "", so after any call to this setter the token is never null. A token
     * that is never set still stays null.
     */
    public void setToken(String token) {
        if (token == null) {
            token = "";
        }
        this.token = token;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setTx13DftPwr(int tx13DftPwr) {
        this.tx13DftPwr = tx13DftPwr;
    }

    public void setTx13TgtPwr(int tx13TgtPwr) {
        this.tx13TgtPwr = tx13TgtPwr;
    }

    public void setTxN13DftPwr(int txN13DftPwr) {
        this.txN13DftPwr = txN13DftPwr;
    }

    public void setTxN13TgtPwr(int txN13TgtPwr) {
        this.txN13TgtPwr = txN13TgtPwr;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    public void setWifiChannel(int wifiChannel) {
        this.wifiChannel = wifiChannel;
    }

    @Override
    public String toString() {
        // Lists every field except password. String values are wrapped in single quotes and
        // numeric values are printed bare.
        return "BeginUpdateRouterSsidPasswordReq{module='" + this.module + '\'' + ", devId='" + this.devId + '\'' + ", bleDevId='" + this.bleDevId + '\'' + ", uplusId='" + this.uplusId + '\'' + ", protocol='" + this.protocol + '\'' + ", deviceType=" + this.deviceType + ", isReconnection=" + this.isReconnection + ", timeout=" + this.timeout + ", cfgVer=" + this.cfgVer + ", ssid='" + this.ssid + '\'' + ", token='" + this.token + '\'' + ", traceId='" + this.traceId + '\'' + ", bssid='" + this.bssid + '\'' + ", domain='" + this.domain + '\'' + ", country='" + this.country + '\'' + ", countryV2='" + this.countryV2 + '\'' + ", identify=" + this.identify + ", timestamp=" + this.timestamp + ", bindCode=" + this.bindCode + ", wifiChannel=" + this.wifiChannel + ", dataFormat='" + this.dataFormat + '\'' + ", tx13DftPwr=" + this.tx13DftPwr + ", tx13TgtPwr=" + this.tx13TgtPwr + ", txN13DftPwr=" + this.txN13DftPwr + ", txN13TgtPwr=" + this.txN13TgtPwr + ", isForce=" + this.isForce + '}';
    }
}
