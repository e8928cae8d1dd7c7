/*
 * Holds the trace id, module, timeout, token, app id and user id for a router info request, and
 * protocol() returns ProtocolConst.REQ_GET_ROUTER_INFO. Each field is set through its own setter
 * with no checks, so unset strings stay null and an unset timeout stays 0.
 */
package com.galdarix.uhome.config.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.config.json.ProtocolConst;
import com.galdarix.uhome.usdk.base.json.BasicReq;

/**
 * Asks the connected router for its Wi-Fi settings (timeout in seconds).
 */
public class GetRouterInfoReq extends BasicReq {

    @JSONField(name = "traceId")
    private String traceId;
    @JSONField(name = "module")
    private String module;
    @JSONField(name = "timeout")
    private int timeout;
    /**
     * Unlike DeviceGetWifiInfoReq, this request also carries a token, an app id and a user id next
     * to the module and timeout.
     */
    @JSONField(name = "token")
    private String token;
    @JSONField(name = "appId")
    private String appId;
    @JSONField(name = "userId")
    private String userId;

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String protocol() {
        return ProtocolConst.REQ_GET_ROUTER_INFO;
    }

    @Override
    public String toString() {
        // Prints all six fields in declaration order; after only setModule("x") it yields
        // traceId=null, module=x, timeout=0, and null for token, appId and userId.
        return "GetRouterInfoReq{traceId=" + traceId + ", module=" + module + ", timeout=" + timeout + ", token=" + token + ", appId=" + appId + ", userId=" + userId + '}';
    }
}
