/*
 * Holds a data string with its dataFmt value, an int businType, a trace string and a device id as
 * a mutable bean; data stays as text, and nothing here parses or checks it.
 */
package com.galdarix.uhome.control.base.json.entity;

public class UcomFromCloudEntity {

    private String data;

    /**
     * A primitive int, so an unset businType reads 0 and cannot be told apart from an explicit 0.
     */
    private int businType;

    private String trace;

    private String dataFmt;

    private String devId;

    public int getBusinType() {
        return businType;
    }

    public String getData() {
        return data;
    }

    public String getDataFmt() {
        return dataFmt;
    }

    public String getDevId() {
        return devId;
    }

    public String getTrace() {
        return trace;
    }

    public void setBusinType(int businType) {
        this.businType = businType;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDataFmt(String dataFmt) {
        this.dataFmt = dataFmt;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setTrace(String trace) {
        this.trace = trace;
    }

    /**
     * Null string fields print as 'null' inside their quotes, while businType prints unquoted.
     */
    @Override
    public String toString() {
        return "UcomGenTTEntiy{" +
                "data='" + data + '\'' +
                ", businType=" + businType +
                ", trace='" + trace + '\'' +
                ", dataFmt='" + dataFmt + '\'' +
                ", devId='" + devId + '\'' +
                '}';
    }
}
