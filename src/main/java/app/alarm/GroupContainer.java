/*
 * Group view that exposes ranked devices, the member count, the member devices and a refresh
 * trigger.
 */
package app.alarm;

import java.util.List;

/**
 * 设备组
 */

public interface GroupContainer {
    List<RankedDevice> getDevices();

    /* @return 当前组的成员设备数目 */
    int getSize();

    void refresh();

    List<AbsControlDevice> getGroupDevices();
}
