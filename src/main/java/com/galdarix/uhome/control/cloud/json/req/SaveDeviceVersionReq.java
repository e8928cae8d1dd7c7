/*
 * Gathers a device's identifiers for the request tagged save_device_version_req: timeout, module,
 * devId, uplusId, long product code, channel, company ID and machine ID. It extends BasicReq, so
 * devId is declared here rather than inherited, and every field is private behind a getter and
 * setter. The Java names carry an m prefix while the annotation names do not, so the annotation
 * names, not the Java names, are the keys each field is tagged with.
 */
package com.galdarix.uhome.control.cloud.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class SaveDeviceVersionReq extends BasicReq {
    @JSONField(name = "timeout")
    private int mTimeout;

    @JSONField(name = "module")
    private String mModule;

    @JSONField(name = "devId")
    private String mDevId;

    @JSONField(name = "uplusId")
    private String mUplusId;

    @JSONField(name = "longProductCode")
    private String mLongProductCode;

    /**
     * channel is an int and defaults to 0, unlike the String fields around it, which default to
     * null.
     */
    @JSONField(name = "channel")
    private int mChannel;

    @JSONField(name = "companyId")
    private String mCompanyId;

    @JSONField(name = "machineID")
    private String mMachineID;

    public int getChannel() {
        return mChannel;
    }

    public String getCompanyId() {
        return mCompanyId;
    }

    public String getDevId() {
        return mDevId;
    }

    public String getLongProductCode() {
        return mLongProductCode;
    }

    public String getMachineID() {
        return mMachineID;
    }

    public String getModule() {
        return mModule;
    }

    public int getTimeout() {
        return mTimeout;
    }

    public String getUplusId() {
        return mUplusId;
    }

    @Override
    public String protocol() {
        return "save_device_version_req";
    }

    public void setChannel(int channel) {
        this.mChannel = channel;
    }

    public void setCompanyId(String companyId) {
        this.mCompanyId = companyId;
    }

    public void setDevId(String devId) {
        this.mDevId = devId;
    }

    public void setLongProductCode(String longProductCode) {
        this.mLongProductCode = longProductCode;
    }

    public void setMachineID(String machineID) {
        this.mMachineID = machineID;
    }

    public void setModule(String module) {
        this.mModule = module;
    }

    public void setTimeout(int timeout) {
        this.mTimeout = timeout;
    }

    /**
     * The parameter is spelled uPlusId, but it fills mUplusId, which is tagged uplusId.
     */
    public void setUplusId(String uPlusId) {
        this.mUplusId = uPlusId;
    }

    @Override
    public String toString() {
        // Labels each value with its Java field name, m prefix included, so the text differs from
        // the JSON keys; devId, for example, appears as mDevId='...'.
        final StringBuilder sb = new StringBuilder("SaveDeviceVersionReq{");
        sb.append("mTimeout=").append(mTimeout);
        sb.append(", mModule='").append(mModule).append('\'');
        sb.append(", mDevId='").append(mDevId).append('\'');
        sb.append(", mUplusId='").append(mUplusId).append('\'');
        sb.append(", mLongProductCode='").append(mLongProductCode).append('\'');
        sb.append(", mChannel=").append(mChannel);
        sb.append(", mCompanyId='").append(mCompanyId).append('\'');
        sb.append(", mMachineID='").append(mMachineID).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
