/*
 * Request body for configuring devices through a router in one step, which protocol names
 * config_device_by_one_key_connect_req. Unlike most requests here, it extends BasicReq rather than
 * BasicDeviceReq, and it names a router id and a list of devices. toString prints every field.
 */
package com.galdarix.uhome.control.local.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

import java.util.List;

public class ConfigDeviceByOneKeyConnectReq extends BasicReq {
    @JSONField(name = "routerDeviceID")
    private String routerDeviceID;
    /**
     * The list passed to setDevices is stored by reference and returned as-is by getDevices, so
     * later changes to the caller's list show up in this request.
     */
    @JSONField(name = "devices")
    private List<String> devices;
    /**
     * No unit is stated for smartlinkSendTime or timeout; both are passed through as plain ints.
     */
    @JSONField(name = "smartlinkSendTime")
    private int smartlinkSendTime;
    @JSONField(name = "timeout")
    private int timeout;
    @JSONField(name = "module")
    private String module;

    public List<String> getDevices() {
        return devices;
    }

    public String getModule() {
        return module;
    }

    public String getRouterDeviceID() {
        return routerDeviceID;
    }

    public int getSmartlinkSendTime() {
        return smartlinkSendTime;
    }

    public int getTimeout() {
        return timeout;
    }

    @Override
    public String protocol() {
        return "config_device_by_one_key_connect_req";
    }

    public void setDevices(List<String> devices) {
        this.devices = devices;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setRouterDeviceID(String routerDeviceID) {
        this.routerDeviceID = routerDeviceID;
    }

    public void setSmartlinkSendTime(int smartlinkSendTime) {
        this.smartlinkSendTime = smartlinkSendTime;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public String toString() {
        return "ConfigDeviceByOneKeyConnectReq{" +
                "routerDeviceID='" + routerDeviceID + '\'' +
                ", devices=" + devices +
                ", smartlinkSendTime=" + smartlinkSendTime +
                ", timeout=" + timeout +
                ", module='" + module + '\'' +
                '}';
    }
}
