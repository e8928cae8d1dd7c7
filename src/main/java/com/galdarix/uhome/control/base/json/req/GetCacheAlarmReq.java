/*
 * Asks for a device's cached alarm data, addressed by module and by proxy and element addresses,
 * with a timeout and a trace id. Its fields and accessors match GetCachePropertyReq; only the name
 * returned by protocol() differs.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.annotation.JSONField;

/**
 * 获取所有报警信息缓存属性的请求
 */
public class GetCacheAlarmReq extends BasicDeviceReq {
    /**
     * 逻辑模块类型
     */
    @JSONField(name = "module")
    private String module;
    /**
     * 超时时间
     */
    @JSONField(name = "timeout")
    private int timeout;
    /**
     * Int with no comment or check; it is 0 unless setProxyAddr is called.
     */
    @JSONField(name = "proxyAddr")
    private int proxyAddr;
    /**
     * 设备会话id
     */
    @JSONField(name = "elementAddr")
    private int elementAddr;
    /**
     * 交易id
     */
    @JSONField(name = "traceId")
    private String traceId;

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * Stores the value as given, with no unit or range defined here; it is 0 when unset.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getProxyAddr() {
        return proxyAddr;
    }

    public void setProxyAddr(int proxyAddr) {
        this.proxyAddr = proxyAddr;
    }

    public int getElementAddr() {
        return elementAddr;
    }

    public void setElementAddr(int elementAddr) {
        this.elementAddr = elementAddr;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    /**
     * Keep this string distinct from the one in GetCachePropertyReq, since the two classes
     * otherwise carry identical data.
     */
    @Override
    public String protocol() {
        return "device_get_all_alarm_cache_req";
    }
}
