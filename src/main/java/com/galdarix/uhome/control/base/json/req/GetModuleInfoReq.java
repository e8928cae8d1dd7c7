/*
 * A request model carrying a module name on top of BasicDeviceReq's device fields, sent under the
 * protocol name get_device_module_info_req; the reply fields are not part of this class.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.annotation.JSONField;

/**
 * Asks for the module details of a device (type, hardware and software versions).
 */
public class GetModuleInfoReq extends BasicDeviceReq {

    @JSONField(name = "module")
    private String module;

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    @Override
    public String protocol() {
        return "get_device_module_info_req";
    }

    @Override
    public String toString() {
        // Wraps super.toString() so the inherited device fields appear before the module.
        return "GetModuleInfoReq{" +
                super.toString() +
                ", module='" + module + '\'' +
                '}';
    }
}
