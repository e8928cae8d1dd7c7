/*
 * Defines bit flags for the ways a device can be reached, plus a few whole channel values, and
 * static helpers that test an int channel against them. Some helpers test single bits through
 * contains. isZigbee, isPlcSlave, isBleDoorLock and isBleFatScale instead require the whole
 * channel to equal one constant.
 */
package com.galdarix.uhome.usdk.base.api;

public final class DeviceChannel {
    /**
     * 一级蓝牙 广播
     **/
    public final static int D_BLE_ADV = 0x08;
    /**
     * 一级蓝牙  ble Conn
     **/
    public final static int D_BLE_CONN = 0x02;
    /**
     * 蓝牙mesh
     **/
    public static final int D_BLE_MESH = 0x04;
    /**
     * 一级wifi
     **/
    public static final int D_WIFI = 0x01;
    /**
     * 一级 ZigBee
     **/
    public static final int D_ZIG_BEE = 0x10;
    /**
     * 二级 PLC slave
     **/
    public static final long D_PLC_SLAVE = 0x20;

    /**
     * 无wifi的蓝牙mesh
     **/
    public static final int BLE_MESH_NO_WIFI = -2;

    /**
     * 无wifi的蓝牙门锁，channel为10
     **/
    public static final int BLE_DOOR_LOCK = 10;

    /**
     * 老的脂肪称类型，BLE广播 -- channel为8
     **/
    public static final int BLE_ADV_FAT_SCALE = 8;

    /**
     * 是否具备蓝牙广播的能力
     */
    public static boolean isHasAdvAbility(int channel) {
        if ((channel & D_BLE_ADV) != 0) {
            return true;
        }
        return false;
    }

    /**
     * 是否具备蓝牙连接的能力
     */
    public static boolean isHasBleAbility(int channel) {

        // Either bit is enough: 0x02 alone, 0x04 alone, or both give true.
        if (contains(channel, D_BLE_CONN) || contains(channel, D_BLE_MESH)) {
            return true;
        }
        return false;
    }

    /**
     * 是否蓝牙mesh
     */
    public static boolean isBleMesh(int channel) {
        return (channel & D_BLE_MESH) != 0;
    }

    public static boolean isBleMeshNoWifi(int channel) {
        return contains(channel, D_BLE_MESH) && !contains(channel, D_WIFI);
    }

    public static boolean isBleDoorLock(int channel) {
        return BLE_DOOR_LOCK == channel;
    }

    public static boolean isBleFatScale(int channel) {
        return BLE_ADV_FAT_SCALE == channel;
    }

    /**
     * 是否 zig bee
     */
    public static boolean isZigbee(int channel) {
        // Exact equality, so 0x11 (ZigBee plus Wi-Fi) returns false even though the ZigBee bit is
        // set.
        return D_ZIG_BEE == channel;
    }

    /**
     * 是否 PLC slave
     */
    public static boolean isPlcSlave(int channel) {
        return D_PLC_SLAVE == channel;
    }

    /**
     * 不是wifi的channel
     */
    public static boolean isNotWifi(int channel) {
        // Both constants act as masks here: 8 tests the same bit as D_BLE_ADV, and 10 tests 0x08
        // or 0x02. For 0x02 the second test passes with no Wi-Fi bit, so the result is true. For
        // 0x03 the Wi-Fi bit is set, so the result is false.
        return contains(channel, BLE_ADV_FAT_SCALE)
                ||
                (contains(channel, BLE_DOOR_LOCK) && !contains(channel, D_WIFI));
    }

    public static boolean containBleAdv(int channel) {
        // 同时包含ADV 和CONN 时，不认为是老的脂肪称类型
        return contains(channel, D_BLE_ADV) && !contains(channel, D_BLE_CONN);
    }

    public static boolean contains(int src, int dst) {
        return (src & dst) != 0;
    }

    /**
     * An overload for the long PLC constant; src is widened to long before masking.
     */
    public static boolean contains(int src, long dst) {
        return (src & dst) != 0;
    }
}
