/*
 * Builds a request, sent under the protocol name "online_mesh_device_list_req", for the list of
 * online mesh devices. It carries a token, a module name, a timeout and an element address
 * alongside the inherited device fields. The setters fill the four private fields, and the
 * JSONField names set their keys.
 */
package com.galdarix.uhome.control.local.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.req.BasicDeviceReq;

public class OnlineMeshDeviceListReq extends BasicDeviceReq {
    @JSONField(name = "token")
    private String token;

    @JSONField(name = "module")
    private String module;

    @JSONField(name = "timeout")
    private int timeout;

    /**
     * An int, so it holds 0 unless setElementAddr is called.
     */
    @JSONField(name = "elementAddr")
    private int elementAddr;


    public int getElementAddr() {
        return elementAddr;
    }

    public String getModule() {
        return module;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String protocol() {
        return "online_mesh_device_list_req";
    }

    public void setElementAddr(int elementAddr) {
        this.elementAddr = elementAddr;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
