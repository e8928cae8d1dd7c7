/*
 * Device response carrying a module name, a proxy return string and a nested PayloadRsp, each
 * bound to its JSON key.
 */
package com.galdarix.uhome.control.base.json.resp;

import com.galdarix.library.json.annotation.JSONField;

public class DeviceUmeshSwitchResp extends BasicDeviceResp {

    @JSONField(name = "module")
    private String module;

    @JSONField(name = "cloProxyRetInfo")
    private String cloProxyRetInfo;

    @JSONField(name = "payload")
    private PayloadRsp payload;

    /**
     * Overrides the BasicDeviceResp accessor, so calls made through either type read and write
     * this class's own cloProxyRetInfo field.
     */
    @Override
    public String getCloProxyRetInfo() {
        return cloProxyRetInfo;
    }

    public String getModule() {
        return module;
    }

    public PayloadRsp getPayload() {
        return payload;
    }

    @Override
    public void setCloProxyRetInfo(String cloProxyRetInfo) {
        this.cloProxyRetInfo = cloProxyRetInfo;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setPayload(PayloadRsp payload) {
        this.payload = payload;
    }
}
