/*
 * Carries the module and element address for a device disconnect request, sent under the fixed
 * name from protocol(); both setters store values unchecked, and an unset elementAddr stays 0.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.annotation.JSONField;

public class DeviceDisconnectReq extends BasicDeviceReq {

    /**
     * 逻辑模块类型
     */
    @JSONField(name = "module")
    private String module;
    
    @JSONField(name = "elementAddr")
    private int elementAddr;

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }
    
	public void setElementAddr(int elementAddr) {
		this.elementAddr = elementAddr;
	}
	
	public int getElementAddr() {
		return this.elementAddr;
	}
    
    @Override
    public String protocol() {
        return "device_disconnect_req";
    }

    @Override
    public String toString() {
        // Prints only module, for example DeviceDisconnectReq{module='null'} when unset;
        // elementAddr is not shown.
        return "DeviceDisconnectReq{" +
                "module='" + module + '\'' +
                '}';
    }
}
