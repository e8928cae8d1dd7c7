/*
 * Tracks one timing round over a set of pending device ids: beginPrepare resets the start time and
 * prepare count and rebuilds the set, while setCurrentFamilyId only rebuilds it, so switching
 * family keeps the round's clock and count. All state changes are synchronized on the instance.
 */
package com.galdarix.uhome.updevice;

import com.galdarix.uhome.updevice.common.UpDeviceGIOManager;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 设备准备耗时统计：一次设备列表更新开始计时，记录当前家庭的设备各自准备完成的时间；当前家庭的
 * 设备都准备好时，把总耗时与准备次数写入日志。
 */
class UpDeviceGIOImpl implements UpDeviceGIOManager.DeviceGIO {

    private final Set<String> pendingFamilyDevices = new HashSet<>();
    private List<UpDeviceInfo> deviceInfoList;
    private String currentFamilyId;
    private long beginTime;
    private int prepareTimes;

    synchronized void beginPrepare(List<UpDeviceInfo> deviceInfoList) {
        this.deviceInfoList = deviceInfoList;
        this.beginTime = System.currentTimeMillis();
        this.prepareTimes = 0;
        collectFamilyDevices();
    }

    synchronized void setCurrentFamilyId(String currentFamilyId) {
        this.currentFamilyId = currentFamilyId;
        collectFamilyDevices();
    }

    private void collectFamilyDevices() {
        pendingFamilyDevices.clear();
        // Until both a list and a family id are set, the pending set stays empty and nothing is
        // logged.
        if (deviceInfoList == null || currentFamilyId == null) {
            return;
        }
        for (UpDeviceInfo info : deviceInfoList) {
            if (info != null && currentFamilyId.equals(info.getFamilyId())) {
                pendingFamilyDevices.add(info.deviceId());
            }
        }
    }

    @Override
    public synchronized void countPrepareTimes() {
        prepareTimes++;
    }

    @Override
    public void devicePrepareBegin() {
    }

    @Override
    public synchronized void devicePrepareEnd(String deviceId) {
        // Logs only when this call removed the last pending id. Example: pending {A,B}; end(A)
        // leaves {B}, no log; end(B) empties it, log; a repeat end(B) or an id from another family
        // returns early.
        if (!pendingFamilyDevices.remove(deviceId) || !pendingFamilyDevices.isEmpty()) {
            return;
        }
        UpDeviceLog.logger().info("当前家庭设备全部准备完成, familyId={}, 耗时={}ms, 准备次数={}",
                currentFamilyId, System.currentTimeMillis() - beginTime, prepareTimes);
    }
}
