/*
 * Mutable holder of the log module's start-up settings, filled through its setters and read back
 * through the getters. No setter checks its value, so any field left unset keeps the Java default:
 * false for both flags, 0 for the rate and null for the platform and upload delegate.
 */
package com.galdarix.uhome.uplus.kit.upluskit.uplog;

import com.galdarix.uhome.uplog.core.define.UpLogPlatDef;
import com.galdarix.uhome.uplog.core.delegate.UploadFileDelegate;

/**
 * 日志模块的初始化参数。
 */
public class UPlusKitUpLogParam {

    private boolean enableOptimize;
    private boolean enableWrite;
    /**
     * Stored as given; zero or a negative number is accepted unchanged, and its meaning is left to
     * whoever reads the getter.
     */
    private long maxLogsPerSecond;
    private UpLogPlatDef platDef;
    private UploadFileDelegate uploadDelegate;

    public boolean isEnableOptimize() {
        return enableOptimize;
    }

    public void setEnableOptimize(boolean enableOptimize) {
        this.enableOptimize = enableOptimize;
    }

    public boolean isEnableWrite() {
        return enableWrite;
    }

    public void setEnableWrite(boolean enableWrite) {
        this.enableWrite = enableWrite;
    }

    public long getMaxLogsPerSecond() {
        return maxLogsPerSecond;
    }

    public void setMaxLogsPerSecond(long maxLogsPerSecond) {
        this.maxLogsPerSecond = maxLogsPerSecond;
    }

    public UpLogPlatDef getPlatDef() {
        return platDef;
    }

    public void setPlatDef(UpLogPlatDef platDef) {
        this.platDef = platDef;
    }

    public UploadFileDelegate getUploadDelegate() {
        return uploadDelegate;
    }

    public void setUploadDelegate(UploadFileDelegate uploadDelegate) {
        this.uploadDelegate = uploadDelegate;
    }
}
