/*
 * Holds mesh configuration settings, with each public field bound to the JSON key of the same name
 * through @JSONField and also reachable through plain getters and setters.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.json.annotation.JSONField;

public class MeshConfigInfo {
    @JSONField(name = "proxyAddr")
    public String proxyAddr;
    @JSONField(name = "batchCount")
    public int batchCount;
    /**
     * batchDelay is a boxed Long, so it stays null until set, while the int fields start at 0.
     */
    @JSONField(name = "batchDelay")
    public Long batchDelay;
    @JSONField(name = "ttl")
    public int ttl;

    public void setProxyAddr(String proxyAddr) {
        this.proxyAddr = proxyAddr;
    }

    public Long getBatchDelay() {
        return batchDelay;
    }

    public String getProxyAddr() {
        return proxyAddr;
    }

    public int getTtl() {
        return ttl;
    }

    @Override
    public String toString() {
        // Values are printed unquoted, and a null proxyAddr or batchDelay prints as "null".
        return "MeshConfigInfo{" +
                "proxyAddr=" + proxyAddr +
                ", batchCount=" + batchCount +
                ", batchDelay=" + batchDelay +
                ", ttl=" + ttl +
                '}';
    }

    public int getBatchCount() {
        return batchCount;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public void setBatchCount(int batchCount) {
        this.batchCount = batchCount;
    }

    public void setBatchDelay(Long batchDelay) {
        this.batchDelay = batchDelay;
    }
}
