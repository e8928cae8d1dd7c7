/*
 * Describes a request that sets a device's time zone: the inherited device fields plus module,
 * timeout and an integer time zone, each tagged with its JSON name. protocol() returns the fixed
 * tag for this request, and the setters store values as given without range checks.
 */
package com.galdarix.uhome.control.cloud.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.req.BasicDeviceReq;

public class CloudSetTimeZoneReq extends BasicDeviceReq {
    @JSONField(name = "timeout")
    private int mTimeout = 0;
    @JSONField(name = "module")
    private String module;
    /**
     * Stays 0 until setTimeZone runs, so a request built without it carries zero under timeZone.
     */
    @JSONField(name = "timeZone")
    private int mTimeZone = 0;

    public String getModule() {
        return module;
    }

    public int getTimeZone() {
        return mTimeZone;
    }

    public int getTimeout() {
        return mTimeout;
    }

    @Override
    public String protocol() {
        return "cloud_set_device_time_zone_req";
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setTimeZone(int timeZone) {
        this.mTimeZone = timeZone;
    }

    public void setTimeout(int timeout) {
        this.mTimeout = timeout;
    }

    @Override
    public String toString() {
        // Lists sn, devId, timeout, module and time zone in that order; sn comes through getSn()
        // while devId is read from the inherited field.
        final StringBuilder sb = new StringBuilder("CloudSetTimeZoneReq{");
        sb.append("sn='").append(getSn()).append('\'');
        sb.append(", devId='").append(devId).append('\'');
        sb.append(", mTimeout=").append(mTimeout);
        sb.append(", module='").append(module).append('\'');
        sb.append(", mTimeZone=").append(mTimeZone);
        sb.append('}');
        return sb.toString();
    }
}
