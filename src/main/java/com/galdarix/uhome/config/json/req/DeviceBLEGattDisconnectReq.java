/*
 * Builds the device_ble_gatt_disconnect_req request from three strings that are stored unchecked.
 * Unlike the connect request, it carries a trace ID but no data format, device type or protocol
 * version.
 */
package com.galdarix.uhome.config.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class DeviceBLEGattDisconnectReq extends BasicReq {


    //类型	字段名	说明
    //String	module	模块的名字
    //String	bleDevId	设备名字
    //String	traceId	telescope 库 http 跟踪 ID

    @JSONField(name = "module")
    private String module;
    @JSONField(name = "bleDevId")
    private String bleDevId;
    /**
     * The traceId is a plain String that reads null until setTraceId is called.
     */
    @JSONField(name = "traceId")
    private String traceId;

    public String getBleDevId() {
        return bleDevId;
    }

    public String getModule() {
        return module;
    }

    public String getTraceId() {
        return traceId;
    }

    @Override
    public String protocol() {
        return "device_ble_gatt_disconnect_req";
    }

    public void setBleDevId(String bleDevId) {
        this.bleDevId = bleDevId;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }
}
