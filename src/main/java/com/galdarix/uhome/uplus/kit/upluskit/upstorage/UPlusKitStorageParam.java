package com.galdarix.uhome.uplus.kit.upluskit.upstorage;

/**
 * 存储模块的初始化参数（无可配置项）。
 */
public class UPlusKitStorageParam {
}
