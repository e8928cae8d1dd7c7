/*
 * Mutable bean describing a router target. Each field is null or 0 until its setter is called, and
 * no setter validates or range-checks its value.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.delegate;

/**
 * 设备要切换到的路由器：SSID、BSSID、密码与超时秒数。
 */
public class UpRouterInfo {

    private String ssId;
    private String bssId;
    private String password;
    /**
     * Stays 0 if setTimeoutInterval is never called. Negative values are accepted unchanged.
     */
    private int timeoutInterval;

    public String getSsId() {
        return ssId;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }

    public String getBssId() {
        return bssId;
    }

    public void setBssId(String bssId) {
        this.bssId = bssId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getTimeoutInterval() {
        return timeoutInterval;
    }

    public void setTimeoutInterval(int timeoutInterval) {
        this.timeoutInterval = timeoutInterval;
    }
}
