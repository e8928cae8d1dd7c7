/*
 * Reconciles a batch of cloud devices, tagged with a protocol string, against the locally cached
 * device list. A null list is treated as empty. Entries are converted to DeviceEntry and traced.
 * If the cache is empty, they are all added; otherwise they are merged, so cached-only devices are
 * removed, cloud-only devices are added and changed ones are refreshed. Each device goes through a
 * DeviceAddHandler that skips cache writes, and the cache is then written once per list with
 * saveDevices or updateDevices.
 */
package com.galdarix.uhome.control.cloud.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.json.JSONArray;
import app.cloud.DeviceListCacheManager;
import com.galdarix.uhome.control.cloud.cache.entity.DeviceEntry;
import com.galdarix.uhome.control.cloud.json.notify.DeviceCloudAddNotify;
import com.galdarix.uhome.control.cloud.json.notify.DevicesCloudAddNotify;
import com.galdarix.uhome.control.cloud.service.DeviceAttrCacheService;
import com.galdarix.uhome.trace.api.DITraceFactory;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 云端下添加多个设备处理类（HTTP|MQTT）
 */

public class DevicesAddBatchHandler extends NotifyHandler {

    /**
     * Runs the per-device add logic without per-device cache writes.
     */
    public final DeviceAddHandler addHandler = new DeviceAddHandler(true);

    @Override
    public void handleReceive(BasicNotify notify) {
        final DevicesCloudAddNotify devicesCloudAddNotify = (DevicesCloudAddNotify) notify;

        List<DeviceCloudAddNotify> cloudDevices = devicesCloudAddNotify.getDevs();
        if (cloudDevices == null) {
            cloudDevices = new ArrayList<>();
        }

        final String protocol = devicesCloudAddNotify.getProt();

        uSDKLogger.d("BatchDevices: protocol<%s> cloud add size = %d", protocol, cloudDevices.size());
        uSDKLogger.must("BatchDevices: protocol<%s> cloud add size = %d", protocol, cloudDevices.size());

        cacheAndDispatchCloudDevices(cloudDevices, protocol);
    }

    public final void cacheAndDispatchCloudDevices(List<DeviceCloudAddNotify> cloudDevices, String protocol) {
        List<DeviceEntry> newList = ListUtil.transform(cloudDevices, DeviceEntry::of);
        List<DeviceEntry> cacheList = DeviceListCacheManager.getCachedDevices();

        // http 协议下先通知设备列表加载
        if ("http".equals(protocol)) {
            List<String> devIds = new ArrayList<>();
            // An empty http batch sends no loaded event.
            if (!newList.isEmpty()) {
                for (DeviceEntry entry : newList) {
                    devIds.add(entry.getDevId());
                }
                CloudEventDispatcher.getInstance().notifyDevicesLoaded(devIds);
            }
        }

        traceDeviceList(newList, protocol);

        // Fast path for when nothing is cached yet. An empty cloud list with a non-empty cache
        // takes the merge branch, where every cached device is deleted. When both lists are empty,
        // the merge ends with nothing to add.
        if (cacheList.isEmpty() && newList.size() > 0) {
            addDevices(newList, protocol);
        } else {
            List<String> devIds = new ArrayList<>(newList.size());
            for (DeviceEntry entry : newList) {
                devIds.add(entry.getDevId());
            }

            // Devices are registered with the attribute cache only on the merge path, not on the
            // fast path above.
            DeviceAttrCacheService.getInstance().addDevices(devIds);
            mergeDeviceLists(newList, cacheList, protocol);
        }
    }

    public final void mergeDeviceLists(List<DeviceEntry> newList, List<DeviceEntry> cacheList, String protocol) {
        // Sorted so that List.equals can compare it element by element with the cached list, which
        // keeps its own order.
        if (newList.size() > 1) {
            Collections.sort(newList);
        }

        if (cacheList.equals(newList)) {
            uSDKLogger.d("BatchDevices: cache and cloud dev list equals!");
            // Even when the lists are equal, each pair at the same index is compared with
            // sameAsDeviceEntry, and only differing cloud entries are refreshed.
            updateChangedDevices(newList, cacheList, protocol); // 需要更新的脏数据
        } else {
            // Example: with cache {A,B} and cloud {B,C}, retain is {B}, so A is deleted, C is
            // added, and B is refreshed only if its cloud entry differs.
            List<DeviceEntry> retainList = new ArrayList<>(cacheList); // 交集
            retainList.retainAll(newList);

            // 差集
            List<DeviceEntry> localDiffList = new ArrayList<>(cacheList);
            localDiffList.removeAll(retainList);

            deleteDiffDevices(localDiffList);

            // 差集
            List<DeviceEntry> cloudDiffList = new ArrayList<>(newList);
            cloudDiffList.removeAll(retainList);

            addDevices(cloudDiffList, protocol);
            updateRetainedDevices(retainList, newList, protocol); // 需要更新的脏数据
        }
    }

    /**
     * For each retained entry, finds its cloud counterpart with indexOf and queues the cloud
     * version when sameAsDeviceEntry reports a difference.
     */
    public final void updateRetainedDevices(List<DeviceEntry> retainList, List<DeviceEntry> cloudList, String protocol) {
        if (cloudList.isEmpty()) {
            uSDKLogger.w("BatchDevices: origin diff cloud list is empty!");
            return;
        }

        List<DeviceEntry> updateList = new ArrayList<>();
        for (int i = 0, size = retainList.size(); i < size; i++) {
            DeviceEntry retained = retainList.get(i);
            int index = cloudList.indexOf(retained);
            if (index != -1) {
                DeviceEntry cloudEntry = cloudList.get(index);
                if (!retained.sameAsDeviceEntry(cloudEntry)) {
                    updateList.add(cloudEntry);
                }
            }
        }

        uSDKLogger.d("BatchDevices: 920_10201732 protocol %s retain devices updateList = %s", protocol, updateList);
        addDevicesWithMode(updateList, protocol, true);
    }

    public final void deleteDiffDevices(List<DeviceEntry> localDiffList) {
        if (localDiffList.isEmpty()) {
            uSDKLogger.w("BatchDevices: delete diff list is empty!");
            return;
        }

        // Each removed id is first announced with notifyDeviceValueChanged(devId, 0, 11), then all
        // the ids are removed from the cache in one call.
        DeviceListCacheManager.removeDevices(ListUtil.transform(localDiffList, entry -> {
            String devId = entry.getDevId();
            CloudEventDispatcher.getInstance().notifyDeviceValueChanged(devId, 0, 11);

            return devId;
        }));
    }

    /**
     * Pairs entries by position, so both lists must be equal and in the same order, which
     * mergeDeviceLists has already checked.
     */
    public final void updateChangedDevices(List<DeviceEntry> newList, List<DeviceEntry> cacheList, String protocol) {
        int length = newList.size();

        // 临时缓存需要更新的脏数据
        List<DeviceEntry> updateList = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            DeviceEntry newEntry = newList.get(i);
            DeviceEntry cachedEntry = cacheList.get(i);
            if (!newEntry.sameAsDeviceEntry(cachedEntry)) {
                updateList.add(newEntry); // 需要更新的脏数据
            }
        }

        uSDKLogger.d("BatchDevices: protocol<%s> merge same updateList = %s", protocol, updateList);
        addDevicesWithMode(updateList, protocol, true);
    }

    public final void traceDeviceList(List<DeviceEntry> list, String protocol) {
        if (list.isEmpty()) return;

        JSONArray jsonArray = DeviceListCacheManager.toJsonArray(list);
        DITraceFactory.getSingleInstance().diCloudDeviceList(jsonArray, protocol);
    }

    public final void addDevices(List<DeviceEntry> newList, String protocol) {
        addDevicesWithMode(newList, protocol, false);
    }

    public final void addDevicesWithMode(List<DeviceEntry> list, String protocol, boolean refresh) {
        if (list.isEmpty()) {
            uSDKLogger.w("BatchDevices: add list is empty!");
            return;
        }

        for (DeviceEntry e : list) {
            // The flag passed to create is true only for the "mqtt" and "http" protocols.
            DeviceCloudAddNotify notify = DeviceCloudAddNotify.create(e,
                    StringUtil.equals("mqtt", protocol) ||
                    StringUtil.equals("http", protocol));
            addHandler.handle(notify);
        }

        // Changed entries are written with updateDevices and new ones with saveDevices; an empty
        // list has already returned, so neither is called for it.
        if (refresh) {
            DeviceListCacheManager.updateDevices(list);
        } else {
            DeviceListCacheManager.saveDevices(list);
        }
    }
}
