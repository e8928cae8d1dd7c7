/*
 * Mutable bean for a bind-code device's details, mapped to and from JSON by the JSONField names
 * seed, bindCode, traceIdB and open. toString prints every field.
 */
package com.galdarix.uhome.usdk.bind;

import com.galdarix.library.json.annotation.JSONField;

/**
 * 绑定码设备的设备信息
 */
public class BindCodeInfo {

    /**
     * 随机数
     */
    @JSONField(name = "seed")
    private int seed;

    /**
     * 绑定码
     */
    @JSONField(name = "bindCode")
    private long bindCode;

    /**
     * Mapped from the JSON key traceIdB and, like the other fields, reachable only through its
     * getter and setter.
     */
    @JSONField(name = "traceIdB")
    private String traceIdB;

    /**
     * 是否开启
     */
    @JSONField(name = "open")
    private boolean open;

    /**
     * Held as a long, so a JSON value beyond the int range is kept intact.
     */
    public long getBindCode() {
        return bindCode;
    }

    public int getSeed() {
        return seed;
    }

    public String getTraceIdB() {
        return traceIdB;
    }

    public boolean isOpen() {
        return open;
    }

    public void setBindCode(long bindCode) {
        this.bindCode = bindCode;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setSeed(int seed) {
        this.seed = seed;
    }

    public void setTraceIdB(String traceIdB) {
        this.traceIdB = traceIdB;
    }

    @Override
    public String toString() {
        return "BindCodeInfo{" +
                "seed=" + seed +
                ", bindCode=" + bindCode +
                ", traceIdB='" + traceIdB + '\'' +
                ", open=" + open +
                '}';
    }
}
