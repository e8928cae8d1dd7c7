/*
 * Builds the get_device_register_info_req request with a module name, timeout, trace ID, BLE
 * device ID and challengeCode1. Each JSON key matches its field name. The setters store their
 * values without checks, and there is no toString override.
 */
package com.galdarix.uhome.config.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

/**
 * 通过 challengeCode1 获取设备注册信息
 */
public class GetDeviceRegisterInfoReq extends BasicReq {


    //类型	字段名	说明
    //String	module	模块名
    //Int	timeout	推送通知返回时间
    //String	traceId	http 跟踪 id
    //String	bleDevId	设备唯一标识
    //String	challengeCode1	标识设备信息

    @JSONField(name = "module")
    private String module;
    @JSONField(name = "bleDevId")
    private String bleDevId;
    /**
     * The timeout is a primitive int that stays 0 unless set.
     */
    @JSONField(name = "timeout")
    private int timeout;
    @JSONField(name = "traceId")
    private String traceId;
    /**
     * The challenge code is held as an opaque String. This class never checks, parses or
     * transforms it.
     */
    @JSONField(name = "challengeCode1")
    private String challengeCode1;

    public String getBleDevId() {
        return bleDevId;
    }

    public String getChallengeCode1() {
        return challengeCode1;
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
        return "get_device_register_info_req";
    }

    public void setBleDevId(String bleDevId) {
        this.bleDevId = bleDevId;
    }

    public void setChallengeCode1(String challengeCode1) {
        this.challengeCode1 = challengeCode1;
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
