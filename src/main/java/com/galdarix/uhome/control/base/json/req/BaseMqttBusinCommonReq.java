/*
 * Abstract base for request objects that carry method, service, timeout and trace values, each
 * serialized under the JSON name given in its @JSONField annotation. The setters store whatever
 * they are given, with no checks.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public abstract class BaseMqttBusinCommonReq extends BasicReq {
    @JSONField(name = "method")
    private String method;
    @JSONField(name = "service")
    private String service;
    @JSONField(name = "timeout")
    private int timeout;
    /**
     * Trace starts as an empty string rather than null, so a request whose trace is never set
     * still holds "" for this key. Passing null to setTrace replaces that default.
     */
    @JSONField(name = "trace")
    private String trace = "";

    public String getMethod() {
        return method;
    }

    public String getService() {
        return service;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getTrace() {
        return trace;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setService(String service) {
        this.service = service;
    }

    /**
     * Unlike BasicOpReq.setTimeout, no range is enforced here, so zero or negative values are
     * stored as given.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setTrace(String trace) {
        this.trace = trace;
    }
}
