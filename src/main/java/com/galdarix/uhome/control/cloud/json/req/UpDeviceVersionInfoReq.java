/*
 * Carries a device's software and hardware identifiers and versions for the request tagged
 * update_device_version_req, together with devId, a devVers string, a type, a MAC and a timeout.
 * It extends BasicReq and declares its own devId. Every value besides timeout is a String passed
 * through unchanged; the class does no parsing or checks, and toString lists every field in
 * declaration order.
 */
package com.galdarix.uhome.control.cloud.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class UpDeviceVersionInfoReq extends BasicReq {
    @JSONField(name = "timeout")
    private int timeout;

    @JSONField(name = "devId")
    private String devId;

    /**
     * soft and softVer, like hard and hardVer below, are set separately, so one can be filled
     * while its partner stays null.
     */
    @JSONField(name = "soft")
    private String soft;

    @JSONField(name = "softVer")
    private String softVer;

    @JSONField(name = "hard")
    private String hard;

    @JSONField(name = "hardVer")
    private String hardVer;

    @JSONField(name = "devVers")
    private String devVers;

    @JSONField(name = "type")
    private String type;


    @JSONField(name = "mac")
    private String mac;

    public String getDevId() {
        return devId;
    }

    public String getDevVers() {
        return devVers;
    }

    public String getHard() {
        return hard;
    }

    public String getHardVer() {
        return hardVer;
    }

    public String getMac() {
        return mac;
    }

    public String getSoft() {
        return soft;
    }

    public String getSoftVer() {
        return softVer;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getType() {
        return type;
    }


    @Override
    public String protocol() {
        return "update_device_version_req";
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setDevVers(String devVers) {
        this.devVers = devVers;
    }

    public void setHard(String hard) {
        this.hard = hard;
    }

    public void setHardVer(String hardVer) {
        this.hardVer = hardVer;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setSoft(String soft) {
        this.soft = soft;
    }

    public void setSoftVer(String softVer) {
        this.softVer = softVer;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Wraps each String in quotes and leaves timeout bare; a null value prints as null inside
        // the quotes.
        return "UpDeviceVersionInfoReq{" +
                "timeout=" + timeout +
                ", devId='" + devId + '\'' +
                ", soft='" + soft + '\'' +
                ", softVer='" + softVer + '\'' +
                ", hard='" + hard + '\'' +
                ", hardVer='" + hardVer + '\'' +
                ", devVers='" + devVers + '\'' +
                ", type='" + type + '\'' +
                ", mac='" + mac + '\'' +
                '}';
    }
}
