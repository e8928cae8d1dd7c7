package com.galdarix.uhome.usdk.base.json;

import com.galdarix.library.json.annotation.JSONField;

/**
 * A response from a native library to the request of the same sn. errNo 0 means success.
 */
public class BasicResp extends InComing {

    @JSONField(name = "sn")
    private int sn;
    @JSONField(name = "errNo")
    private int errNo;
    @JSONField(name = "reason")
    private int reason;
    @JSONField(name = "cloProxyRetCode")
    private String cloProxyRetCode;
    @JSONField(name = "cloProxyRetInfo")
    private String cloProxyRetInfo;

    public int getSn() {
        return sn;
    }

    public void setSn(int sn) {
        this.sn = sn;
    }

    public int getErrNo() {
        return errNo;
    }

    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public String getCloProxyRetCode() {
        return cloProxyRetCode;
    }

    public void setCloProxyRetCode(String cloProxyRetCode) {
        this.cloProxyRetCode = cloProxyRetCode;
    }

    public String getCloProxyRetInfo() {
        return cloProxyRetInfo;
    }

    public void setCloProxyRetInfo(String cloProxyRetInfo) {
        this.cloProxyRetInfo = cloProxyRetInfo;
    }

    /**
     * Whether this response ends its request. A response kind that is followed by more answers
     * under the same sn returns false.
     */
    public boolean respClearSn() {
        return true;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{sn=" + sn + ", errNo=" + errNo + ", reason=" + reason
                + ", cloProxyRetCode='" + cloProxyRetCode + "', cloProxyRetInfo='" + cloProxyRetInfo + "'}";
    }
}
