/*
 * A BasicReq whose fields serialize under the keys module, timeout, ip and port, and whose
 * protocol() names it with ProtocolConst.REQ_CONNECT_ROUTER.
 */
package com.galdarix.uhome.config.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.config.json.ProtocolConst;
import com.galdarix.uhome.usdk.base.json.BasicReq;

/**
 * Connects the local module to a router at ip and port (timeout in seconds).
 */
public class ConnectRouterReq extends BasicReq {

    /**
     * Names the local module to connect; sent under the key module.
     */
    @JSONField(name = "module")
    private String module;
    /**
     * Seconds; left unset it is sent as 0.
     */
    @JSONField(name = "timeout")
    private int timeout;
    @JSONField(name = "ip")
    private String ip;
    /**
     * An int port; left unset it is sent as 0.
     */
    @JSONField(name = "port")
    private int port;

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

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public String protocol() {
        // The protocol constant is returned on each call, not stored in a field.
        return ProtocolConst.REQ_CONNECT_ROUTER;
    }

    @Override
    public String toString() {
        return "ConnectRouterReq{module=" + module + ", timeout=" + timeout + ", ip=" + ip + ", port=" + port + '}';
    }
}
