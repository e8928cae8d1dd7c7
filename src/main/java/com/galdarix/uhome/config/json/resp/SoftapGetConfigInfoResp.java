/*
 * Carries a soft-AP configuration info reply. Each private field is bound by @JSONField to a JSON
 * key of the same name, and these fields sit beside the sequence and error numbers inherited from
 * BasicResp. Values arrive through the setters and are read back through the getters. toString
 * joins the inherited and local fields into one line of text.
 */
package com.galdarix.uhome.config.json.resp;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.local.json.ApInfo;
import com.galdarix.uhome.usdk.base.json.BasicResp;

import java.util.ArrayList;

public class SoftapGetConfigInfoResp extends BasicResp {

    @JSONField(name = "mode")
    private int mode;

    @JSONField(name = "softapConfigMode")
    private int softapConfigMode;

    @JSONField(name = "reason")
    private int reason;

    @JSONField(name = "uplusId")
    private String uplusId;

    @JSONField(name = "devId")
    private String devId;

    @JSONField(name = "ip")
    private String ip;

    @JSONField(name = "eProtocolVer")
    private String eProtocolVer;

    /**
     * List of access points from the reply; it stays null until setApList or deserialization
     * assigns it.
     */
    @JSONField(name = "apList")
    private ArrayList<ApInfo> apList;

    @JSONField(name = "capability")
    private int capability;

    public ArrayList<ApInfo> getApList() {
        return apList;
    }

    public int getCapability() {
        return capability;
    }

    public String getDevId() {
        return devId;
    }

    public String getIp() {
        return ip;
    }

    public int getMode() {
        return mode;
    }

    public int getSoftapConfigMode() {
        return softapConfigMode;
    }

    public String getUplusId() {
        return uplusId;
    }

    public String geteProtocolVer() {
        return eProtocolVer;
    }

    /**
     * Refuses null, so this path can never clear a list back to null; an empty list is accepted.
     */
    public void setApList(ArrayList<ApInfo> apList) {
        if (apList == null) {
            throw new IllegalArgumentException("apList should not be null");
        }

        this.apList = apList;
    }

    public void setCapability(int capability) {
        this.capability = capability;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSoftapConfigMode(int softapConfigMode) {
        this.softapConfigMode = softapConfigMode;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    public void seteProtocolVer(String eProtocolVer) {
        this.eProtocolVer = eProtocolVer;
    }


    @Override
    public String toString() {
        // A null apList prints as [] rather than null, so an unset list and an empty one look the
        // same here; sn and errNo come from the base class getters.
        return "SoftapGetConfigInfoResp{" +
                "sn=" + getSn() +
                ", errNo=" + getErrNo() +
                ", mode=" + mode +
                ", softapConfigMode=" + softapConfigMode +
                ", reason=" + reason +
                ", uplusId=" + uplusId +
                ", devId=" + devId +
                ", ip=" + ip +
                ", eProtocolVer=" + eProtocolVer +
                ", apList=" + (apList == null ? "[]" : apList.toString()) +
                ", capability=" + capability +
                '}';
    }
}
