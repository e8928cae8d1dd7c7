/*
 * Collects the values for the request tagged gateway_start_pairing_req: upCodeT, extendInfo,
 * devId, bindSn, upid and a timeout, each tagged with its JSON name. It declares its own private
 * devId and overrides getDevId and setDevId to use it, so values set here do not reach the devId
 * field of the inherited device request.
 */
package com.galdarix.uhome.control.cloud.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.req.BasicDeviceReq;

public class GatewayStartPairingReq extends BasicDeviceReq {
    @JSONField(name = "upCodeT")
    private String upCodeT;

    @JSONField(name = "extendInfo")
    private String extendInfo;

    /**
     * Hides the inherited devId; any base-class code that reads its own field directly will not
     * see this value.
     */
    @JSONField(name = "devId")
    private String devId;

    @JSONField(name = "bindSn")
    private String bindSn;


    @JSONField(name = "upid")
    private String upid;

    @JSONField(name = "timeout")
    private int timeout = 0;


    @Override
    public String protocol() {
        return "gateway_start_pairing_req";
    }

    /**
     * All fields start null except timeout, which starts at 0.
     */
    public GatewayStartPairingReq() {
    }

    public String getBindSn() {
        return bindSn;
    }

    @Override
    public String getDevId() {
        return devId;
    }

    public String getExtendInfo() {
        return extendInfo;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getUpCodeT() {
        return upCodeT;
    }

    public String getUpid() {
        return upid;
    }

    public void setBindSn(String bindSn) {
        this.bindSn = bindSn;
    }

    @Override
    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setUpCodeT(String upCodeT) {
        this.upCodeT = upCodeT;
    }

    public void setUpid(String upid) {
        this.upid = upid;
    }
}
