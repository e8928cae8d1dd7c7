/*
 * Environments handed to every module initialiser through its init call.
 */
package com.galdarix.uhome.uplus.kit.upluskit;

/**
 * 应用运行的服务环境：生产（SC）、联调（LT）、验收（YS）、验证（YZ）。
 */
public enum UPlusKitEnvironment {
    SC, LT, YS, YZ, UNKNOWN
}
