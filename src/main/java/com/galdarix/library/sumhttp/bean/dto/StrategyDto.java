/*
 * Holds the strategy values parsed from JSON: a netConfig string, an int timeout and a showDialogs
 * flag. Strategy pairs a mode with a timeout in the same way, but nothing here converts one into
 * the other.
 */
package com.galdarix.library.sumhttp.bean.dto;

import com.galdarix.library.json.annotation.JSONField;

/**
 * The configuration strategy: mode ("softap"/"ble"), timeout in seconds and whether to show dialogs.
 */
public class StrategyDto {

    /**
     * Kept as a raw string; no check limits it to the two modes named above.
     */
    @JSONField(name = "netConfig")
    private String netConfig;
    @JSONField(name = "timeout")
    private int timeout;
    @JSONField(name = "showDialogs")
    private boolean showDialogs;

    public String getNetConfig() {
        return netConfig;
    }

    public void setNetConfig(String netConfig) {
        this.netConfig = netConfig;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * The boolean getter is named getShowDialogs, not isShowDialogs.
     */
    public boolean getShowDialogs() {
        return showDialogs;
    }

    public void setShowDialogs(boolean showDialogs) {
        this.showDialogs = showDialogs;
    }

    @Override
    public String toString() {
        return "StrategyDto{netConfig=" + netConfig + ", timeout=" + timeout + ", showDialogs=" + showDialogs + '}';
    }
}
