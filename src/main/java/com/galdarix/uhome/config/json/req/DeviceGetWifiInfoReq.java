/*
 * Carries a module name and a timeout for a Wi-Fi info query, and protocol() binds it to
 * ProtocolConst.REQ_DEVICE_GET_WIFI_INFO.
 */
package com.galdarix.uhome.config.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.config.json.ProtocolConst;
import com.galdarix.uhome.usdk.base.json.BasicReq;

/**
 * Asks a device for the Wi-Fi it is configured for (timeout in seconds).
 */
public class DeviceGetWifiInfoReq extends BasicReq {

    @JSONField(name = "module")
    private String module;
    /**
     * There is no device id field, so the request names only the module; timeout defaults to 0
     * when never set.
     */
    @JSONField(name = "timeout")
    private int timeout;

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public String protocol() {
        return ProtocolConst.REQ_DEVICE_GET_WIFI_INFO;
    }

    @Override
    public String toString() {
        return "DeviceGetWifiInfoReq{module=" + module + ", timeout=" + timeout + '}';
    }
}
