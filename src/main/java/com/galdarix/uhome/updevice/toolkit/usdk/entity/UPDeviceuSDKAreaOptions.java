/*
 * Regions a uSDK instance can run in, including a custom option.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.entity;

/**
 * uSDK 实例的运行区域。
 */
public enum UPDeviceuSDKAreaOptions {
    CHINA,
    NORTH_AMERICA,
    EUROPE,
    SOUTHEAST_ASIA,
    CUSTOM
}
