/*
 * Lists the WIFI, BLE and BLE mesh control channels, each with its own single-bit mask (1, 2, 4),
 * so several masks can be OR-ed into one int, plus a display name.
 */
package com.galdarix.uhome.usdk.api;

/**
 * 控制链路类型
 */
public enum ControlChannelType {

    /** wifi */
    WIFI(0x01, "WIFI"),
    /** BLE */
    BLE(0x02, "BLE"),
    /** BLE MESH */
    BLE_MESH(0x04, "MESH");

    public final int mask;
    /**
     * For BLE_MESH this is MESH, which differs from the constant's name().
     */
    public final String name;

    private ControlChannelType(int mask, String name) {
        this.mask = mask;
        this.name = name;
    }

    /**
     * 获取枚举的掩码
     */
    public int getMask() {
        return mask;
    }

    /**
     * 获取枚举的名称
     */
    public String getName() {
        return name;
    }
}
