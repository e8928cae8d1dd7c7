/*
 * Holds one trace callback record read from JSON: the bName and subSys names, device and uplus
 * ids, an exception text, an integer code, a trace id, protocol, bId, span and argument text.
 * Every value except code is a String kept as received. getNotifyHandler passes the record to a
 * newly built TraceNotifyHandler, and toString lists all eleven values for logging.
 */
package com.galdarix.uhome.control.base.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

import app.listener.TraceNotifyHandler;

public class UcomTraceCbNotify extends BasicNotify {

    @JSONField(name = "bName")
    private String bName;

    @JSONField(name = "subSys")
    private String subSys; //子系统名字

    @JSONField(name = "devId")
    private String devId;

    @JSONField(name = "uplusId")
    private String uplusId;

    @JSONField(name = "exp")
    private String exp;

    /**
     * The only numeric field; it stays 0 until setCode runs.
     */
    @JSONField(name = "code")
    private int code;

    /**
     * Bound to the key traceId, while the attribute notification reads its trace id from the key
     * trace.
     */
    @JSONField(name = "traceId")
    private String traceId;

    @JSONField(name = "prot")
    private String prot;

    @JSONField(name = "bId")
    private String bId;

    @JSONField(name = "span")
    private String span;

    /**
     * Arguments arrive as one String, not a list, so any structure inside is left to the caller.
     */
    @JSONField(name = "args")
    private String args;


    public String getArgs() {
        return args;
    }

    public int getCode() {
        return code;
    }

    public String getDevId() {
        return devId;
    }

    public String getExp() {
        return exp;
    }

    @Override
    public NotifyHandler getNotifyHandler() {
        return new TraceNotifyHandler();
    }

    public String getProt() {
        return prot;
    }

    public String getSpan() {
        return span;
    }

    public String getSubSys() {
        return subSys;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getUplusId() {
        return uplusId;
    }

    /**
     * The accessors keep a lowercase b after get and set, matching the field names bId and bName.
     */
    public String getbId() {
        return bId;
    }

    public String getbName() {
        return bName;
    }

    public void setArgs(String args) {
        this.args = args;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public void setProt(String prot) {
        this.prot = prot;
    }

    public void setSpan(String span) {
        this.span = span;
    }

    public void setSubSys(String subSys) {
        this.subSys = subSys;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    public void setbId(String bId) {
        this.bId = bId;
    }

    public void setbName(String bName) {
        this.bName = bName;
    }

    @Override
    public String toString() {
        // Each String is quoted, so a null prints as 'null' and an empty one as ''; code prints
        // bare.
        return "UcomTraceCbNotify{" +
                "bName='" + bName + '\'' +
                ", subSys='" + subSys + '\'' +
                ", devId='" + devId + '\'' +
                ", uplusId='" + uplusId + '\'' +
                ", exp='" + exp + '\'' +
                ", code=" + code +
                ", traceId='" + traceId + '\'' +
                ", prot='" + prot + '\'' +
                ", bId='" + bId + '\'' +
                ", span='" + span + '\'' +
                ", args='" + args + '\'' +
                '}';
    }
}
