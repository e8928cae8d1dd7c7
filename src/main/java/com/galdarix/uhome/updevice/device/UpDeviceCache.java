/*
 * Holds the in-memory snapshot of one device: its info, lifecycle state, several connection and
 * online flags, an attribute table keyed by name, a caution list, a parent and sub-devices keyed
 * by sub-device number, and BLE data. Each single value sits in an AtomicReference or a plain
 * field, so each read or write stands on its own. The attribute map, caution list and sub-device
 * map are guarded by locking on the collection itself and are handed out only as copies. reset()
 * returns the cache to a released, offline, empty state but leaves online status, sub-devices and
 * BLE data alone.
 */
package com.galdarix.uhome.updevice.device;

import com.galdarix.uhome.updevice.UpDeviceApiLog;
import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceCaution;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.updevice.entity.UpDeviceControlState;
import com.galdarix.uhome.updevice.entity.UpDeviceFotaStatusInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceOfflineCause;
import com.galdarix.uhome.updevice.entity.UpDeviceOnlyConfigState;
import com.galdarix.uhome.updevice.entity.UpDeviceRealOnline;
import com.galdarix.uhome.updevice.entity.UpDeviceRealOnlineV2;
import com.galdarix.uhome.updevice.entity.UpDeviceSleepState;
import com.galdarix.uhome.updevice.entity.impl.DeviceAttribute;
import com.galdarix.uhome.updevice.entity.impl.DeviceBleHistoryInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceNetworkLevel;
import com.galdarix.uhome.updevice.entity.impl.DeviceQCConnectTimeoutType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

class UpDeviceCache implements UpDeviceStore {

    //基础信息
    private final UpDeviceInfo deviceInfo; //设备信息
    /**
     * setState maps null to RELEASED, but the two-argument constructor stores its argument as
     * given.
     */
    private final AtomicReference<UpDeviceState> stateRef; //设备接口执行状态
    private final AtomicReference<UpDeviceConnection> connectionRef; //设备连接状态

    /**
     * Both online refs are seeded from the info extra at construction, and reset() does not touch
     * them.
     */
    private final AtomicReference<UpDeviceRealOnline> realOnlineRef; //实际在线状态
    private final AtomicReference<UpDeviceRealOnlineV2> realOnlineV2Ref; //实际在线状态 2.0
    private final AtomicReference<DeviceQCConnectTimeoutType> qcConnectTimeoutTypeRef; //连接超时类型
    /**
     * This ref and the four below start empty, so their getters return null until a setter runs.
     */
    private final AtomicReference<Integer> faultInformationStateCode; //故障消息状态码
    private final AtomicReference<UpDeviceControlState> controlState; //可控状态
    private final AtomicReference<UpDeviceConnection> bleState; //蓝牙连接状态
    private final AtomicReference<UpDeviceSleepState> sleepState; //设备休眠状态
    private final AtomicReference<DeviceNetworkLevel> netWorkQuality; // 设备网络质量
    //属性表
    private final Map<String, UpDeviceAttribute> attributeMap;
    //告警信息
    private final List<UpDeviceCaution> cautionList;
    //fota相关
    private UpDeviceFotaStatusInfo fotaStatusInfo;

    // 子设备相关
    private final AtomicReference<UpDevice> parentRef; //父设备
    /**
     * Keyed by each sub-device's subDevNo; a later entry with the same number replaces the earlier
     * one.
     */
    private final Map<String, UpDevice> subDevMap; //子设备列表

    // 蓝牙相关
    private byte[] bleRealtimeData;
    private DeviceBleHistoryInfo bleHistoryInfo;

    private final AtomicReference<UpDeviceOfflineCause> mDeviceOfflineCause; //设备离线原因
    /**
     * Starts at 0 and is only written through an int setter, so getDeviceOfflineDays never unboxes
     * null.
     */
    private final AtomicReference<Integer> mDeviceOfflineDays; //设备离线天数
    private final AtomicReference<UpDeviceOnlyConfigState> mDeviceOnlyConfigState; //配置状态

    /**
     * New caches start RELEASED, which is also the state reset() restores.
     */
    UpDeviceCache(UpDeviceInfo deviceInfo) {
        this(deviceInfo, UpDeviceState.RELEASED);
    }

    UpDeviceCache(UpDeviceInfo deviceInfo, UpDeviceState state) {
        this.deviceInfo = deviceInfo;
        this.stateRef = new AtomicReference<>(state);
        this.connectionRef = new AtomicReference<>(UpDeviceConnection.OFFLINE);

        // Only a Boolean extra counts: true makes the two refs start as ONLINE and
        // ONLINE_NOT_READY, while false, a missing key or a value of another type such as the
        // string "true" leaves both OFFLINE.
        Object realOnlineValue = deviceInfo.getExtra("DI-Basic.online");
        boolean isRealOnlineMQTT = realOnlineValue instanceof Boolean ? (boolean) realOnlineValue : false;
        //实际在线状态 1.0
        this.realOnlineRef = new AtomicReference<>(isRealOnlineMQTT ? UpDeviceRealOnline.ONLINE : UpDeviceRealOnline.OFFLINE);
        //实际在线状态 2.0
        this.realOnlineV2Ref = new AtomicReference<>(isRealOnlineMQTT ? UpDeviceRealOnlineV2.ONLINE_NOT_READY : UpDeviceRealOnlineV2.OFFLINE);

        this.qcConnectTimeoutTypeRef = new AtomicReference<>(DeviceQCConnectTimeoutType.UNKNOWN);
        this.faultInformationStateCode = new AtomicReference<>();
        this.controlState = new AtomicReference<>();
        this.bleState = new AtomicReference<>();
        this.sleepState = new AtomicReference<>();
        this.netWorkQuality = new AtomicReference<>();
        this.attributeMap = new HashMap<>();
        this.cautionList = new ArrayList<>();
        this.parentRef = new AtomicReference<>();
        this.subDevMap = new HashMap<>();
        this.mDeviceOfflineCause = new AtomicReference<>();
        this.mDeviceOfflineDays = new AtomicReference<>(0);
        // Starts UN_CONFIGURABLE, and reset() does not change it.
        this.mDeviceOnlyConfigState = new AtomicReference<>(UpDeviceOnlyConfigState.UN_CONFIGURABLE);
    }

    @Override
    public UpDeviceState getState() {
        return stateRef.get();
    }

    void setState(UpDeviceState state) {
        // Null is stored as RELEASED, so getState never returns null after a call to this method.
        stateRef.set(null == state ? UpDeviceState.RELEASED : state);
    }

    @Override
    public UpDeviceInfo getInfo() {
        return deviceInfo;
    }

    public void updateBaseInfo(UpDeviceBaseInfo baseInfo) {
        // Writes into the shared info object, so the change is visible to anyone already holding
        // the result of getInfo().
        deviceInfo.updateBaseInfo(baseInfo);
    }

    @Override
    public UpDeviceConnection getConnection() {
        return connectionRef.get();
    }

    void setConnection(UpDeviceConnection connection) {
        connectionRef.set(connection);
    }

    @Override
    public List<UpDeviceAttribute> getAttributeList() {
        synchronized (attributeMap) {
            // Copies under the lock so callers can iterate the result while other threads change
            // the map; the attribute objects themselves are shared, not copied.
            return new ArrayList<>(attributeMap.values());
        }
    }

    @Override
    public List<UpDeviceAttribute> getAttributeList(String... names) {
        // Null and empty names are dropped and duplicates collapse, e.g. ("power", "", null,
        // "power") filters by {power}; if no valid name remains, the result is empty rather than
        // every attribute.
        Set<String> set = new HashSet<>();
        if (names != null) {
            for (String name : names) {
                if (name != null && name.length() != 0) {
                    set.add(name);
                }
            }
        }
        List<UpDeviceAttribute> filterList = new ArrayList<>();
        if (!set.isEmpty()) {
            // Works on a snapshot, so the filter loop runs without holding the map lock.
            List<UpDeviceAttribute> list = getAttributeList();
            for (UpDeviceAttribute upDeviceAttribute : list) {
                if (upDeviceAttribute != null && set.contains(upDeviceAttribute.name())) {
                    filterList.add(upDeviceAttribute);
                }
            }
        }
        return filterList;
    }

    void clearAttributeList() {
        synchronized (attributeMap) {
            attributeMap.clear();
        }
    }

    /**
     * 设置属性对象列表（设备级别）
     *
     * @param list 属性列表
     */
    void setAttributeList(Collection<UpDeviceAttribute> list) {
        // Null or empty input is logged and ignored, which leaves the existing table intact.
        if (list == null || list.isEmpty()) {
            UpDeviceApiLog.logger().info("UpDeviceBase setAttributeList is empty");
            return;
        }
        synchronized (attributeMap) {
            // Merges rather than replaces: attributes not in the list stay, entries with a null or
            // blank name are skipped, and a later duplicate name overwrites an earlier one.
            for (UpDeviceAttribute attr : list) {
                if (attr == null || UpDeviceHelper.isBlank(attr.name())) {
                    continue;
                }
                attributeMap.put(attr.name(), attr);
            }
        }
    }

    /**
     * 设置空属性列表（设备级别）
     */
    void setEmptyAttributeList() {
        synchronized (attributeMap) {
            // Keeps every key but swaps its value for a DeviceAttribute with an empty value;
            // putting an existing key does not change the map's structure, so writing while
            // iterating keySet does not throw ConcurrentModificationException.
            Set<String> keySet = attributeMap.keySet();
            for (String key : keySet) {
                if (key == null || key.isEmpty()) {
                    continue;
                }
                UpDeviceAttribute attr = attributeMap.get(key);
                // Keys whose stored attribute is null or has a blank name keep their old value.
                if (attr == null || UpDeviceHelper.isBlank(attr.name())) {
                    continue;
                }
                DeviceAttribute deviceAttribute = new DeviceAttribute(key, "");
                attributeMap.put(key, deviceAttribute);
            }
        }
    }

    @Override
    public UpDeviceAttribute getAttributeByName(String name) {
        // Blank names return null without taking the lock.
        if (UpDeviceHelper.isBlank(name)) {
            return null;
        }
        synchronized (attributeMap) {
            return attributeMap.get(name);
        }
    }

    void putAttribute(UpDeviceAttribute attribute) {
        // Null or blank-named attributes are ignored; otherwise the attribute replaces any earlier
        // entry with the same name.
        if (attribute == null || UpDeviceHelper.isBlank(attribute.name())) {
            return;
        }
        synchronized (attributeMap) {
            attributeMap.put(attribute.name(), attribute);
        }
    }

    @Override
    public List<UpDeviceCaution> getCautionList() {
        synchronized (cautionList) {
            return new ArrayList<>(cautionList);
        }
    }

    void clearCautionList() {
        synchronized (cautionList) {
            cautionList.clear();
        }
    }

    void setCautionList(Collection<UpDeviceCaution> list) {
        // Null or empty input leaves the current cautions in place, so clearing goes through
        // clearCautionList instead.
        if (null == list || list.isEmpty()) {
            return;
        }
        // The old cautions are discarded first, so afterwards the list holds only the non-null
        // entries of the argument.
        clearCautionList();
        synchronized (cautionList) {
            for (UpDeviceCaution caution : list) {
                if (null == caution) {
                    continue;
                }
                cautionList.add(caution);
            }
        }
    }

    /**
     * Stored as a plain field rather than an AtomicReference; the two BLE fields are held the same
     * way.
     */
    public void setFotaStatusInfo(UpDeviceFotaStatusInfo fotaStatusInfo) {
        this.fotaStatusInfo = fotaStatusInfo;
    }

    @Override
    public UpDeviceFotaStatusInfo getDeviceFotaStatusInfo() {
        return this.fotaStatusInfo;
    }

    @Override
    public byte[] getBleRealtimeData() {
        return bleRealtimeData;
    }

    public void setBleRealtimeData(byte[] bleRealtimeData) {
        // Stores the array reference as given, so later changes to the caller's array show through
        // getBleRealtimeData.
        this.bleRealtimeData = bleRealtimeData;
    }

    @Override
    public DeviceBleHistoryInfo getBleHistoryInfo() {
        return bleHistoryInfo;
    }

    public void setBleHistoryInfo(DeviceBleHistoryInfo bleHistoryInfo) {
        this.bleHistoryInfo = bleHistoryInfo;
    }

    @Override
    public UpDevice getParent() {
        return parentRef.get();
    }

    @Override
    public void setParent(UpDevice parent) {
        parentRef.set(parent);
    }

    @Override
    public List<UpDevice> getSubDevList() {
        synchronized (subDevMap) {
            return new ArrayList<>(subDevMap.values());
        }
    }

    void clearSubDevList() {
        synchronized (subDevMap) {
            subDevMap.clear();
        }
    }

    void setSubDevList(Collection<UpDevice> list) {
        // Null or empty input is ignored and existing sub-devices stay; non-null entries are added
        // or overwrite by subDevNo, so this merges rather than replaces.
        if (list == null || list.isEmpty()) {
            return;
        }
        synchronized (subDevMap) {
            for (UpDevice entry : list) {
                if (entry == null) {
                    continue;
                }
                // Each non-null entry needs non-null info, since subDevNo() is called on it
                // directly.
                String sn = entry.getInfo().subDevNo();
                subDevMap.put(sn, entry);
            }
        }
    }

    @Override
    public UpDevice getSubDevByNo(String sn) {
        // Looks up by subDevNo; an unknown number yields null.
        synchronized (subDevMap) {
            return subDevMap.get(sn);
        }
    }

    @Override
    public UpDeviceRealOnline getDeviceOnlineStatus() {
        return this.realOnlineRef.get();
    }

    void setDeviceOnlineStatus(UpDeviceRealOnline realOnline) {
        realOnlineRef.set(realOnline);
    }

    @Override
    public UpDeviceRealOnlineV2 getDeviceOnlineV2Status() {
        return this.realOnlineV2Ref.get();
    }

    void setDeviceOnlineV2Status(UpDeviceRealOnlineV2 value) {
        realOnlineV2Ref.set(value);
    }

    @Override
    public Integer getFaultInformationStateCode() {
        return faultInformationStateCode.get();
    }

    public void setFaultInformationStateCode(Integer code) {
        faultInformationStateCode.set(code);
    }

    @Override
    public UpDeviceControlState getDeviceControlState() {
        return this.controlState.get();
    }

    @Override
    public void setDeviceControlState(UpDeviceControlState upDeviceControlState) {
        this.controlState.set(upDeviceControlState);
    }

    @Override
    public UpDeviceSleepState getDeviceSleepState() {
        return this.sleepState.get();
    }

    @Override
    public void setDeviceSleepState(UpDeviceSleepState upDeviceSleepState) {
        this.sleepState.set(upDeviceSleepState);
    }

    @Override
    public DeviceNetworkLevel getDeviceNetworkQuality() {
        return netWorkQuality.get();
    }

    public void setDeviceNetworkQuality(DeviceNetworkLevel networkQuality) {
        this.netWorkQuality.set(networkQuality);
    }

    @Override
    public void setQCConnectTimeout(DeviceQCConnectTimeoutType type) {
        this.qcConnectTimeoutTypeRef.set(type);
    }

    @Override
    public DeviceQCConnectTimeoutType getQCConnectTimeout() {
        return this.qcConnectTimeoutTypeRef.get();
    }

    @Override
    public UpDeviceConnection getDeviceBleState() {
        return this.bleState.get();
    }

    @Override
    public void setDeviceBleState(UpDeviceConnection upDeviceBleState) {
        this.bleState.set(upDeviceBleState);
    }

    @Override
    public UpDeviceOfflineCause getDeviceOfflineCause() {
        return this.mDeviceOfflineCause.get();
    }

    public void setDeviceOfflineCause(UpDeviceOfflineCause cause) {
        this.mDeviceOfflineCause.set(cause);
    }

    @Override
    public int getDeviceOfflineDays() {
        return this.mDeviceOfflineDays.get();
    }

    public void setDeviceOfflineDays(int days) {
        this.mDeviceOfflineDays.set(days);
    }

    void reset() {
        // Restores defaults for state, connection, attributes, cautions and QC timeout; all other
        // fields, including online status, parent and sub-devices, keep their values.
        setState(UpDeviceState.RELEASED);
        setConnection(UpDeviceConnection.OFFLINE);
        clearAttributeList();
        clearCautionList();
        setQCConnectTimeout(DeviceQCConnectTimeoutType.UNKNOWN);
    }

    @Override
    public UpDeviceOnlyConfigState getDeviceOnlyConfigState() {
        return mDeviceOnlyConfigState.get();
    }

    public void setDeviceOnlyConfigState(UpDeviceOnlyConfigState state) {
        mDeviceOnlyConfigState.set(state);
    }

}
