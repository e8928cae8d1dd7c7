/*
 * Bundles a timeout, device type, rssi and mode for the request tagged
 * device_enter_umesh_pair_req, on top of the inherited device fields. All four are plain ints with
 * no range checks, so any that are never set stay 0.
 */
package com.galdarix.uhome.control.cloud.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.req.BasicDeviceReq;

public class EnterUmeshPairReq extends BasicDeviceReq {
    @JSONField(name = "timeout")
    private int mTimeout = 0;

    @JSONField(name = "devType")
    private int devType;

    @JSONField(name = "rssi")
    private int rssi;

    @JSONField(name = "mode")
    private int mode;

    public int getDevType() {
        return devType;
    }

    public int getMode() {
        return mode;
    }

    public int getRssi() {
        return rssi;
    }

    public int getTimeout() {
        return mTimeout;
    }

    @Override
    public String protocol() {
        return "device_enter_umesh_pair_req";
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setTimeout(int timeout) {
        this.mTimeout = timeout;
    }

    @Override
    public String toString() {
        // Starts with the inherited toString output, then device type, rssi and mode; the timeout
        // is not printed.
        return "EnterUmeshPairReq{" +
                super.toString() +
                "devType=" + devType +
                ", rssi=" + rssi +
                ", mode=" + mode +
                '}';
    }
}
