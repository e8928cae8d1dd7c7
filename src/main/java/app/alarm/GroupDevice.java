/*
 * Keeps a virtual group device in step with its member devices. The constructor registers a
 * listener with the shared notifier. Non-cloud status changes schedule the debounced refreshNow,
 * while online events and a cloud connection of the group itself run refreshAsync on the serial
 * executor. A refresh ranks the members, picks the best one as top device and mirrors its status
 * into the group; the async path also merges member attributes and pushes them to the group
 * device. Member alarms are forwarded under the group's own id, and unregister detaches the
 * listener.
 */
package app.alarm;

import android.text.TextUtils;

import app.control.BaseControlService;
import app.device.session.DeviceDiscovery;
import app.listener.DeviceEventAdapter;
import app.listener.DeviceEventListener;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.DeduplicationTask;
import com.galdarix.library.common.thread.SerialExecutor;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.control.base.api.DeviceAttribute;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.handler.ControlBaseNotifier;
import com.galdarix.uhome.usdk.base.api.CommonResult;
import com.galdarix.uhome.usdk.base.api.DeviceChannel;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.utils.SDKUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Deprecated
public abstract class GroupDevice extends RankedDevice {

    /**
     * Debounce window for refreshTask: repeated runRefreshTask calls inside it collapse into one
     * refreshNow.
     */
    public static final long REFRESH_DELAY_MS = 1000L;

    public static final String ON_OFF_STATUS_ATTR = "onOffStatus";

    public static final String BRIGHTNESS_ATTR = "brightness";

    /* 最高权值 6, 达到即停止查找. */
    public static final int MAX_RANK = RANK_READY;

    /**
     * May be null, in which case getGroupMemberIds yields no members.
     */
    public final DeviceDiscovery groupMemberProvider;

    public final BaseControlService deviceManager;

    public final AbsControlDevice device;    // The virtual device.

    /**
     * Last status passed to onStatusChanged. Starting at UNCONNECT means the first refresh that
     * resolves to OFFLINE still fires a notification.
     */
    public DeviceStatus status; // 模块状态

    /**
     * Set only by chooseTopDevice. It is null when there are no member ids.
     */
    public String topDeviceId;  // 权值最高的子设备。

    public DeviceEventListener listener;

    public DeduplicationTask refreshTask;

    /**
     * Builds the debounced task and the listener, then registers the listener, so events can
     * arrive as soon as construction ends.
     */
    public GroupDevice(BaseControlService deviceManager, DeviceDiscovery groupMemberProvider,
                       AbsControlDevice device) {
        this.deviceManager = deviceManager;
        this.device = device;
        status = DeviceStatus.STATUS_UNCONNECT;
        this.groupMemberProvider = groupMemberProvider;

        refreshTask = new DeduplicationTask(this::refreshNow, REFRESH_DELAY_MS);

        listener = new DeviceEventAdapter() {

            @Override
            public void onDeviceOnline(String ep, String dev, int elem) {
                // fetchTopDeviceId returns the manager's module name, so only online events from
                // that channel pass. When that name is cloud, the second check drops them all.
                String type = fetchTopDeviceId();
                if (!StringUtil.equals(type, ep)) {
                    uSDKLogger.d("group<%s> type: %s attr ignore %s!", GroupDevice.this.device.getDevId(), type, ep);
                    return;
                }
                if (StringUtil.equals(fetchTopDeviceId(), "cloud")) {
                    uSDKLogger.d("group<%s> type: cloud attr ignore %s!", GroupDevice.this.device.getDevId(), ep);
                    return;
                }
                CommonResult<String> rst = resolveDevice(ep, dev,elem);
                if (!rst.getError().sameAs(ErrorConst.RET_USDK_OK)) {
                    // 不需要关注的设备。
                    return;
                }
                String dev2 = rst.getData();
                if (!TextUtils.isEmpty(dev2)) {
                    dev = dev2;
                }
                log("handle inGroup device<%s> changed attr ", dev);
                // The resolved member id goes to refreshAsync, which runs the full refresh
                // including the attribute merge.
                refreshAsync(dev);
            }

            @Override
            public void onDeviceStatusChanged(String ep, String devId, int elemAddr, DeviceStatus status, int seq) {
                CommonResult<String> rst = resolveDevice(ep, devId,elemAddr);
                if (!rst.getError().sameAs(ErrorConst.RET_USDK_OK)) {
                    log("handle inGroup device<%s> status=%s ,error = %s", devId, status, rst.getError());
                    return;
                }
                String dev = rst.getData();
                if (!TextUtils.isEmpty(dev)) {
                    devId = dev;
                }
                // Outside the cloud channel, bursts of member status changes are debounced. On the
                // cloud channel, only the group's own id reaching CONNECTED triggers an immediate
                // async refresh; other cloud statuses are dropped.
                log("handle inGroup device status <%s>, status=%s", devId, status);
                // 非云端上报：去重后延时刷新。
                if (!StringUtil.equals(ep, "cloud")) {
                    runRefreshTask();
                } else if (StringUtil.equals(devId, GroupDevice.this.device.getDevId())) {
                    // 组设备本身在云端连上时立即刷新。
                    if (status == DeviceStatus.STATUS_CONNECTED) {
                        refreshWithoutCallback();
                    }
                }
            }


            /**
             * 处理组内设备的报警信息，并上报到组设备。
             */
            @Override
            public void onDeviceCapabilities(String ep, String devId, int elem, List<Integer> capabilityIds, List<DeviceAlarm> alertList, int seq) {
                CommonResult<String> rst = resolveDevice(ep, devId, elem);
                if (!rst.getError().sameAs(ErrorConst.RET_USDK_OK)) {
                    // 不需要关注的设备。
                    return;
                }
                String dev = rst.getData();
                if (!TextUtils.isEmpty(dev)) {
                    devId = dev;
                }
                log("handle inGroup device<%s> alarm", devId);
                // Alarms go out under the group device, not under the member that raised them.
                deviceManager.reportAlarmList(device, alertList);
            }


            // Decides whether an event concerns this group. It returns OK with the effective
            // device id, or an error result that every caller treats as ignore. The checks run in
            // order: allowed channel, matching module name, optional swap to the id found by
            // element address, and finally membership or the group's own id.
            public final CommonResult<String> resolveDevice(String ep, String dev,int elemAddr) {
                CommonResult<String> result = new CommonResult<>();
                // The channel check uses the id as received, before any element-address
                // substitution below.
                if (!isAllowedChannel(ep, dev)) {
                    // 这些渠道的设备暂不关注。
                    result.setError(new uSDKError(-1, "hit not need"));
                    return result;
                }
                if (!StringUtil.equals(ep, deviceManager.getModuleName())) {
                    result.setError(new uSDKError(-1, "hit not module"));
                    return result;
                }
                // 按元素地址查找对应的 devId，找到则替换入参 dev。
                String devById = deviceManager.getDevIdByElementAddr(elemAddr);
                if(!TextUtils.isEmpty(devById)){
                    dev = devById;
                }
                // Membership is checked against the provider's ids after substitution, so an
                // element address can map an outside id onto a member.
                if (!isGroupMember(dev) && !StringUtil.equals(dev, device.getDevId())) {
                    result.setError(new uSDKError(-1, "hit not device"));
                    return result;
                }
                result.setData(dev);
                result.setError(ErrorConst.RET_USDK_OK.toError());
                return result;
            }
        };
        ControlBaseNotifier.getInstance().addNotifier(listener);
    }

    /**
     * 获取主设备，读取主设备的属性。
     */
    public final synchronized void stealAttributesFromTop() {
        // Copies only when a top id exists, that device is known, its status is exactly READY and
        // it has attributes; any other case returns without pushing.
        String top = getTopDeviceId();
        if (TextUtils.isEmpty(top)) {
            return;
        }

        AbsControlDevice topDevice = deviceManager.getDevice(top);
        if (topDevice == null) {
            return;
        }
        DeviceStatus status = topDevice.getStatus();
        if (status != DeviceStatus.STATUS_READY) {
            return;
        }

        Map<String, DeviceAttribute> attributes = topDevice.getAttributes();
        if (attributes == null || attributes.isEmpty()) {
            return;
        }
        log("steal inGroup<%s> attr", top);
        deviceManager.pushAttributes(device, new ArrayList<>(attributes.values()));
    }

    /**
     * Clones every attribute so the merge can call setValue without altering the group device's
     * live objects. It needs a non-null map with non-null values.
     */
    public final Map<String, DeviceAttribute> copyAttributes() {
        Map<String, DeviceAttribute> map = new HashMap<>(10);
        // 复制组设备当前的属性。
        Map<String, DeviceAttribute> attributes = device.getAttributes();
        Set<Map.Entry<String, DeviceAttribute>> entries = attributes.entrySet();
        for (Map.Entry<String, DeviceAttribute> entry : entries) {
            DeviceAttribute temp = entry.getValue();
            map.put(entry.getKey(), temp.clone());
        }
        return map;
    }

    /**
     * 获取Group的设备
     */
    public final List<AbsControlDevice> getInGroupDevices() {
        // Member devices come from the manager's full list here, unlike getGroupMemberIds, which
        // asks the provider. Each must pass the channel test with 4, must not be a group itself,
        // and must name this group as its parent.
        List<AbsControlDevice> temp = new ArrayList<>();
        List<AbsControlDevice> originDevices = deviceManager.getAllDevices();
        if (originDevices.isEmpty()) {
            uSDKLogger.d("group device<%s>, type:%s: devices is empty!", device.getDevId(), device.getDeviceType2());
            return temp;
        }
        try {
            temp.addAll(ListUtil.filter(originDevices, input ->
                    DeviceChannel.contains(4, input.getChannel())
                            && !input.isGroup()
                            && StringUtil.equals(input.getMyGroupDevId(), device.getDevId())));
        } catch (Exception e) {
            // If the filter throws, nothing has been added yet, so the caller gets an empty list.
            uSDKLogger.e("group device<%s>, type:%s: filter error %s!", device.getDevId(), device.getDeviceType2(), e);
        }
        return temp;
    }

    public final List<String> getGroupMemberIds() {
        if (groupMemberProvider == null) {
            return Collections.emptyList();
        }
        List<String> deviceIds = groupMemberProvider.getDeviceIds(device.getDevId());
        // Guarantees a non-null list, so callers can loop without null checks.
        return deviceIds == null ? Collections.<String>emptyList() : deviceIds;
    }

    public final String fetchTopDeviceId() {
        return deviceManager.getModuleName();
    }

    /**
     * Schedules refreshNow through the debounced task instead of running it directly.
     */
    public final void runRefreshTask() {
        refreshTask.execute();
    }

    /* 选择最优top设备 */
    public final void chooseTopDevice() {
        List<String> list = getGroupMemberIds();
        int maxW = -1;
        String maxDev = null;
        for (String subDevice : list) {
            AbsControlDevice device = deviceManager.getDevice(subDevice);
            int rank = rankOf(device);
            if (rank > maxW) {
                maxW = rank;
                maxDev = subDevice;
            }
            if (maxW == MAX_RANK) {
                break;
            }
        }

        log("set top device id to %s wight %d inGroupDev size %d", maxDev, maxW, list.size());
        topDeviceId = maxDev;
    }

    public final void refreshWithoutCallback() {
        refreshAsync(null);
    }

    /* 根据最优主设备的的下发通知设备状态, 只在有变化的时候通知。 */
    public final synchronized void notifyStatusIfChanged() {

        // An empty top id, an unknown top device and a top device with null status all end up as
        // OFFLINE.
        DeviceStatus newStatus = null;
        String topDeviceId = getTopDeviceId();
        if (TextUtils.isEmpty(topDeviceId)) {
            newStatus = DeviceStatus.STATUS_OFFLINE;
        } else {
            AbsControlDevice topDev = deviceManager.getDevice(topDeviceId);
            if (topDev != null) {
                newStatus = topDev.getStatus();
            } else {
                log("try2NotifyStatus no find topDev<%s>", topDeviceId);
            }
        }

        if (newStatus == null) {
            log("try2NotifyStatus find null status!!!");
            newStatus = DeviceStatus.STATUS_OFFLINE;
        }
        if (newStatus == status) {
            return;
        }

        log("try2NotifyStatus main status:%s", newStatus);

        // The cached status is updated before the callback, so a re-entrant refresh during
        // onStatusChanged sees no change.
        status = newStatus;
        onStatusChanged(newStatus);

    }

    /**
     * Called only when the derived status differs from the previous one.
     */
    public abstract void onStatusChanged(DeviceStatus newStatus);

    // region refresh inner group.

    public final synchronized void refreshNow() {
        // Debounced path: it updates the top device and status but does not merge attributes.
        log("refreshInGroupDev start");
        chooseTopDevice();
        notifyStatusIfChanged();
        log("refreshInGroupDev end");
    }

    /**
     * Runs on the shared serial executor, so these refreshes run one at a time; unlike refreshNow,
     * it also merges and pushes attributes.
     */
    public final void refreshAsync(final String notDispatched) {
        SerialExecutor.getInstance().dispatchToThread(() -> {
            chooseTopDevice();
            notifyStatusIfChanged();
            mergeGroupAttributes(notDispatched);
        });
    }
    // endregion

    public final boolean isGroupMember(String dev) {
        // Empty ids are never members; otherwise the provider's list is scanned linearly.
        if (TextUtils.isEmpty(dev)) {
            return false;
        }
        List<String> ids = getGroupMemberIds();
        for (String id : ids) {
            if (StringUtil.equals(id, dev)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void refresh() {
        refreshWithoutCallback();
    }

    /**
     * ep is not read. An unknown devId gets a new info entry via newIfAbsent, so the check has
     * that side effect. Example: channel 0x11 has bit 0x10 set and is rejected, while 0x01 is
     * allowed.
     */
    public final boolean isAllowedChannel(String ep, String devId) {
        // 只处理通道不含 0x10 位的设备
        UHomeDeviceManager deviceManager = UHomeDeviceManager.getInstance();
        UHomeDeviceInfo info = deviceManager.getInfoByKey(devId);
        if (info == null) {
            info = deviceManager.newIfAbsent("", devId);
        }
        return (info.getDeviceInfo().getChannel() & 0x10) == 0;
    }

    @Override
    public String getTopDeviceId() {
        return topDeviceId;
    }

    @Override
    public DeviceStatus getStatus() {
        return status;
    }

    /**
     * 合并组内成员设备的属性：onOffStatus 任一为 true 即为 true，brightness 取平均值，
     * 其余属性按时间戳取最新，然后推送给组设备。
     *
     * @param notDispatched 当前未使用。
     */
    public final synchronized void mergeGroupAttributes(String notDispatched) {
        // Starts from clones of the group's current attributes, so group-only attributes survive
        // and members only add or replace entries.
        Map<String, DeviceAttribute> old = copyAttributes();
        List<AbsControlDevice> inGroupDevices = getInGroupDevices();

        List<DeviceAttribute> onOffs = new ArrayList<>(10);
        List<DeviceAttribute> brightness = new ArrayList<>(10);

        uSDKLogger.d("members size = %d", inGroupDevices.size());
        for (AbsControlDevice dev : inGroupDevices) {
            Map<String, DeviceAttribute> temp = dev.getAttributes();
            if (temp == null || temp.isEmpty()) {
                continue;
            }
            // 根据时间戳获取更新的属性，保证本地状态的最新。
            Set<Map.Entry<String, DeviceAttribute>> set = temp.entrySet();
            for (Map.Entry<String, DeviceAttribute> entry : set) {
                String name = entry.getKey();
                DeviceAttribute val = entry.getValue();
                if (val == null) {
                    continue;
                }
                // Attributes stored under a blank key fall back to their own name for matching.
                if (StringUtil.isBlank(name)) {
                    name = val.getName();
                }
                if (StringUtil.equals(ON_OFF_STATUS_ATTR, name)) {
                    onOffs.add(val);
                    uSDKLogger.d("device<%s> attr %s = %s", dev.getDevId(), ON_OFF_STATUS_ATTR, val);
                    continue;
                }

                if (StringUtil.equals(BRIGHTNESS_ATTR, name)) {
                    brightness.add(val);
                    uSDKLogger.d("device<%s> attr %s = %s", dev.getDevId(), BRIGHTNESS_ATTR, val);
                    continue;
                }

                DeviceAttribute attr = old.get(name);
                if (attr == null) {
                    old.put(name, val);
                    continue;
                }
                long last = attr.getTimeStamp();
                long now = val.getTimeStamp();
                // Ties keep the existing value. Example: the group holds mode at 100, member A has
                // 120 and member B has 110. A replaces it, then B loses to 120.
                if (last < now) {
                    old.put(name, val);
                }
            }
        }

        boolean finalOnOff = false;
        // onOffStatus is rewritten only if at least one member reported it; otherwise the group's
        // cloned value is left as it was.
        if (onOffs.size() > 0) {
            for (DeviceAttribute deviceAttribute : onOffs) {
                // parseBoolean accepts only true, ignoring case; any other text counts as off.
                boolean val = Boolean.parseBoolean(deviceAttribute.getValue());
                if (val) {
                    finalOnOff = true;
                }
            }
            DeviceAttribute onOff = old.get(ON_OFF_STATUS_ATTR);
            String valStr = new Boolean(finalOnOff).toString();
            if (onOff == null) {
                old.put(ON_OFF_STATUS_ATTR, new DeviceAttribute(ON_OFF_STATUS_ATTR, valStr));
            } else {
                onOff.setValue(valStr);
            }
        }

        if (brightness.size() > 0) {
            int finalBri = 0;
            int sum = 0;
            for (DeviceAttribute deviceAttribute : brightness) {
                sum += SDKUtils.convert2Int(deviceAttribute.getValue());
            }
            // Integer division truncates: 30 and 45 sum to 75, and 75 / 2 gives 37.
            finalBri = sum / brightness.size();
            DeviceAttribute temp = old.get(BRIGHTNESS_ATTR);
            String valStr = new Integer(finalBri).toString();
            if (temp == null) {
                old.put(BRIGHTNESS_ATTR, new DeviceAttribute(BRIGHTNESS_ATTR, valStr));
            } else {
                temp.setValue(valStr);
            }
        }

        uSDKLogger.d("group device<%s>, type:%s: attrs = %s!", device.getDevId(), device.getDeviceType2(), old);
        // The full merged set is pushed every time, including unchanged group attributes.
        deviceManager.pushAttributes(device, new ArrayList<>(old.values()));
    }

    /**
     * Empty hook that subclasses may override.
     */
    public void onGroupChanged() {
    }

    /**
     * The head is formatted first and msg is appended, so args fill only msg's placeholders.
     */
    public final void log(String msg, Object... args) {
        String head = String.format("group device<%s>, type:%s:", device.getDevId(), device.getDeviceType2());
        uSDKLogger.d(head + msg, args);
    }

    /**
     * Only the listener is detached; the group object still exists, and the caller stops using it
     * after this.
     */
    @Override
    public void unregister() {
        ControlBaseNotifier.getInstance().rmNotifier(listener);
    }
}
