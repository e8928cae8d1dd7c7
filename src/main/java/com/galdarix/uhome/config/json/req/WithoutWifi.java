/*
 * Groups the values for a device configured without a Wi-Fi network: a random number, a session
 * key, a domain, two country fields and an identify value. Like WithWifi, it extends nothing and
 * has no protocol(), and it shares WithWifi's domain, country, countryV2 and identify fields under
 * the same JSON names.
 */
package com.galdarix.uhome.config.json.req;

import com.galdarix.library.json.annotation.JSONField;

/**
 * The part of a BLE configuration of a device that needs no Wi-Fi: session key and random number, gateway domain ("host:port") and country.
 */
public class WithoutWifi {

    /**
     * randomNum is an int, so it is 0 until set; the setter accepts any int, including a negative
     * one.
     */
    @JSONField(name = "randomNum")
    private int randomNum;
    @JSONField(name = "sessionKey")
    private String sessionKey;
    @JSONField(name = "domain")
    private String domain;
    @JSONField(name = "country")
    private String country;
    @JSONField(name = "countryV2")
    private String countryV2;
    @JSONField(name = "identify")
    private int identify;

    public int getRandomNum() {
        return randomNum;
    }

    public void setRandomNum(int randomNum) {
        this.randomNum = randomNum;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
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

    @Override
    public String toString() {
        // Lists all six fields in declaration order; unset strings show as null and unset ints as
        // 0.
        return "WithoutWifi{randomNum=" + randomNum + ", sessionKey=" + sessionKey + ", domain=" + domain + ", country=" + country + ", countryV2=" + countryV2 + ", identify=" + identify + '}';
    }
}
