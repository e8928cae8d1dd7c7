/*
 * Asks for an IV index update for one network, carrying the network id, the new index and a
 * timeout. It extends BasicReq directly, so no device fields are included, and the setters store
 * their values without checks.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

/**
 * 更新iv Index请求
 */
public class UpdateIvIndexReq extends BasicReq {

    /**
     * 操作超时时间
     */
    @JSONField(name = "timeout")
    private int timeout;

    /**
     * network id
     */
    @JSONField(name = "netId")
    private long netId;

    /**
     * iv Index
     */
    @JSONField(name = "ivIndex")
    private long ivIndex;

    public long getIvIndex() {
        return ivIndex;
    }

    public long getNetId() {
        return netId;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * Takes a long, so values beyond the int range are kept intact; nothing limits the value here.
     */
    public void setIvIndex(long ivIndex) {
        this.ivIndex = ivIndex;
    }

    public void setNetId(long netId) {
        this.netId = netId;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public String protocol() {
        return "update_iv_index_req";
    }

    @Override
    public String toString() {
        // Prints the three fields only, for example UpdateIvIndexReq{timeout=0, netId=0,
        // ivIndex=0} for a fresh object.
        return "UpdateIvIndexReq{" +
                "timeout=" + timeout +
                ", netId=" + netId +
                ", ivIndex=" + ivIndex +
                '}';
    }
}
