/*
 * Gson-annotated holder for SmartLink trace data: an SSID, a timeout, a list of device ids and a
 * security string.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.model.bind;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class SmartLinkTraceParams {

    @Expose
    private String ssid;

    @Expose
    private int timeout;

    @Expose
    private ArrayList<String> uplusIdList;

    @Expose
    private String security;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * The stored list is returned as is, so changes made through it show up in this object.
     */
    public ArrayList<String> getUplusIdList() {
        return uplusIdList;
    }

    public void setUplusIdList(ArrayList<String> uplusIdList) {
        this.uplusIdList = uplusIdList;
    }

    public String isSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }
}
