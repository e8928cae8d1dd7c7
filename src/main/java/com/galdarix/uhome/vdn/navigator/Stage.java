package com.galdarix.uhome.vdn.navigator;

/**
 * 页面跳转的阶段：VDNS 为地址解析（逻辑补丁在此阶段执行），LAUNCH 为交给启动器打开。
 * 补丁改写地址后把页面移回 VDNS，新地址会重新经过各补丁。
 */
public enum Stage {
    VDNS,
    LAUNCH
}
