/*
 * Holds the fields of a bind request sent toward a gateway once device configuration reaches the
 * bind step: a bind code, the device endpoint id, the gateway address and port, a timeout, a
 * session token, a tenant id and verification data. Each private field is tied to a JSON key by
 * its annotation and has a plain getter and setter. protocol() returns the fixed tag
 * new_direct_link_bind_req. No setter checks its input, so null strings and any int value are
 * stored as given.
 */
package com.galdarix.uhome.config.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

/**
 * json数据对象，远程命令，设备配网运行到通知设备绑定阶段，向网关下发设备绑定请求命令，设备绑定到网关（路由器）
 */
public class NewDirectLinkBindReq extends BasicReq {
    @JSONField(name = "bindCode")
    private long mBindCode;//配网下发的bindCode。
    @JSONField(name = "devId")
    private String mDevId;//需要查询的设备端点devId。
    /**
     * Address and port are kept apart; the port is a separate int field below.
     */
    @JSONField(name = "ip")
    private String mIp;//网关ip地址。
    /**
     * module
     * 需要查询设备端点的对应主模组信息。
     * 1：Wi-Fi子模组
     * 2：蓝牙子模组
     */
    @JSONField(name = "module")
    private String mModule;
    @JSONField(name = "port")
    private int mPort;//网关port端口号。
    /**
     * No unit is fixed here; the value is 0 until setTimeout is called.
     */
    @JSONField(name = "timeout")
    private int mTimeout;//网关对此命令的超时时间。
    /**
     * token
     * 此次设备绑定的交互session
     */
    @JSONField(name = "token")
    private String mToken;
    @JSONField(name = "uplusId")
    private String mUplusId;//用户所属租户id。
    @JSONField(name = "verificationCode")
    private String mVerificationCode;//绑定使用的随机数。
    /**
     * Plain int, 0 until set; the verification code above is a String.
     */
    @JSONField(name = "verificationMethod")
    private int mVerificationMethod;//绑定方式。

    public long getBindCode() {
        return mBindCode;
    }

    public String getDevId() {
        return mDevId;
    }

    public String getIp() {
        return mIp;
    }

    public String getModule() {
        return mModule;
    }

    public int getPort() {
        return mPort;
    }

    public int getTimeout() {
        return mTimeout;
    }

    public String getToken() {
        return mToken;
    }

    public String getUplusId() {
        return mUplusId;
    }

    public String getVerificationCode() {
        return mVerificationCode;
    }

    public int getVerificationMethod() {
        return mVerificationMethod;
    }

    @Override
    public String protocol() {
        return "new_direct_link_bind_req";
    }

    public void setBindCode(long bindCode) {
        mBindCode = bindCode;
    }

    public void setDevId(String devId) {
        mDevId = devId;
    }

    public void setIp(String ip) {
        mIp = ip;
    }

    public void setModule(String module) {
        mModule = module;
    }

    public void setPort(int port) {
        mPort = port;
    }

    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public void setUplusId(String uplusId) {
        mUplusId = uplusId;
    }

    public void setVerificationCode(String verificationCode) {
        mVerificationCode = verificationCode;
    }

    public void setVerificationMethod(int verificationMethod) {
        mVerificationMethod = verificationMethod;
    }
}
