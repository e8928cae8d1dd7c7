/*
 * Groups Wi-Fi settings: the network's ssid, bssid and password, a timeout, a domain, two country
 * fields, a gateway address and three numeric values. Unlike the request classes here, it does not
 * extend BasicReq and has no protocol() of its own. Every field is mutable and unchecked, so
 * strings stay null and ints stay 0 until set.
 */
package com.galdarix.uhome.config.json.req;

import com.galdarix.library.json.annotation.JSONField;

/**
 * The Wi-Fi part of a BLE configuration: the router, the gateway domain ("host:port") and the country.
 */
public class WithWifi {

    @JSONField(name = "ssid")
    private String ssid;
    @JSONField(name = "bssid")
    private String bssid;
    @JSONField(name = "password")
    private String password;
    @JSONField(name = "timeout")
    private int timeout;
    /**
     * domain is a single string; the class neither splits nor checks it.
     */
    @JSONField(name = "domain")
    private String domain;
    /**
     * country and countryV2 are independent strings; setting one leaves the other null.
     */
    @JSONField(name = "country")
    private String country;
    @JSONField(name = "countryV2")
    private String countryV2;
    /**
     * identify, crt and wifiChannel are ints, so each reads 0 until set and can never be absent.
     */
    @JSONField(name = "identify")
    private int identify;
    /**
     * mainGatewayIP is a plain string; no address format is enforced.
     */
    @JSONField(name = "mainGatewayIP")
    private String mainGatewayIP;
    @JSONField(name = "crt")
    private int crt;
    /**
     * wifiChannel has no range check, so any int, including 0 or a negative one, is stored as
     * given.
     */
    @JSONField(name = "wifiChannel")
    private int wifiChannel;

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

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryV2() {
        return countryV2;
    }

    public void setCountryV2(String countryV2) {
        this.countryV2 = countryV2;
    }

    public int getIdentify() {
        return identify;
    }

    public void setIdentify(int identify) {
        this.identify = identify;
    }

    public String getMainGatewayIP() {
        return mainGatewayIP;
    }

    public void setMainGatewayIP(String mainGatewayIP) {
        this.mainGatewayIP = mainGatewayIP;
    }

    public int getCrt() {
        return crt;
    }

    public void setCrt(int crt) {
        this.crt = crt;
    }

    public int getWifiChannel() {
        return wifiChannel;
    }

    public void setWifiChannel(int wifiChannel) {
        this.wifiChannel = wifiChannel;
    }

    @Override
    public String toString() {
        // Lists all eleven fields in declaration order; unset ones print as null or 0.
        return "WithWifi{ssid=" + ssid + ", bssid=" + bssid + ", password=" + password + ", timeout=" + timeout + ", domain=" + domain + ", country=" + country + ", countryV2=" + countryV2 + ", identify=" + identify + ", mainGatewayIP=" + mainGatewayIP + ", crt=" + crt + ", wifiChannel=" + wifiChannel + '}';
    }
}
