/*
 * Carries the four lookup keys sent as the body of each AppServerApi call. The repository fills it
 * through the constructor, and the setters allow the keys to be changed afterwards.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.appserver.data.request;

/**
 * 设备发现Request类
 */
public class DeviceDiscoverInfoRequest {

    private String prodNo;

    private String bigtypeCode;

    private String midtypeCode;

    private String wifiname;

    /**
     * Stores each argument as given with no checks, so a null argument stays null in the body
     * object.
     */
    public DeviceDiscoverInfoRequest(String prodNo, String bigtypeCode, String midtypeCode, String wifiname) {
        this.prodNo = prodNo;
        this.bigtypeCode = bigtypeCode;
        this.midtypeCode = midtypeCode;
        this.wifiname = wifiname;
    }

    public String getProdNo() {
        return prodNo;
    }

    public void setProdNo(String prodNo) {
        this.prodNo = prodNo;
    }

    public String getBigtypeCode() {
        return bigtypeCode;
    }

    public void setBigtypeCode(String bigtypeCode) {
        this.bigtypeCode = bigtypeCode;
    }

    public String getMidtypeCode() {
        return midtypeCode;
    }

    public void setMidtypeCode(String midtypeCode) {
        this.midtypeCode = midtypeCode;
    }

    public String getWifiname() {
        return wifiname;
    }

    public void setWifiname(String wifiname) {
        this.wifiname = wifiname;
    }
}
