/*
 * Plain holder for a camera bind trace: a network SSID, a device id, a product number and an int
 * timeout. Strings stay null and timeout stays 0 until set.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.model.bind;

public class CameraBindTraceParam {
    private String ssid;
    private String uplusId;
    private int timeout;
    private String prodNo;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getUplusId() {
        return uplusId;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getProdNo() {
        return prodNo;
    }

    public void setProdNo(String prodNo) {
        this.prodNo = prodNo;
    }
}
