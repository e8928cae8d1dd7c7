/*
 * Carries the fields for a device time-zone query: the inherited device request plus a module name
 * and a timeout, each tagged with its JSON name. protocol() returns the fixed tag for this
 * request, and callers fill the values through the setters with no checks.
 */
package com.galdarix.uhome.control.cloud.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.req.BasicDeviceReq;

public class CloudGetTimeZoneReq extends BasicDeviceReq {
    @JSONField(name = "timeout")
    private int mTimeout = 0;

    @JSONField(name = "module")
    private String module;

    public String getModule() {
        return module;
    }

    public int getTimeout() {
        return mTimeout;
    }

    @Override
    public String protocol() {
        return "cloud_get_device_time_zone_req";
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setTimeout(int timeout) {
        this.mTimeout = timeout;
    }

    @Override
    public String toString() {
        // Reads sn through getSn() but devId straight from the inherited field; an unset module
        // prints as the text null.
        final StringBuilder sb = new StringBuilder("CloudGetTimeZoneReq{");
        sb.append("sn='").append(getSn()).append('\'');
        sb.append(", module='").append(module).append('\'');
        sb.append(", devId='").append(devId).append('\'');
        sb.append(", mTimeout=").append(mTimeout);
        sb.append('}');
        return sb.toString();
    }
}
