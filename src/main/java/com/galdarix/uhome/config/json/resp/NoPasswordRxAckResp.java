/*
 * Response to the password-free configuration receive negotiation, carrying a device id and an scm
 * string, both tied to JSON keys.
 */
package com.galdarix.uhome.config.json.resp;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * json数据对象
 * 免密配网，协商接收应答结果
 */
public class NoPasswordRxAckResp extends BasicResp {
    @JSONField(name = "devId")
    private String devId;
    /**
     * Kept as an opaque String; no accessor parses or checks it.
     */
    @JSONField(name = "scm")
    private String scm;

    public String getDevId() {
        return devId;
    }

    public String getScm() {
        return scm;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setScm(String scm) {
        this.scm = scm;
    }

    @Override
    public String toString() {
        // Reads sn and errNo through the inherited getters, so the base response's values appear
        // ahead of devId and scm.
        final StringBuilder sb = new StringBuilder("NoPasswordRxAckResp{");
        sb.append("sn=").append(getSn());
        sb.append(", errNo=").append(getErrNo());
        sb.append(", devId='").append(devId);
        sb.append(", scm='").append(scm);
        sb.append('}');
        return sb.toString();
    }
}
