/*
 * Builds the config_ble_device_req request, which carries a module name, trace ID, BLE broadcast
 * name, a device registration result and a timeout. The getters and setters only read and write
 * their fields, with no checks. There is no toString override, so the text form comes from a
 * superclass.
 */
package com.galdarix.uhome.config.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class ConfigBLEDeviceReq extends BasicReq {
    //通过 ble 发送指令给设备

    //String	module	模块名
    //String	traceId	telescope 库 http 跟踪 ID
    //String	bleDevId	设备蓝牙广播的名称
    //String	device_register_result	设备注册结果
    //Int	timeout	推送通知返回时间

    @JSONField(name = "module")
    private String module;
    @JSONField(name = "traceId")
    private String traceId;
    @JSONField(name = "bleDevId")
    private String bleDevId;
    /**
     * The JSON key is the snake_case device_register_result, unlike the camelCase keys used by the
     * other fields. The value is kept as an opaque String.
     */
    @JSONField(name = "device_register_result")
    private String deviceRegisterResult;
    /**
     * The timeout is a primitive int that reads 0 until setTimeout is called.
     */
    @JSONField(name = "timeout")
    private int timeout;

    public String getBleDevId() {
        return bleDevId;
    }

    public String getDeviceRegisterResult() {
        return deviceRegisterResult;
    }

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
        return "config_ble_device_req";
    }

    public void setBleDevId(String bleDevId) {
        this.bleDevId = bleDevId;
    }

    public void setDeviceRegisterResult(String deviceRegisterResult) {
        this.deviceRegisterResult = deviceRegisterResult;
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
}
