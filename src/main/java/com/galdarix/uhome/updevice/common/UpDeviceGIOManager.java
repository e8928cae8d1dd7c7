/*
 * Forwards three prepare-timing calls to one process-wide DeviceGIO; until setDeviceGIO installs
 * one, each call does nothing.
 */
package com.galdarix.uhome.updevice.common;

/**
 * 设备准备耗时统计的入口：守护线程在这里报告每次准备的开始与结束，统计由设置的实现完成。
 */
public class UpDeviceGIOManager {

    /**
     * 统计的实现。
     */
    public interface DeviceGIO {

        void countPrepareTimes();

        void devicePrepareBegin();

        void devicePrepareEnd(String deviceId);
    }

    private static final UpDeviceGIOManager INSTANCE = new UpDeviceGIOManager();

    /**
     * Volatile so an implementation set on one thread is seen by the others; setting null turns
     * reporting off again.
     */
    private volatile DeviceGIO deviceGIO;

    public static UpDeviceGIOManager getInstance() {
        return INSTANCE;
    }

    public void setDeviceGIO(DeviceGIO deviceGIO) {
        this.deviceGIO = deviceGIO;
    }

    public void countPrepareTimes() {
        // Read once into a local so a concurrent setDeviceGIO(null) between the null check and the
        // call cannot cause a NullPointerException; the two other forwarders do the same.
        DeviceGIO gio = deviceGIO;
        if (gio != null) {
            gio.countPrepareTimes();
        }
    }

    public void devicePrepareBegin() {
        DeviceGIO gio = deviceGIO;
        if (gio != null) {
            gio.devicePrepareBegin();
        }
    }

    public void devicePrepareEnd(String deviceId) {
        DeviceGIO gio = deviceGIO;
        if (gio != null) {
            gio.devicePrepareEnd(deviceId);
        }
    }
}
