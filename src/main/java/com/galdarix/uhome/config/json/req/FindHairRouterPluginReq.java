/*
 * Builds the find_haier_router_plugin_req request with a module name, a maximum wait time and a
 * trace ID, all stored unchecked by their setters.
 */
package com.galdarix.uhome.config.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class FindHairRouterPluginReq extends BasicReq {

    //module	String	模块名称
    //timeout	Int	请求返回的最长等待时间
    //traceId	String	telescope 库 http 跟踪 ID

    @JSONField(name = "module")
    private String module;
    /**
     * The timeout is a primitive int, so it is sent as 0 if setTimeout is never called.
     */
    @JSONField(name = "timeout")
    private int timeout;
    @JSONField(name = "traceId")
    private String traceId;

    public String getModule() {
        return module;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getTraceId() {
        return traceId;
    }

    @Override
    public String protocol() {
        return "find_haier_router_plugin_req";
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    /**
     * The label comes from protocol(), giving text such as
     * find_haier_router_plugin_req{module='…', traceId='…', timeout=0}. A subclass that overrides
     * protocol() would change this label too.
     */
    @Override
    public String toString() {
        return protocol() + "{" +
                "module='" + module + '\'' +
                ", traceId='" + traceId + '\'' +
                ", timeout=" + timeout +
                '}';
    }
}
