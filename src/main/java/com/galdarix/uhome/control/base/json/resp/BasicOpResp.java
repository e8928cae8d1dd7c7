/*
 * Device response that extends BasicDeviceResp with a module name, a trace id and two span values.
 * The JSON annotations bind each private field to the key of the same name through the plain
 * getters and setters.
 */
package com.galdarix.uhome.control.base.json.resp;

import com.galdarix.library.json.annotation.JSONField;

public class BasicOpResp extends BasicDeviceResp {
    @JSONField(name = "module")
    private String module;
    /**
     * boardSpan is an int, so it reads 0 until set, whereas netSpan is a string and reads null
     * until set.
     */
    @JSONField(name = "boardSpan")
    private int boardSpan;
    @JSONField(name = "traceId")
    private String traceId;
    @JSONField(name = "netSpan")
    private String netSpan;

    public int getBoardSpan() {
        return boardSpan;
    }

    public String getModule() {
        return module;
    }

    public String getNetSpan() {
        return netSpan;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setBoardSpan(int boardSpan) {
        this.boardSpan = boardSpan;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setNetSpan(String netSpan) {
        this.netSpan = netSpan;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    @Override
    public String toString() {
        // The parent's toString output comes first, followed by this class's four fields.
        return "BasicOpResp{" + super.toString() +
                "module='" + module + '\'' +
                ", boardSpan=" + boardSpan +
                ", traceId='" + traceId + '\'' +
                ", netSpan='" + netSpan + '\'' +
                '}';
    }
}
