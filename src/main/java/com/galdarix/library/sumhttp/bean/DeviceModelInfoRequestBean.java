/*
 * Holds three strings that identify a device model in a query: the product code, the
 * self-discovery information code and the MAC address. Each is a plain field with a getter and
 * setter, mapped by its annotation to a JSON key of the same name, and toString prints all three.
 */
package com.galdarix.library.sumhttp.bean;

import com.galdarix.library.json.annotation.JSONField;

/**
 * Request body of the model information query.
 */
public class DeviceModelInfoRequestBean {

    @JSONField(name = "productCode")
    private String productCode;
    @JSONField(name = "selfDiscoveryInformationCode")
    private String selfDiscoveryInformationCode;
    /**
     * No format is checked here; the MAC is stored as given.
     */
    @JSONField(name = "mac")
    private String mac;

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getSelfDiscoveryInformationCode() {
        return selfDiscoveryInformationCode;
    }

    public void setSelfDiscoveryInformationCode(String selfDiscoveryInformationCode) {
        this.selfDiscoveryInformationCode = selfDiscoveryInformationCode;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    @Override
    public String toString() {
        return "DeviceModelInfoRequestBean{productCode=" + productCode + ", selfDiscoveryInformationCode=" + selfDiscoveryInformationCode + ", mac=" + mac + '}';
    }
}
