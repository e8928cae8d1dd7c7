/*
 * Response holding Bluetooth module details for a queried device endpoint: channel, vendor and
 * device ids, hardware and software type and version strings, module type, three capability flags,
 * an error code with its text, and a user id. Each field is tied to a JSON key by its annotation,
 * and the getters and setters copy values without checks. toString prints only the superclass text
 * plus errInfo, error and uplusId, so logged output leaves out the module details.
 */
package com.galdarix.uhome.config.json.resp;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * json数据对象，查询设备端点信息应答结果
 */
public class BleConfigResp extends BasicResp {

    /**
     * Plain int, 0 until set.
     */
    @JSONField(name = "channel")
    private int channel;//蓝牙信道。
    @JSONField(name = "companyId")
    private String companyId;//厂商ID。
    @JSONField(name = "deviceId")
    private String deviceId;//设备在物联网平台的id
    /**
     * Raw error code with no accompanying doc; read it together with errInfo below.
     */
    @JSONField(name = "error")
    private int error;
    @JSONField(name = "errInfo")
    private String errInfo;//错误信息
    /**
     * hwType
     * 设备蓝牙固件设备型号
     * 1：蓝牙
     * 2：智能兼容空调蓝牙
     * 3：Mesh蓝牙
     */
    @JSONField(name = "hwType")
    private String hwType;
    /**
     * hwVersion
     * 设备蓝牙固件版本
     * 00: 旧蓝牙固件
     * 01: 蓝牙固件1
     */
    @JSONField(name = "hwVersion")
    private String hwVersion;
    /**
     * isModuleTypeValid
     * 是否支持正确的模组类型。
     */
    @JSONField(name = "isModuleTypeValid")
    private boolean isModuleTypeValid;
    /**
     * isOtaAble
     * 是否支持OTA
     */
    @JSONField(name = "isOtaAble")
    private boolean isOtaAble;
    /**
     * Read through isChannelValid() and written through setChannelValid(); false until set.
     */
    @JSONField(name = "isChannelValid")
    private boolean isChannelValid;
    /**
     * moduleType
     * 模组类型。
     * 0：Flash模组
     * 1：RAM模组
     */
    @JSONField(name = "moduleType")
    private int moduleType;
    /**
     * productCode
     * 蓝牙子模组第三方厂商产品型号:第三方固件必须上报此项
     */
    @JSONField(name = "productCode")
    private String productCode;
    /**
     * swType
     * 设备蓝牙固件类型：
     * 00: 旧蓝牙固件
     * 01: 蓝牙固件1
     */
    @JSONField(name = "swType")
    private String swType;
    /**
     * swVersion
     * ：设备蓝牙固件版本
     * 00: 旧蓝牙固件
     * 01: 蓝牙固件1
     */
    @JSONField(name = "swVersion")
    private String swVersion;
    /**
     * Version data stays a String, like the other version fields, so values are compared as text.
     */
    @JSONField(name = "upVersion")
    private String upVersion;//蓝牙子模组固件版本信息的：升级版本大版本
    @JSONField(name = "uplusId")
    private String uplusId;//用户ID。

    public int getChannel() {
        return channel;
    }

    public String getCompanyId() {
        return companyId;

    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Returns the raw code, which is 0 when never set.
     */
    public int getError() {
        return error;
    }

    public String getErrInfo() {
        return errInfo;
    }

    public String getHwType() {
        return hwType;
    }

    public String getHwVersion() {
        return hwVersion;
    }

    /**
     * The three flag accessors are named differently: this one is getIsModuleTypeValid, while the
     * other two are isOtaAble and isChannelValid. Callers must use each name as it stands.
     */
    public boolean getIsModuleTypeValid() {
        return isModuleTypeValid;
    }

    public boolean isOtaAble() {
        return isOtaAble;
    }

    public boolean isChannelValid() {
        return isChannelValid;
    }


    /**
     * Returns 0 when unset, which the field doc lists as Flash, so an unset value reads the same
     * as a Flash module.
     */
    public int getModuleType() {
        return moduleType;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getSwType() {
        return swType;
    }

    public String getSwVersion() {
        return swVersion;
    }

    public String getUpVersion() {
        return upVersion;
    }

    public String getUplusId() {
        return uplusId;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setChannelValid(boolean channelValid) {
        isChannelValid = channelValid;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setErrInfo(String errInfo) {
        this.errInfo = errInfo;

    }

    public void setError(int error) {
        this.error = error;

    }

    public void setHwType(String hwType) {
        this.hwType = hwType;
    }

    public void setHwVersion(String hwVersion) {
        this.hwVersion = hwVersion;
    }

    public void setIsModuleTypeValid(boolean moduleTypeValid) {
        this.isModuleTypeValid = moduleTypeValid;
    }


    public void setModuleType(int moduleType) {
        this.moduleType = moduleType;
    }

    public void setOtaAble(boolean otaAble) {
        this.isOtaAble = otaAble;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setSwType(String swType) {
        this.swType = swType;
    }

    public void setSwVersion(String swVersion) {
        this.swVersion = swVersion;
    }

    public void setUpVersion(String upVersion) {
        this.upVersion = upVersion;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    /**
     * Puts super.toString() first inside the braces, then errInfo, error and uplusId; all other
     * fields are left out.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("BleConfigResp{")
                .append(super.toString())
                .append(",errInfo=")
                .append(errInfo)
                .append(",error=")
                .append(error)
                .append(",uplusId=")
                .append(uplusId)
                .append('}');
        return sb.toString();
    }
}
