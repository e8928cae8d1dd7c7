/*
 * Plain mutable holder for four values: a data string, an integer business type, a trace string
 * and a data-format string. Each is read and written through its own getter and setter with no
 * checks, and toString prints all four.
 */
package com.galdarix.uhome.control.base.json.entity;

public class UcomFromCloudEntiy {
    private String data;
    /**
     * Primitive, so it reads 0 until set, while the three strings read null.
     */
    private int businType;
    private String trace;
    private String dataFmt;

    public int getBusinType() {
        return businType;
    }

    public String getData() {
        return data;
    }

    public String getDataFmt() {
        return dataFmt;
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

    public void setTrace(String trace) {
        this.trace = trace;
    }

    @Override
    public String toString() {
        return "UcomGenTTEntiy{" +
                "data='" + data + '\'' +
                ", businType=" + businType +
                ", trace='" + trace + '\'' +
                ", dataFmt='" + dataFmt + '\'' +
                '}';
    }
}
