/*
 * Request message asking a device for its version information, holding a timeout, a module name
 * and an element address next to the inherited device fields. It is built through the no-argument
 * constructor and the setters, and protocol() supplies the fixed tag that identifies the message.
 */
package com.galdarix.uhome.control.local.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.req.BasicDeviceReq;

public class GetDeviceVersionInfoReq extends BasicDeviceReq {

    @JSONField(name = "timeout")
    private int timeout;

    @JSONField(name = "module")
    private String module;

    /**
     * The element address is an int here and stays 0 until setElementAddr is called.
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


    public GetDeviceVersionInfoReq() {

    }


    @Override
    public String protocol() {
        return "device_get_version_req";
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


    @Override
    public String toString() {
        return "GetDeviceVersionInfoReq{" +
                "timeout=" + timeout +
                ", module='" + module + '\'' +
                ", elementAddr='" + elementAddr + '\'' +
                '}';
    }
}
