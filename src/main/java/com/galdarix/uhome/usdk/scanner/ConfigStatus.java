/*
 * Configuration states a scanned device can be in, each with a Chinese display label.
 */
package com.galdarix.uhome.usdk.scanner;

/**
 * 设备配置状态
 *
 */
public enum ConfigStatus {

    /**
     * 可配置
     */
    CONFIG_ABLE("可配置"),

    /**
     * 可触发配置
     */
    TRIGGER_CONFIG_ABLE("触发可配置"),

    /**
     * 已经配置
     */
    ALREADY_CONFIGURED("已经配置"),

    /**
     * Wi-Fi可更新
     */
    UP_ROUTER_ABLE("Wi-Fi可更新");


    public String name;

    ConfigStatus(String name) {
        this.name = name;
    }

    /**
     * Returns the label, not the constant's name().
     */
    public String getName() {
        return name;
    }
}
