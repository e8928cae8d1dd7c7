/*
 * Builds the request for direct-link device configuration: router SSID, BSSID and password, the
 * cloud access domain, IP and port, country codes, trace and bind data, and several Bluetooth, DNS
 * and power settings, each tied to a JSON key by its annotation. Most setters store values as
 * given, but setSsid rejects an empty SSID or one over 32 characters, and setMainGatewayPort
 * rejects negatives. The two boolean setters store 1 or 0. Most String getters return "" for null,
 * but getSsid and getMainGatewayIP return the raw field. toString lists every field except
 * password.
 */
package com.galdarix.uhome.config.json.req;

import android.text.TextUtils;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

/**
 * json数据对象，远程命令，直连设备配网
 */
public class SoftapConfigReq extends BasicReq {
    @JSONField(name = "ble_switch")
    private int bleSwitch;//蓝牙开关，0-关闭，1-开启
    @JSONField(name = "bssid")
    private String bssid;//路由器绑定的BSSID
    @JSONField(name = "bindCode")
    private long bindCode;//设备配网的BindCode 必选项
    @JSONField(name = "country")
    private String country;//配置型号的国家编码2位
    @JSONField(name = "country_v2")
    private String countryV2;//配置设备的国家编码3位
    @JSONField(name = "humanPresence")
    private int humanPresence;//是否具备人体感应标识
    /**
     * 0 uses local DNS and 1 uses HTTP DNS, as noted; any other int is stored unchanged.
     */
    @JSONField(name = "http_dns_switch")
    private int dnsSwitch;//dns选择开关，0-使用本地dns，1-使用httpdns
    @JSONField(name = "identify")
    private int identify;//配网类型
    /**
     * Starts at -1 rather than 0, so "never set" can be told apart from an explicit 0.
     */
    @JSONField(name = "isForce")
    private int isForce = -1;//强制配置标识
    @JSONField(name = "mainGatewayDomain")
    private String mainGatewayDomain;//点云接入的域名
    @JSONField(name = "mainGatewayIP")
    private String mainGatewayIP;//点云接入的ip地址
    @JSONField(name = "mainGatewayPort")
    private int mainGatewayPort;//点云接入的端口
    @JSONField(name = "password")
    private String password;//路由器密码
    @JSONField(name = "restartStrat")
    private int restartStrat;//重启编号
    /**
     * Only setSecurity(boolean) writes this field, so it holds 0 or 1.
     */
    @JSONField(name = "security")
    private int security;//是否加密标识
    @JSONField(name = "ssid")
    private String ssid;//路由器ssid
    @JSONField(name = "token")
    private String token;//配网 token
    @JSONField(name = "traceId")
    private String traceId;//配网 traceId
    /**
     * The four power fields start at -1 to mark "unset"; their setters take any int, including -1
     * again.
     */
    @JSONField(name = "txN13DftPwr")
    private int txN13DftPwr = -1;//蓝牙业务接收信号强度N等级的默认值，未设置时为-1
    @JSONField(name = "txN13TgtPwr")
    private int txN13TgtPwr = -1;//蓝牙业务接收信号强度N等级的目标值，未设置时为-1
    @JSONField(name = "tx13DftPwr")
    private int tx13DftPwr = -1;//蓝牙业务接收信号强度告警默认值，未设置时为-1
    @JSONField(name = "tx13TgtPwr")
    private int tx13TgtPwr = -1;//蓝牙业务接收信号强度告警目标值，未设置时为-1
    @JSONField(name = "ts")
    private long ts;//设备配网的ts
    @JSONField(name = "uplusId")
    private String uplusId;//用户ID 必选项
    /**
     * Kept as an int so the JSON carries a number; only setCreateGwSubNet(boolean) writes it, so
     * it holds 0 or 1.
     */
    @JSONField(name = "createBleMeshGWSubNet")
    private int createGwSubNet; //是否创建网关子网

    public long getBindCode() {
        return this.bindCode;
    }

    public int getBleSwitch() {
        return this.bleSwitch;
    }

    public String getBssid() {
        // Null reads back as an empty string, e.g. an unset bssid yields "" rather than null; the
        // country, domain, password, token, traceId and uplusId getters use the same pattern.
        return this.bssid == null ? "" : this.bssid;
    }

    public String getCountry() {
        return this.country == null ? "" : this.country;
    }


    public String getCountryV2() {
        return this.countryV2 == null ? "" : this.countryV2;
    }

    public int getCreateGwSubNet() {
        return this.createGwSubNet;
    }


    public int getDnsSwitch() {
        return this.dnsSwitch;
    }

    public int getHumanPresence() {
        return this.humanPresence;
    }

    public int getIdentify() {
        return this.identify;
    }

    public int getIsForce() {
        return this.isForce;
    }


    public String getMainGatewayDomain() {
        return this.mainGatewayDomain == null ? "" : this.mainGatewayDomain;
    }

    /**
     * Unlike most String getters here, returns null when the IP was never set.
     */
    public String getMainGatewayIP() {
        return this.mainGatewayIP;
    }

    public int getMainGatewayPort() {
        return this.mainGatewayPort;
    }

    public String getPassword() {
        return this.password == null ? "" : this.password;
    }

    public int getRestartStrat() {
        return this.restartStrat;
    }

    public int getSecurity() {
        return this.security;
    }

    /**
     * Returns the raw field: null before any setSsid call, otherwise a non-empty string of at most
     * 32 characters.
     */
    public String getSsid() {
        return this.ssid;
    }

    public String getToken() {
        return this.token == null ? "" : this.token;
    }

    public String getTraceId() {
        return this.traceId == null ? "" : this.traceId;
    }

    public int getTxN13DftPwr() {
        return this.txN13DftPwr;
    }

    public int getTxN13TgtPwr() {
        return this.txN13TgtPwr;
    }

    public int getTx13DftPwr() {
        return this.tx13DftPwr;
    }

    public int getTx13TgtPwr() {
        return this.tx13TgtPwr;
    }

    public long getTs() {
        return this.ts;
    }

    public String getUplusId() {
        return this.uplusId == null ? "" : this.uplusId;
    }

    @Override
    public String protocol() {
        return "softap_config_req";
    }

    public void setBindCode(long bindCode) {
        this.bindCode = bindCode;
    }

    public void setBleSwitch(int bleSwitch) {
        this.bleSwitch = bleSwitch;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryV2(String country) {
        this.countryV2 = country;
    }

    /**
     * true is stored as 1 and false as 0, so the JSON value is numeric.
     */
    public void setCreateGwSubNet(boolean createGwSubNet) {
        this.createGwSubNet = createGwSubNet ? 1 : 0;
    }

    public void setDnsSwitch(int dnsSwitch) {
        this.dnsSwitch = dnsSwitch;
    }

    public void setHumanPresence(int humanPresence) {
        this.humanPresence = humanPresence;
    }

    public void setIdentify(int identify) {
        this.identify = identify;
    }

    public void setIsForce(int isForce) {
        this.isForce = isForce;
    }

    public void setMainGatewayDomain(String mainGatewayDomain) {
        this.mainGatewayDomain = mainGatewayDomain;
    }

    public void setMainGatewayIP(String mainGatewayIP) {
        this.mainGatewayIP = mainGatewayIP;
    }

    /**
     * Only negatives are refused; any value from 0 up to Integer.MAX_VALUE is stored. For example,
     * -1 throws IllegalArgumentException with the message "mainGatewayPort : -1" and leaves the
     * old port in place.
     */
    public void setMainGatewayPort(int mainGatewayPort) {
        if ((mainGatewayPort < 0)) {
            throw new IllegalArgumentException(
                    "mainGatewayPort : " + mainGatewayPort);
        }
        this.mainGatewayPort = mainGatewayPort;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRestartStrat(int restartStrat) {
        this.restartStrat = restartStrat;
    }


    /**
     * true becomes 1 and false becomes 0, matching the int field read by getSecurity.
     */
    public void setSecurity(boolean security) {
        this.security = security ? 1 : 0;
    }

    /**
     * TextUtils.isEmpty covers both null and "", so the length check below never sees null. Length
     * counts UTF-16 chars: a 32-char name is accepted and a 33-char name throws. On either failure
     * the field keeps its previous value.
     */
    public void setSsid(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            throw new IllegalArgumentException("apSid should not be null");
        }
        if (ssid.length() > 32) {
            throw new IllegalArgumentException(
                    "ssid length Illegal : " + ssid);
        }
        this.ssid = ssid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setTs(long ts) {
        this.ts = ts;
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

    /**
     * Reads the fields directly rather than through the getters, so unset Strings print as null,
     * not "". The power fields show -1 until set.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SoftapConfigReq{")
                .append("uplusId='")
                .append(uplusId)
                .append('\'')
                .append(", ssid='")
                .append(ssid)
                .append('\'')
                .append(", mainGatewayDomain='")
                .append(mainGatewayDomain)
                .append('\'')
                .append(", mainGatewayPort=")
                .append(mainGatewayPort)
                .append(", country='")
                .append(country)
                .append('\'')
                .append(", countryV2='")
                .append(countryV2)
                .append('\'')
                .append(", identify=")
                .append(identify)
                .append(", security=")
                .append(security)
                .append(", traceId='")
                .append(traceId)
                .append('\'')
                .append(", token='")
                .append(token)
                .append('\'')
                .append(", bssid='")
                .append(bssid)
                .append('\'')
                .append(", bindCode=")
                .append(bindCode)
                .append(", ts=")
                .append(ts)
                .append(", mainGatewayIP='")
                .append(mainGatewayIP)
                .append('\'')
                .append(", dnsSwitch=")
                .append(dnsSwitch)
                .append(", bleSwitch=")
                .append(bleSwitch)
                .append(", restartStrat=")
                .append(restartStrat)
                .append(", humanPresence=")
                .append(humanPresence)
                .append(", tx13DftPwr=")
                .append(tx13DftPwr)
                .append(", tx13TgtPwr=")
                .append(tx13TgtPwr)
                .append(", txN13DftPwr=")
                .append(txN13DftPwr)
                .append(", txN13TgtPwr=")
                .append(txN13TgtPwr)
                .append(", isForce=")
                .append(isForce)
                .append(", createGwSubNet=")
                .append(createGwSubNet)
                .append('}');
        return sb.toString();

    }

}
