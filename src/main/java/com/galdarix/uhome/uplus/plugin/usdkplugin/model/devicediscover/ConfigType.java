/*
 * Holds single-bit int flags for binding or network-configuration modes, from 0x01 up to 0x100, so
 * several modes can be packed into one int with bitwise OR and tested with AND.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.model.devicediscover;

public class ConfigType
{
    /**
     * 蓝牙SDK
     */
    public static final int BLE = 0x01;

    /**
     * 纯蓝牙配网模式
     */
    public static final int PURE_BLE = 0x02;

    /**
     * 局域网发现配网模式
     */
    public static final int HI_ROUTER = 0x04;

    /**
     * Bit 0x08 sits between HI_ROUTER and NEW_DIRECT_LINK in the sequence of flags.
     */
    public static final int SOFT_AP = 0x08;

    /**
     * 新直连模式
     */
    public static final int NEW_DIRECT_LINK = 0x10;

    /**
     * 蓝牙Mesh配网模式
     */
    public static final int BLE_MESH = 0x20;

    /**
     * 蓝牙广播配网模式
     */
    public static final int BLE_ADV = 0x40;

    /**
     * 一键配网模式
     */
    public static final int SMART_LINK = 0x80;

    /**
     * 不使用wifi设置的配网方式
     */
    public static final int BIND_WITHOUT_WIFI = 0x100;
}
