/*
 * Response to the gateway bind request, returning the device id added by this configuration and
 * its module type string (1 for Wi-Fi, 2 for Bluetooth per the field doc), both tied to JSON keys.
 */
package com.galdarix.uhome.config.json.resp;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * json数据对象，远程命令，设备配网运行到通知设备绑定阶段，向网关下发设备绑定请求命令，设备绑定到网关（路由器）的应答结果。
 */
public class NewDirectLinkBindResp extends BasicResp {
    /**
     * devId
     * 此次配网导致新增的devId。
     */
    @JSONField(name = "devId")
    private String mDevId;
    /**
     * module
     * 此次配网添加的设备模组类型。
     * 1：Wi-Fi子模组
     * 2：蓝牙子模组
     */
    @JSONField(name = "module")
    private String mModule;

    public String getDevId() {
        return mDevId;
    }

    /**
     * Returned as a String, so compare it against "1" or "2", not against ints.
     */
    public String getModule() {
        return mModule;
    }

    public void setDevId(String devId) {
        mDevId = devId;
    }

    public void setModule(String module) {
        mModule = module;
    }
}
