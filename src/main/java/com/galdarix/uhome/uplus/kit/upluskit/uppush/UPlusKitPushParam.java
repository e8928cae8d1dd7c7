package com.galdarix.uhome.uplus.kit.upluskit.uppush;

/**
 * 推送模块的初始化参数（无可配置项）。
 */
public class UPlusKitPushParam {
}
