/*
 * Builds the ble_config_set_simple_param_req request, carrying a module name, trace ID, BLE
 * broadcast name, internal devId and timeout under the JSON keys given in @JSONField. The setters
 * store their arguments without any checks, so null strings and any int timeout pass straight
 * through.
 */
package com.galdarix.uhome.config.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class BleCfgSetSimpleParamReq extends BasicReq {
    /* 设置设备的简单参数，比如设备时间 */
    //String	module	模块名
    //String	traceId	telescope 库 http 跟踪 ID
    //String	bleDevId	设备蓝牙广播的名称
    //String	devId	usdk 内部生成的 devId
    //Int	timeout	推送通知返回时间

    @JSONField(name = "module")
    private String module;
    @JSONField(name = "traceId")
    private String traceId;
    @JSONField(name = "bleDevId")
    private String bleDevId;
    @JSONField(name = "devId")
    private String devId;
    /**
     * The timeout is a primitive int, so it stays 0 if setTimeout is never called.
     */
    @JSONField(name = "timeout")
    private int timeout;

    public String getBleDevId() {
        return bleDevId;
    }

    public String getDevId() {
        return devId;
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

    /**
     * Returns a fixed name. Each request class here returns a different string, and that string is
     * what separates one message type from another.
     */
    @Override
    public String protocol() {
        return "ble_config_set_simple_param_req";
    }

    public void setBleDevId(String bleDevId) {
        this.bleDevId = bleDevId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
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

    /**
     * The base text from super.toString() is placed directly before module= with no separator, for
     * example BleCfgSetSimpleParamReq{<base>module=…, traceId=…, …}.
     */
    @Override
    public String toString() {
        return "BleCfgSetSimpleParamReq{" +
                super.toString() +
                "module=" + module +
                ", traceId=" + traceId +
                ", bleDevId=" + bleDevId +
                ", devId=" + devId +
                ", timeout=" + timeout +
                '}';
    }
}
