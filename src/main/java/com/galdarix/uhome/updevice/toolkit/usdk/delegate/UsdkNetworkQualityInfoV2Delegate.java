/*
 * Read-only network report for one device. It combines online state, identity and network details
 * with several integer signal and quality figures and a long timestamp for the last status change.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.delegate;

/**
 * 设备的网络质量。
 */
public interface UsdkNetworkQualityInfoV2Delegate {

    boolean isOnLine();

    String getMachineId();

    String getNetType();

    String getSsid();

    String getLanIP();

    String getModuleVersion();

    int getRssi();

    int getPrssi();

    int getSignalLevel();

    int getIlostRatio();

    int getIts();

    long getStatusLastChangeTime();
}
