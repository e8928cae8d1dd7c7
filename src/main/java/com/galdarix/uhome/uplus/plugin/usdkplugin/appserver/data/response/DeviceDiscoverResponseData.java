/*
 * Payload of the simple discovery response. It carries the same four keys as the request (prodNo,
 * bigtypeCode, midtypeCode, wifiname) and lists the matching app types as DeviceAppType entries.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.appserver.data.response;

import java.util.List;

public class DeviceDiscoverResponseData {

    /**
     * Stays null until set; nothing in this class substitutes an empty list.
     */
    private List<DeviceAppType> apptypeList;

    private String prodNo;

    private String bigtypeCode;

    private String midtypeCode;

    private String wifiname;

    public List<DeviceAppType> getApptypeList() {
        return apptypeList;
    }

    public void setApptypeList(List<DeviceAppType> apptypeList) {
        this.apptypeList = apptypeList;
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

    /**
     * Prints under the label Data rather than the class name, and each nested DeviceAppType prints
     * through its own toString.
     */
    @Override
    public String toString() {
        return "Data{" +
                "apptypeList=" + apptypeList +
                ", prodNo='" + prodNo + '\'' +
                ", bigtypeCode='" + bigtypeCode + '\'' +
                ", midtypeCode='" + midtypeCode + '\'' +
                ", wifiname='" + wifiname + '\'' +
                '}';
    }
}
