/*
 * Response holding three strings from a registration-info query: an encrypted gateway registration
 * code, the device registration info and an unencrypted short id. Each is tied to a JSON key and
 * exposed through unchecked getters and setters.
 */
package com.galdarix.uhome.config.json.resp;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * json数据对象，登记设备应答，获取安全注册信息应答结果
 */
public class GetDeviceRegisterInfoResp extends BasicResp {
    /**
     * challengeCode2
     * 加密网关注册码。
     */
    @JSONField(name = "challengeCode2")
    private String challengeCode2;
    /**
     * deviceRegisterInfo
     * 设备注册信息。
     */
    @JSONField(name = "deviceRegisterInfo")
    private String deviceRegisterInfo;
    /**
     * swShortId
     * 非加密网关注册码。
     */
    @JSONField(name = "SwShortId")
    private String swShortId;

    public String getChallengeCode2() {
        return challengeCode2;
    }

    public String getDeviceRegisterInfo() {
        return deviceRegisterInfo;
    }

    /**
     * Returns the value tied to the JSON key SwShortId, whose leading capital differs from the
     * field name.
     */
    public String getSwShortId() {
        return swShortId;
    }

    public void setChallengeCode2(String challengeCode2) {
        this.challengeCode2 = challengeCode2;
    }

    public void setDeviceRegisterInfo(String deviceRegisterInfo) {
        this.deviceRegisterInfo = deviceRegisterInfo;
    }

    public void setSwShortId(String swShortId) {
        this.swShortId = swShortId;
    }
}
