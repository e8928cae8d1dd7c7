/*
 * Response holding router details for the 2.4 GHz and 5 GHz bands (SSID, BSSID and password for
 * each), plus a gateway device id and a flag for whether the router password can be fetched.
 * Unlike the other response types here, its fields carry no JSONField annotations.
 */
package com.galdarix.uhome.config.json.resp;

import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * json数据对象，路由器信息返回
 */
public class GetRouterInfoResp extends BasicResp {
    /**
     * Read through isSupportGetRouterPwd() and written through setSupportGetRouterPwd(); false
     * until set.
     */
    private boolean isSupportGetRouterPwd;
    /**
     * Each band's three strings stay null until their setters run, and no getter substitutes a
     * default.
     */
    private String router24GBssid;//2.4G路由器Bssid
    private String router24GPwd;//2.4G路由器密码
    private String router24GSsid;//2.4G路由器SSID
    private String router5GBssid;//5G路由器Bssid
    private String router5GPwd;//5G路由器密码
    private String router5GSsid;//5G路由器SSID
    private String routerDevId;//网关devid

    public String getRouter24GBssid() {
        return router24GBssid;
    }

    public String getRouter24GPwd() {
        return router24GPwd;
    }

    public String getRouter24GSsid() {
        return router24GSsid;
    }

    public String getRouter5GBssid() {
        return router5GBssid;
    }

    /**
     * Returns the stored password as is, or null if it was never set.
     */
    public String getRouter5GPwd() {
        return router5GPwd;
    }

    public String getRouter5GSsid() {
        return router5GSsid;
    }

    public String getRouterDevId() {
        return routerDevId;
    }

    public boolean isSupportGetRouterPwd() {
        return isSupportGetRouterPwd;
    }

    public void setRouter24GBssid(String router24GBssid) {
        this.router24GBssid = router24GBssid;
    }

    public void setRouter24GPwd(String router24GPwd) {
        this.router24GPwd = router24GPwd;
    }

    public void setRouter24GSsid(String router24GSsid) {
        this.router24GSsid = router24GSsid;
    }

    public void setRouter5GBssid(String router5GBssid) {
        this.router5GBssid = router5GBssid;
    }

    public void setRouter5GPwd(String router5GPwd) {
        this.router5GPwd = router5GPwd;
    }

    public void setRouter5GSsid(String router5GSsid) {
        this.router5GSsid = router5GSsid;
    }

    public void setRouterDevId(String routerDevId) {
        this.routerDevId = routerDevId;
    }

    public void setSupportGetRouterPwd(boolean supportGetRouterPwd) {
        isSupportGetRouterPwd = supportGetRouterPwd;
    }

}
