/*
 * Lists device connection states, each with a readable label, and maps strings, booleans and
 * indexes onto them, falling back to STATUS_UNCONNECT.
 */
package com.galdarix.uhome.control.base.api;

public enum DeviceStatus {
    STATUS_UNCONNECT("未连接"), STATUS_OFFLINE("离线"), STATUS_CONNECTING("连接中"), STATUS_CONNECTED("连接成功"), STATUS_READY("就绪");

    private final String info;

    DeviceStatus(String info) {
        this.info = info;
    }

    /**
     * An unknown or null name makes valueOf throw, and the catch turns that into STATUS_UNCONNECT.
     */
    public static DeviceStatus getInstance(String name) {
        try {
            return DeviceStatus.valueOf(name);
        } catch (Exception e) {
            return DeviceStatus.STATUS_UNCONNECT;
        }
    }

    public String getValue() {
        return this.info;
    }

    /**
     * true gives STATUS_OFFLINE and false gives STATUS_UNCONNECT.
     */
    public static DeviceStatus getInstance(boolean isOffLine) {
        return isOffLine ? DeviceStatus.STATUS_OFFLINE : DeviceStatus.STATUS_UNCONNECT;
    }
    /**
     * The index follows declaration order: 0 is STATUS_UNCONNECT and 4 is STATUS_READY; 5 or -1 is
     * out of bounds and yields STATUS_UNCONNECT.
     */
    public static DeviceStatus getInstance(int index) {
        try {
            return DeviceStatus.values()[index];
        } catch (Exception e) {
            return DeviceStatus.STATUS_UNCONNECT;
        }
    }
}
