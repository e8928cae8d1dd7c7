/*
 * Wraps a NetworkQualityInfo and reads its signal strength, packet loss rates and round-trip times
 * as ints. The constructor logs a null argument and replaces it with a new NetworkQualityInfo, so
 * the getters and toString call into info without null checks.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.logger.uSDKLogger;

import app.alarm.NetworkQualityInfo;

/**
 * 设备的网络信号情况的对象。
 *
 */
public class uSDKNetworkQualityInfo {

    /**
     * 创建设备网络信号情况对象。
     *
     * @param info
     */
    public uSDKNetworkQualityInfo(NetworkQualityInfo info) {
        this.info = info;
        if (info == null) {
            uSDKLogger.i("create uSDKNetworkQualityInfo with null NetworkQualityInfo");
            this.info = new NetworkQualityInfo();
        }
    }

    /**
     * Set only in the constructor and never null afterwards, since there is no setter.
     */
    private NetworkQualityInfo info;

    /**
     * 返回信号强度。
     *
     * @return 信号强度值
     */
    public int getStrength() {
        return info.getStrength();
    }

    /**
     * 返回本端的丢包率。
     *
     * @return 本端的丢包率
     */
    public int getLocalPacketLossRate() {
        return info.getLocalPacketLossRate();
    }

    /**
     * 返回本端到设备的来回时延。
     *
     * @return 本端到设备的来回时延
     */
    public int getLocalRoundTripTime() {
        return info.getLocalRoundTripTime();
    }

    /**
     * 返回设备到本端的丢包率。
     *
     * @return 设备到本端的丢包率
     */
    public int getRemotePacketLossRate() {
        return info.getRemotePacketLossRate();
    }

    /**
     * 返回设备到本端的来回时延。
     *
     * @return 设备到本端的来回时延。
     */
    public int getRemoteRoundTripTime() {
        return info.getRemoteRoundTripTime();
    }

    @Override
    public String toString() {
        return info.toString();
    }
}
