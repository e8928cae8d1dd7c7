/*
 * Keeps a registry of device objects indexed three ways (by device ID, by temporary ID passed in
 * as ip, and by MAC) so one object can be found from whichever identifier a caller reports. The
 * four-argument createDevice looks a device up and either reuses it or builds a new one. It then
 * indexes the device under every non-blank key and fills its identity fields through
 * mergeDeviceInfo. Each new device gets hasDevice as its remove handler, which drops it from all
 * three maps. Listing merges the three maps into one de-duplicated list, and getDevices also drops
 * excluded devices and filters by deviceTypes.
 */
package com.galdarix.uhome.usdk.api;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;

import melranex.DeviceIdUtils;
import app.device.HrdpNativeService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The maps are concurrent, but only the synchronized methods make a lookup followed by writes
 * happen as one step.
 */
public class DeviceKeyManager implements DeviceRegistry {

    public static final String TAG = "UHomeSDKDeviceKeyManager";

    /**
     * Keyed by the string callers pass as ip; mergeDeviceInfo stores the same string as the
     * device's tmp ID.
     */
    public final Map<String, uSDKDevice> devicesByTmpId = new ConcurrentHashMap<>();
    public final Map<String, uSDKDevice> devicesByDeviceId = new ConcurrentHashMap<>();
    /**
     * The same MAC string is also written into the device's old device ID by mergeDeviceInfo.
     */
    public final Map<String, uSDKDevice> devicesByMac = new ConcurrentHashMap<>();
    /**
     * Type filter used by getDevices; setDeviceTypes replaces its contents and getDeviceTypes
     * hands out a copy.
     */
    public final ArrayList<uSDKDeviceTypeConst> deviceTypes = new ArrayList<>();

    public DeviceKeyManager() {
    }

    /**
     * The instance is created when this holder class is first initialized, not when
     * DeviceKeyManager is loaded.
     */
    public static class InstanceHolder {

        public static final DeviceKeyManager instance = new DeviceKeyManager();
    }

    /**
     * Lookup tries tmp ID, then device ID, then MAC. A device found with a non-blank raw ID that
     * differs from a non-blank deviceId is not reused.
     */
    @Override
    public synchronized uSDKDevice createDevice(String deviceId, String ip, String mac, String typeId) {
        //依据deviceId mac 或ip查找设备
        uSDKDevice usdkDevice = createDevice(deviceId, ip, mac);
        if (usdkDevice == null) {
            return createAndRegisterDevice(deviceId, ip, mac, typeId);
        }

        String existDeviceId = usdkDevice.getDeviceIdRaw();
        // Example: ip "t1" finds a device whose raw ID is "A" while deviceId is "B", so a new
        // device is made for "B" and the "t1" key is repointed to it. If either ID is blank, the
        // found device is kept.
        if (StringUtil.isNotBlank(existDeviceId) && StringUtil.isNotBlank(deviceId)) {
            if (!StringUtil.equals(deviceId, existDeviceId)) {
                return createAndRegisterDevice(deviceId, ip, mac, typeId);
            }
        }
        putDevice(deviceId, ip, mac, usdkDevice);
        return mergeDeviceInfo(usdkDevice, deviceId, ip, mac, typeId);
    }


    /**
     * Removes the entries under all three keys; each removal runs as its own statement, so none is
     * skipped once an earlier one succeeds. Returns true if any index held an entry, and blank
     * keys are ignored.
     */
    @Override
    public synchronized boolean hasDevice(String did, String ip, String mac) {
        uSDKDevice d1 = removeByDeviceId(did);
        uSDKDevice d2 = removeByTmpId(ip);
        uSDKDevice d3 = removeByMac(mac);
        return d1 != null || d2 != null || d3 != null;
    }

    @Override
    public ArrayList<uSDKDevice> getOnlineDevices() {
        // The HashMap serves as a set, so a device held under several keys appears once. The list
        // order is not fixed.
        Map<uSDKDevice, Object> map = new HashMap<>(devicesByDeviceId.size());
        addAllDevices(map, devicesByDeviceId.values());
        addAllDevices(map, devicesByTmpId.values());
        addAllDevices(map, devicesByMac.values());
        uSDKLogger.d("%s getDevices with size:%d", TAG, map.size());
        return new ArrayList<>(map.keySet());
    }

    @Override
    public List<uSDKDevice> getMeshDevices() {
        return ListUtil.filter(getOnlineDevices(), uSDKDevice::isMeshDevice);
    }

    @Override
    public ArrayList<uSDKDevice> getDevices() {
        //去除excluded设备并按设备类型过滤
        return DeviceIdConverter.filterDevicesByType(ListUtil.filter(getOnlineDevices(),
                it -> !isExcluded(it)), deviceTypes);
    }

    @Override
    public ArrayList<uSDKDeviceTypeConst> getDeviceTypes() {
        return new ArrayList<>(deviceTypes);
    }

    public final boolean isExcluded(uSDKDevice device) {
        // Null counts as excluded, so filters using this method drop null entries.
        if (device == null) {
            return true;
        }
        return device.isExcluded();
    }

    @Override
    public void setDeviceTypes(ArrayList<uSDKDeviceTypeConst> types) {
        deviceTypes.clear();
        // A null argument leaves the type list empty.
        if (types != null) {
            deviceTypes.addAll(types);
        }
    }

    @Override
    public void clear() {
        for (uSDKDevice device : getOnlineDevices()) {
            device.disconnect(ec -> {
                if (ec != uSDKErrorConst.RET_USDK_OK) {
                    uSDKLogger.e("%s clearDeviceMap: disconnect device id=%s %s fail err=%d",
                            TAG, device.getDeviceId(), device.getDeviceTmpId(), ec.getErrorId());
                }
                device.destroy();
            });
        }
        devicesByTmpId.clear();
        devicesByDeviceId.clear();
        devicesByMac.clear();
    }

    @Override
    public uSDKDevice createDevice(String did, String ip, String mac) {
        uSDKDevice device = getByTmpId(ip);
        if (device == null) {
            device = getByDeviceId(did);
            if (device == null) {
                device = getByMac(mac);
            }
        }
        return device;
    }

    @Override
    public uSDKDevice getDevice(String id) {
        uSDKDevice device = getByDeviceId(id);
        if (device == null) {
            device = getByTmpId(id);
            if (device == null) {
                device = getByMac(id);
            }
        }
        return device;
    }

    public final uSDKDevice removeByDeviceId(String did) {
        // The blank check avoids passing null to ConcurrentHashMap, which rejects null keys.
        if (TextUtils.isEmpty(did)) {
            return null;
        }
        return devicesByDeviceId.remove(did);
    }

    public final uSDKDevice removeByTmpId(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return null;
        }
        return devicesByTmpId.remove(ip);
    }

    public final uSDKDevice removeByMac(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        return devicesByMac.remove(mac);
    }

    public final uSDKDevice getByDeviceId(String did) {
        if (TextUtils.isEmpty(did)) {
            return null;
        }
        return devicesByDeviceId.get(did);
    }

    public final uSDKDevice getByTmpId(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return null;
        }
        return devicesByTmpId.get(ip);
    }

    public final uSDKDevice getByMac(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        return devicesByMac.get(mac);
    }

    public final void putByTmpId(String ip, uSDKDevice device) {
        // Blank keys or a null device are ignored, because ConcurrentHashMap allows neither null
        // keys nor null values.
        if (TextUtils.isEmpty(ip) || device == null) {
            return;
        }
        devicesByTmpId.put(ip, device);
    }

    public final void putByDeviceId(String did, uSDKDevice device) {
        if (TextUtils.isEmpty(did) || device == null) {
            return;
        }
        devicesByDeviceId.put(did, device);
    }

    public final void putByMac(String mac, uSDKDevice device) {
        if (TextUtils.isEmpty(mac) || device == null) {
            return;
        }
        devicesByMac.put(mac, device);
    }

    /**
     * Entries under the given keys are overwritten, and keys the device held before are left in
     * place.
     */
    public final void putDevice(String deviceId, String ip, String mac, uSDKDevice device) {
        putByDeviceId(deviceId, device);
        putByTmpId(ip, device);
        putByMac(mac, device);
    }

    /**
     * Builds a device without indexing it, returning null when both deviceId and ip are blank; a
     * MAC alone is not enough.
     */
    public final uSDKDevice createDevice2(String deviceId, String ip, String mac, String typeId) {
        uSDKLogger.d("%s newOnly deviceId:%s tmpId:%s mac:%s typeId:%s  trace:%s" , TAG, deviceId, ip, mac, typeId
                , uSDKLogger.isDebug() ? uSDKLogger.getLastStack(6) : "");
        if (TextUtils.isEmpty(deviceId) && TextUtils.isEmpty(ip)) {
            return null;
        }
        uSDKDevice device = uSDKDevice.createDevice(deviceId, ip, mac, typeId);
        //设备被移除时从各索引中删除
        device.setRemoveHandler(this::hasDevice);
        // Sub-device linking runs before the caller indexes this device, so the device is not yet
        // in the search that findSubDevices makes.
        attachSubDevices(deviceId, typeId, device);
        return device;
    }

    @Override
    public void updateDevice(uSDKDevice device, String deviceId, String ip, String mac) {
        if (device == null) {
            return;
        }
        putDevice(deviceId, ip, mac, device);
        //更新内部的值
        mergeDeviceInfo(device, deviceId, ip, mac, "");
    }


    public final uSDKDevice createAndRegisterDevice(String deviceId, String ip, String mac, String typeId) {
        uSDKDevice device = createDevice2(deviceId, ip, mac, typeId);
        if (device == null) {
            return null;
        }
        putDevice(deviceId, ip, mac, device);
        return mergeDeviceInfo(device, deviceId, ip, mac, typeId);
    }

    @Override
    public void bindDeviceInfo(uSDKDevice device, UHomeDeviceInfo deviceInfo, uSDKDeviceNetTypeConst newNetType) {
        if (device == null) {
            return;
        }
        addDevice(device, com.galdarix.uhome.usdk.api.DeviceBaseInfo2.fromDeviceInfo(deviceInfo), newNetType);
    }

    @Override
    public void addDevice(uSDKDevice device, com.galdarix.uhome.usdk.api.DeviceBaseInfo2 baseInfo2, uSDKDeviceNetTypeConst newNetType) {
        if (device == null) {
            return;
        }
        // For NET_LOCAL_HRDP while the native service is not started, only the device ID is cached
        // and the device is not updated. Every other net type updates the device directly.
        if (newNetType == uSDKDeviceNetTypeConst.NET_REMOTE) {
            device.updateControlDevice(baseInfo2, newNetType);
        } else if (newNetType == uSDKDeviceNetTypeConst.NET_LOCAL_HRDP) {
            if (HrdpNativeService.getInstance().isStarted()) {
                device.updateControlDevice(baseInfo2, newNetType);
            } else {
                HrdpNativeService.getInstance().addCache(device.getDeviceId());
            }
        } else {
            device.updateControlDevice(baseInfo2, newNetType);
        }
    }

    @Override
    public void bindNetType(uSDKDevice device, uSDKDeviceNetTypeConst newNetType) {
        if (device == null) {
            return;
        }
        // A cached ID is dropped only while the service is not started; the net type is then
        // always updated with no base info.
        if (newNetType == uSDKDeviceNetTypeConst.NET_LOCAL_HRDP) {
            if (!HrdpNativeService.getInstance().isStarted()) {
                HrdpNativeService.getInstance().removeCache(device.getDeviceId());
            }
        }
        device.updateControlDevice(null, newNetType);
    }


    /**
     * Device ID and tmp ID are set only when blank, while typeId and mac overwrite when non-blank.
     * Example: a device with tmp ID "t1" merged with ip "t2" and mac "m2" keeps "t1" but gets old
     * device ID "m2".
     */
    public final uSDKDevice mergeDeviceInfo(uSDKDevice device, String deviceId, String ip, String mac, String typeId) {
        if (device == null) {
            return null;
        }
        if (TextUtils.isEmpty(device.getDeviceIdRaw())) {
            device.setDeviceId(deviceId);
        }
        if (TextUtils.isEmpty(device.getDeviceTmpId())) {
            device.setDeviceTmpId(ip);
        }
        if (!TextUtils.isEmpty(typeId)) {
            device.setUplusId(typeId);
        }
        if (!TextUtils.isEmpty(mac)) {
            device.setOldDeviceId(mac);
        }
        return device;
    }

    public final void attachSubDevices(String deviceId, String typeId, uSDKDevice device) {
        // A device of known type with no parent ID adopts existing devices whose parent ID equals
        // its own ID. A device whose ID carries a parent ID is bound to that parent.
        if (DeviceIdUtils.isKnownType(typeId)
                && DeviceIdUtils.getParentId(deviceId) == null) { //主设备且无父设备id时，关联已有的子设备
            List<uSDKDevice> subDevices = findSubDevices(deviceId, typeId);
            if (subDevices != null) {
                for (uSDKDevice subDevice : subDevices) {
                    device.addSubDevice(subDevice.getDeviceId(), subDevice);
                }
            }
        }
        String parentId = DeviceIdUtils.getParentId(deviceId);
        //如果包含父设备id则设置父设备id
        if (!TextUtils.isEmpty(parentId)) {
            device.bindParentDevice(parentId);
        }
    }


    //返回设备是主设备且同时存在parentId为该设备的设备列表
    public final List<uSDKDevice> findSubDevices(String parentDeviceId, String typeId) {
        // Only getDevices() is searched, so excluded devices and those outside deviceTypes are
        // never attached. With no match the method returns null, not an empty list.
        if (TextUtils.isEmpty(parentDeviceId)) {
            return null;
        }
        if (!DeviceIdUtils.isKnownType(typeId)) {
            return null;
        }
        List<uSDKDevice> devices = getDevices();
        if (ListUtil.isNullOrBlank(devices)) {
            return null;
        }
        List<uSDKDevice> result = new ArrayList<>();
        for (uSDKDevice device : devices) {
            String pid = DeviceIdUtils.getParentId(device.getDeviceId());
            if (TextUtils.isEmpty(pid) || !parentDeviceId.equals(pid)) {
                continue;
            }
            result.add(device);
        }
        return result.isEmpty() ? null : result;
    }

    /**
     * The class object is only a placeholder value; putting an existing device again leaves a
     * single entry.
     */
    public static void addAllDevices(Map<uSDKDevice, Object> map, Collection<uSDKDevice> collection) {
        for (uSDKDevice element : collection) {
            map.put(element, DeviceKeyManager.class);
        }
    }
}
