package com.galdarix.uhome.uplus.kit.upluskit.common;

/**
 * 公共初始化的参数（无可配置项）。
 */
public class UPlusKitCommonInitParam {
}
