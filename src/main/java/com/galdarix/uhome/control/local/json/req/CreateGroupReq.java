/*
 * Request body for creating a group from a base device, reported as create_group_req by protocol.
 * It extends BasicReq and holds only a timeout and baseDeviceId.
 */
package com.galdarix.uhome.control.local.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class CreateGroupReq extends BasicReq {
    @JSONField(name = "timeout")
    private int timeout;
    @JSONField(name = "baseDeviceId")
    private String baseDeviceId;

    public String getBaseDeviceId() {
        return baseDeviceId;
    }

    public int getTimeout() {
        return timeout;
    }

    @Override
    public String protocol() {
        return "create_group_req";
    }

    public void setBaseDeviceId(String baseDeviceId) {
        this.baseDeviceId = baseDeviceId;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Labels the output with protocol(), for example create_group_req{timeout=10,
     * baseDeviceId='d1'}.
     */
    @Override
    public String toString() {
        return protocol() + "{" +
                "timeout=" + timeout +
                ", baseDeviceId='" + baseDeviceId + '\'' +
                '}';
    }
}
