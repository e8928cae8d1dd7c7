/*
 * Snapshot of the device IP and the time it was recorded during a download; unlike the other
 * download records it has getters as well as setters.
 */
package com.galdarix.uhome.uplus.resource.delegate.download;

/**
 * 下载过程中某一时刻的网络信息。
 */
public class UpDownloadNetInfo {

    private String deviceIP;
    private long netStateTime;

    public String getDeviceIP() {
        return deviceIP;
    }

    public void setDeviceIP(String deviceIP) {
        this.deviceIP = deviceIP;
    }

    public long getNetStateTime() {
        return netStateTime;
    }

    public void setNetStateTime(long netStateTime) {
        this.netStateTime = netStateTime;
    }

    @Override
    public String toString() {
        return "UpDownloadNetInfo{deviceIP='" + deviceIP + "', netStateTime=" + netStateTime + '}';
    }
}
