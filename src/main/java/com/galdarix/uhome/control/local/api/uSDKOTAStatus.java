package com.galdarix.uhome.control.local.api;

/**
 * Stage of a module OTA, reported with its progress in uSDKOTAStatusInfo.
 */
public enum uSDKOTAStatus {
    /**
     * 发送升级包
     */
    sendUpgradePackage,
    /**
     * 模组重启
     */
    moduleRestart
}
