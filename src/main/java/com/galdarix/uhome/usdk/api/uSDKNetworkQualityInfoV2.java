/*
 * Pairs a device connection status with an optional NetworkQualityInfoV2 and reads the quality
 * fields from it. Every getter except getDeviceConnectStatus checks the info first and falls back
 * to 0, null or false when none was given, so callers never check it themselves. toString gathers
 * all values through those getters into one line.
 */
package com.galdarix.uhome.usdk.api;

import app.alarm.NetworkQualityInfoV2;

public class uSDKNetworkQualityInfoV2 {

    private NetworkQualityInfoV2 mNetworkQualityInfoV2;
    /**
     * Stored as given and never checked; toString reads its description through getDesc.
     */
    private uSDKDeviceConnectStatus mConnectStatus;

    public uSDKNetworkQualityInfoV2(uSDKDeviceConnectStatus connectStatus, NetworkQualityInfoV2 info) {
        mConnectStatus = connectStatus;
        this.mNetworkQualityInfoV2 = info;
    }

    public uSDKDeviceConnectStatus getDeviceConnectStatus() {
        return mConnectStatus;
    }

    /**
     * Some getters read differently named fields: getIlostRatio reads getLostRatio, getPrssi reads
     * getPeerRssi and getLanIP reads getLanIp.
     */
    public int getIlostRatio() {
        if (mNetworkQualityInfoV2 == null) {
            return 0;
        }
        return mNetworkQualityInfoV2.getLostRatio();
    }

    public int getIts() {
        if (mNetworkQualityInfoV2 == null) {
            return 0;
        }
        return mNetworkQualityInfoV2.getIts();
    }

    /**
     * 设备局域网ip
     */
    public String getLanIP() {
        if (mNetworkQualityInfoV2 == null) {
            return null;
        }
        return mNetworkQualityInfoV2.getLanIp();
    }

    public String getMachineId() {
        if (mNetworkQualityInfoV2 == null) {
            return null;
        }
        return mNetworkQualityInfoV2.getMachineId();
    }

    public String getModuleVersion() {
        if (mNetworkQualityInfoV2 == null) {
            return null;
        }
        return mNetworkQualityInfoV2.getModuleVersion();
    }

    /**
     * 设备的局域网络类型
     */
    public String getNetType() {
        if (mNetworkQualityInfoV2 == null) {
            return null;
        }
        return mNetworkQualityInfoV2.getNetType();
    }

    public int getPrssi() {
        if (mNetworkQualityInfoV2 == null) {
            return 0;
        }
        return mNetworkQualityInfoV2.getPeerRssi();
    }

    public int getRssi() {
        if (mNetworkQualityInfoV2 == null) {
            return 0;
        }
        return mNetworkQualityInfoV2.getRssi();
    }

    /**
     * 网络信号强度
     */
    public int getSignalLevel() {
        if (mNetworkQualityInfoV2 == null) {
            return 0;
        }
        return mNetworkQualityInfoV2.getSignalLevel();
    }

    /**
     * 当前连接网络的ssid
     */
    public String getSsid() {
        if (mNetworkQualityInfoV2 == null) {
            return null;
        }
        return mNetworkQualityInfoV2.getSsid();
    }

    /**
     * 设备Online/Offline状态刷新时间戳
     */
    public long getStatusLastChangeTime() {
        // With no info this is 0, which looks the same as a reported timestamp of 0.
        if (mNetworkQualityInfoV2 == null) {
            return 0;
        }
        return mNetworkQualityInfoV2.getStatusLastChangeTime();
    }

    /**
     * 是否在线
     */
    public boolean isOnLine() {
        // With no info the device reads as offline, so a missing report and an offline device give
        // the same answer.
        if (mNetworkQualityInfoV2 == null) {
            return false;
        }
        return mNetworkQualityInfoV2.isOnline();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Goes through the getters rather than the field, so a null info prints 0, null and false
        // instead of failing; the label reads NetworkQualityInfoV2Dto, not the class name.
        sb.append("NetworkQualityInfoV2Dto{").append("connectStatus=").append(getDeviceConnectStatus().getDesc())
                .append(", machineId=").append(getMachineId())
                .append(", onLine=").append(isOnLine())
                .append(", statusLastChangeTime=").append(getStatusLastChangeTime())
                .append(", netType=").append(getNetType())
                .append(", ssid=").append(getSsid())
                .append(", rssi=").append(getRssi())
                .append(", prssi=").append(getPrssi())
                .append(", signalLevel=").append(getSignalLevel())
                .append(", ilostRatio=").append(getIlostRatio())
                .append(", its=").append(getIts())
                .append(", lanIP=").append(getLanIP())
                .append(", moduleVersion=").append(getModuleVersion())
                .append("}");
        return sb.toString();
    }
}
