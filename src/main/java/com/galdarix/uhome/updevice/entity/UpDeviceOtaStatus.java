/*
 * Stages of a module upgrade, from sending the package to success.
 */
package com.galdarix.uhome.updevice.entity;

/**
 * 模块升级的阶段：发送升级包、模块重启、升级成功。
 */
public enum UpDeviceOtaStatus {
    usdaSendUpgradePackage,
    usdaModuleRestart,
    usdaSuccess
}
