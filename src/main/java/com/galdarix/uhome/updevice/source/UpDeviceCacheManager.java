/*
 * Keeps a per-device JSON snapshot of attribute values in UpStorage for a chosen set of device ids
 * within one family. An observer registered on UpDeviceCenter for that family queues changed
 * devices into a concurrent set. A single background thread writes that set to storage once a
 * second, so a burst of changes to one device collapses into one write. setCacheDevices must pick
 * the family and ids before anything is queued, and setEnable(true) gates queuing, flushing and
 * reading. Entries are stored under device_cache/<deviceId>.
 */
package com.galdarix.uhome.updevice.source;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galdarix.uhome.updevice.UpDeviceApiLog;
import com.galdarix.uhome.updevice.UpDeviceCenter;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;
import com.galdarix.uhome.updevice.utils.DeviceTypeClassify;
import com.galdarix.uhome.uplus.storage.UpStorage;
import com.galdarix.uhome.uplus.storage.node.UpStringNode;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * @类描述 用于管理设备缓存；
 *          在设备状态变化时对需缓存的设备添加变更列表；
 *          周期（1S）执行PARENT_NODE下指定deviceId设备属性信息存储缓存；
 */
public class UpDeviceCacheManager {

    /**
     * Parent storage node with one child per device, keyed by its id. Deleting this node drops
     * every cached device at once.
     */
    private static final String PARENT_NODE = "device_cache";

    private final UpStorage storage;
    private final Gson gson;
    private final UpDeviceCenter upDeviceCenter;

    private String familyId;
    /**
     * Starts false, so nothing is queued, flushed or read until setEnable(true) is called.
     */
    private boolean isEnable;
    private final Set<UpDevice> changeDeviceSet = Collections.newSetFromMap(new ConcurrentHashMap<>()); // 变更设备列表
    private Set<String> cacheDeviceIds = new HashSet<>(); // 需要缓存的设备范围
    private final UpDeviceCenter.UpDeviceChangeObserver observer = new UpDeviceCenter.UpDeviceChangeObserver() {
        @Override
        public void handleDevicePropertyChanged(List<UpDevice> devices) {
            if(!isEnable) return;
            for (UpDevice device : devices) {
                // Only ids picked in setCacheDevices are queued. Adding a device already in the
                // set changes nothing, so several changes within one second give one write.
                if(cacheDeviceIds.contains(device.deviceId())) {
                    changeDeviceSet.add(device);
                }
            }
        }
    };

    public UpDeviceCacheManager(UpStorage storage, UpDeviceCenter upDeviceCenter) {
        this.storage = storage;
        this.gson = new GsonBuilder()
                .registerTypeAdapter(DeviceCacheModel.class, new DeviceCacheModel.DeviceModelCacheAdapter())
                .setPrettyPrinting() // 该配置用于美化JSON输出格式，默认是没有换行和缩进的紧凑格式(调试需注意)
                .create();
        // Runs the flush on its own thread, first after 1 s and then 1 s after each run ends, so
        // runs never overlap.
        Executors.newScheduledThreadPool(1).scheduleWithFixedDelay(this::updateDeviceLocalCache, 1L, 1L, TimeUnit.SECONDS);
        this.upDeviceCenter = upDeviceCenter;
    }

    public void setCacheDevices(String familyId, List<String> deviceIds) {
        if(familyId == null || familyId.isEmpty()) {
            return;
        }
        // 变更注册DeviceChangeObserver
        upDeviceCenter.unsubscribeDeviceChangeWithFamilyId(this.familyId, observer);
        // Switching from family A to family B discards pending changes and every stored snapshot.
        // Calling again with A keeps the snapshots and only replaces the id set.
        if(this.familyId != null && !this.familyId.isEmpty() && !familyId.equals(this.familyId)) {
            changeDeviceSet.clear();
            deleteAllDeviceCache();
        }
        this.familyId = familyId;
        // With null ids the family is recorded, but the observer stays unsubscribed and the old id
        // set is kept, so nothing is queued until a later call passes a list.
        if(deviceIds == null) {
            return;
        }
        cacheDeviceIds = new HashSet<>(deviceIds);
        upDeviceCenter.subscribeDeviceChangeWithFamilyId(familyId, observer);
    }

    public void clear() {
        upDeviceCenter.unsubscribeDeviceChangeWithFamilyId(familyId, observer);
        cacheDeviceIds.clear();
        changeDeviceSet.clear();
        deleteAllDeviceCache();
    }

    public void setEnable(boolean enable) {
        this.isEnable = enable;
    }

    public DeviceCacheModel queryDeviceLocalCache(String deviceId) {
        if(!isEnable) return null;
        // A missing entry gives null from storage, and Gson returns null for a null string without
        // calling the adapter.
        String json = storage.getStringValue(PARENT_NODE + "/" + deviceId, null);
        return gson.fromJson(json, DeviceCacheModel.class);
    }

    /**
     * Not gated by isEnable. It lists the child node names under the parent, which are the device
     * ids written by the flush.
     */
    public Set<String> queryDeviceIdsFromLocal() {
        List<UpStringNode> nodes = storage.getStringSubNodes(PARENT_NODE);
        Set<String> localDeviceIds = new HashSet<>();
        if(nodes == null) return localDeviceIds;
        for(UpStringNode node : nodes) {
            localDeviceIds.add(node.getName());
        }
        return localDeviceIds;
    }

    /**
     * synchronized keeps flushes serial. Devices skipped below (no info, a washing-machine type
     * id, an empty id or no attributes) are still removed by the clear at the end, so they are
     * written only after a later change queues them again.
     */
    private synchronized void updateDeviceLocalCache() {
        if(!isEnable || changeDeviceSet.isEmpty()) return;
        for (UpDevice device : changeDeviceSet) {
            if(device == null) continue;

            UpDeviceInfo deviceInfo = device.getInfo();
            if(deviceInfo == null || DeviceTypeClassify.isWashMachineByTypeId(deviceInfo.typeId())) continue;

            String deviceId = device.deviceId();
            if(deviceId == null || deviceId.isEmpty()) continue;

            List<UpDeviceAttribute> attributeList = device.getAttributeList();
            if(attributeList == null || attributeList.isEmpty()) continue;

            DeviceCacheModel deviceCacheModel = new DeviceCacheModel(deviceId, attributeList, device.getDeviceOfflineDays());
            UpDeviceApiLog.logger().info("[LoadDeviceCache] updateDeviceCache deviceId={}.", deviceId);
            storage.putStringValue(PARENT_NODE + "/" + deviceId, gson.toJson(deviceCacheModel));
        }
        changeDeviceSet.clear();
    }

    private void deleteAllDeviceCache() {
        UpDeviceApiLog.logger().info("[LoadDeviceCache] deleteAllDeviceCache.");
        storage.deleteNode(PARENT_NODE);
    }
}
