/*
 * Plain JSON value object for one binding result, holding a device string, bind serial, error
 * number, status and two further strings, with getters, setters and a toString for logs. Unlike
 * the notify classes it does not extend BasicNotify and supplies no handler, so it has no routing
 * of its own.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JSONField;

public class BindingReport {
    @JSONField(name = "dev")
    private String dev;
    @JSONField(name = "bindSn")
    private String bindSn;

    /**
     * errNo and status are primitive ints, so an unset value reads as 0, indistinguishable from a
     * real 0.
     */
    @JSONField(name = "errNo")
    private int errNo;
    @JSONField(name = "upid")
    private String upid;
    /**
     * The JSON key "upCodeT" is used verbatim as the field name, so its accessors are getUpCodeT
     * and setUpCodeT.
     */
    @JSONField(name = "upCodeT")
    private String upCodeT;
    @JSONField(name = "status")
    private int status;

    public String getBindSn() {
        return bindSn;
    }

    public String getDev() {
        return dev;
    }

    public int getErrNo() {
        return errNo;
    }

    public int getStatus() {
        return status;
    }

    public String getUpCodeT() {
        return upCodeT;
    }

    public String getUpid() {
        return upid;
    }

    public void setBindSn(String bindSn) {
        this.bindSn = bindSn;
    }

    public void setDev(String dev) {
        this.dev = dev;
    }

    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUpCodeT(String upCodeT) {
        this.upCodeT = upCodeT;
    }

    public void setUpid(String upid) {
        this.upid = upid;
    }

    @Override
    public String toString() {
        return "BindingReport{" +
                "dev='" + dev + '\'' +
                ", bindSn='" + bindSn + '\'' +
                ", errNo=" + errNo +
                ", upid='" + upid + '\'' +
                ", upCodeT='" + upCodeT + '\'' +
                ", status=" + status +
                '}';
    }
}
