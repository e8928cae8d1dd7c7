/*
 * Base for devices whose choice among members depends on connection status. rankOf turns a
 * member's status into a comparable weight, where a higher value means a better connection.
 * Subclasses supply refresh, the current status, the best member's id and resource release.
 */
package app.alarm;

import com.galdarix.uhome.control.base.api.DeviceStatus;

/**
 * Ranked of device. 按照设备权值的评定标定.
 */
public abstract class RankedDevice {

    public static final int RANK_NULL = 1;
    public static final int RANK_UNCONNECT = 2;
    public static final int RANK_OFFLINE = 3;
    public static final int RANK_CONNECTING = 4;
    public static final int RANK_CONNECTED = 5;
    public static final int RANK_READY = 6;


    /**
     * Get Ranked of control device.
     * STATUS_NULL:1，STATUS_UNCONNECT:2;STATUS_OFFLINE:3;STATUS_CONNECTING:4
     * STATUS_CONNECTED:5;STATUS_READY:6.
     *
     * @return Ranked of device.
     */
    public int rankOf(AbsControlDevice device) {
        // A missing device ranks 0, below RANK_NULL, so any known device beats it when ranks are
        // compared.
        if (device == null) {
            return 0;
        }
        DeviceStatus status = device.getStatus();
        if (status == null) {
            return RANK_NULL;
        }
        switch (status) {
            case STATUS_UNCONNECT:
                return RANK_UNCONNECT;
            case STATUS_OFFLINE:
                return RANK_OFFLINE;
            case STATUS_CONNECTING:
                return RANK_CONNECTING;
            case STATUS_CONNECTED:
                return RANK_CONNECTED;
            case STATUS_READY:
                return RANK_READY;
        }
        // A status outside the five listed cases also ranks 0.
        return 0;
    }

    public abstract void refresh();

    public abstract DeviceStatus getStatus();

    /**
     * 获取在线权重最高的设备Id。
     *
     * @return 子设备id。
     */
    public abstract String getTopDeviceId();

    /**
     * 释放拥有的设备资源
     */
    public abstract void unregister();
}
