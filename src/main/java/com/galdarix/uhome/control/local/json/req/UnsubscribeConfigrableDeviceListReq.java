/*
 * Request message that cancels a subscription to the configurable device list, holding a device id
 * and a module; unlike the subscribe request it has no active-search flag. It extends BasicReq and
 * is filled through the setters, and protocol() returns the fixed tag.
 */
package com.galdarix.uhome.control.local.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class UnsubscribeConfigrableDeviceListReq extends BasicReq {



    /**
     * Null until setDeviceID is called.
     */
    @JSONField(name = "deviceID")
    private String deviceID;


    @JSONField(name = "module")
    private String module;

    public UnsubscribeConfigrableDeviceListReq() {

    }


    public String getDeviceID() {
        return deviceID;
    }

    public String getModule() {
        return module;
    }


    @Override
    public String protocol() {
        return "unsubscribe_configrable_device_list_req";
    }


    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }


    public void setModule(String module) {
        this.module = module;
    }

    @Override
    public String toString() {
        return "UnsubscribeConfigrableDeviceListReq{" +
                "deviceID='" + deviceID + '\'' +
                ", module='" + module + '\'' +
                '}';
    }
}
