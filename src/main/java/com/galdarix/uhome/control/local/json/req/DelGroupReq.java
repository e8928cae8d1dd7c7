/*
 * Request body for deleting a group identified by an int groupAddr, with module and timeout
 * alongside. The device id comes from BasicDeviceReq, and protocol returns del_group_req. It has
 * no toString of its own.
 */
package com.galdarix.uhome.control.local.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.req.BasicDeviceReq;

public class DelGroupReq extends BasicDeviceReq {
    @JSONField(name = "module")
    private String module;
    /**
     * Groups are addressed by number here, matching the int groupAddr in AddDeviceToGroupReq.
     */
    @JSONField(name = "groupAddr")
    private int groupAddr;
    @JSONField(name = "timeout")
    private int timeout;

    public int getGroupAddr() {
        return groupAddr;
    }

    public String getModule() {
        return module;
    }

    public int getTimeout() {
        return timeout;
    }

    @Override
    public String protocol() {
        return "del_group_req";
    }

    public void setGroupAddr(int groupAddr) {
        this.groupAddr = groupAddr;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
