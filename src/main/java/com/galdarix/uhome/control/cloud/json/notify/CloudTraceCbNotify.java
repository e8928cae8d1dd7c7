/*
 * A notify model for one trace point from the cloud module: four string fields (traceId, bId,
 * bName, subSys) and two numbers (span as a long, code as an int), each bound to its JSON key.
 * getNotifyHandler routes the instance to a new CloudTraceHandler, and toString prints every field
 * after the BasicNotify ones.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.cloud.handler.CloudTraceHandler;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * Trace point reported by the cloud module for the distributed trace.
 */
public class CloudTraceCbNotify extends BasicNotify {

    @JSONField(name = "traceId")
    private String traceId;

    /**
     * The JSON key is bId while the field and accessors use bid; only the annotation decides the
     * wire name, so renaming the field must keep it.
     */
    @JSONField(name = "bId")
    private String bid;

    /**
     * Likewise the key bName maps to the field bname through the annotation alone.
     */
    @JSONField(name = "bName")
    private String bname;

    @JSONField(name = "subSys")
    private String subSys;

    /**
     * A long here, while the attribute read and write replies keep span as a string; this class
     * does no conversion between the two.
     */
    @JSONField(name = "span")
    private long span;

    /**
     * A primitive int, so a missing code reads as 0.
     */
    @JSONField(name = "code")
    private int code;

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getBname() {
        return bname;
    }

    public void setBname(String bname) {
        this.bname = bname;
    }

    public String getSubSys() {
        return subSys;
    }

    public void setSubSys(String subSys) {
        this.subSys = subSys;
    }

    public long getSpan() {
        return span;
    }

    public void setSpan(long span) {
        this.span = span;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public NotifyHandler getNotifyHandler() {
        return new CloudTraceHandler();
    }

    @Override
    public String toString() {
        return "CloudTraceCbNotify{" +
                super.toString() +
                ", traceId='" + traceId + '\'' +
                ", bid='" + bid + '\'' +
                ", bname='" + bname + '\'' +
                ", subSys='" + subSys + '\'' +
                ", span=" + span +
                ", code=" + code +
                '}';
    }
}
