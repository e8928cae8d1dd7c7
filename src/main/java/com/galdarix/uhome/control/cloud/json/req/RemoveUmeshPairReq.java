/*
 * Carries a slave device ID and a timeout for the request tagged device_remove_umesh_pair_req, on
 * top of the inherited device fields.
 */
package com.galdarix.uhome.control.cloud.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.req.BasicDeviceReq;

public class RemoveUmeshPairReq extends BasicDeviceReq {
    @JSONField(name = "timeout")
    private int mTimeout = 0;

    @JSONField(name = "slaveDevId")
    private String slaveDevId;

    public String getSlaveDevId() {
        return slaveDevId;
    }

    public int getTimeout() {
        return mTimeout;
    }

    @Override
    public String protocol() {
        return "device_remove_umesh_pair_req";
    }

    public void setSlaveDevId(String slaveDevId) {
        this.slaveDevId = slaveDevId;
    }

    public void setTimeout(int timeout) {
        this.mTimeout = timeout;
    }

    @Override
    public String toString() {
        // Appends slaveDevId after the inherited toString output; the timeout is left out.
        return "RemoveUmeshPairReq{" +
                super.toString() +
                "slaveDevId='" + slaveDevId + '\'' +
                '}';
    }
}
