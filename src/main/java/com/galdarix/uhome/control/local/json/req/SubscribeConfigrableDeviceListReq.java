/*
 * Request message that subscribes to the list of configurable devices, holding an active-search
 * flag, a device id and a module. It extends BasicReq rather than BasicDeviceReq and declares its
 * own deviceID field, while protocol() returns the fixed tag.
 */
package com.galdarix.uhome.control.local.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class SubscribeConfigrableDeviceListReq extends BasicReq {

    /**
     * The setter is setActiveSearch and the getter is isActiveSearch; the field is false until it
     * is set.
     */
    @JSONField(name = "isActiveSearch")
    private boolean isActiveSearch;


    @JSONField(name = "deviceID")
    private String deviceID;


    @JSONField(name = "module")
    private String module;

    public SubscribeConfigrableDeviceListReq() {

    }


    public String getDeviceID() {
        return deviceID;
    }

    public String getModule() {
        return module;
    }

    public boolean isActiveSearch() {
        return isActiveSearch;
    }

    @Override
    public String protocol() {
        return "subscribe_configrable_device_list_req";
    }

    public void setActiveSearch(boolean activeSearch) {
        isActiveSearch = activeSearch;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }


    public void setModule(String module) {
        this.module = module;
    }

    @Override
    public String toString() {
        return "SubscribeConfigrableDeviceListReq{" +
                "isActiveSearch=" + isActiveSearch +
                ", deviceID='" + deviceID + '\'' +
                '}';
    }
}
