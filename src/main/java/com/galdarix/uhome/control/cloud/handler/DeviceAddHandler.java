/*
 * Turns one cloud device-added notify into an updated in-memory device record and a series of
 * dispatcher events. handleReceive validates the notify and hands the work to a per-device thread,
 * either at once or through DevicePrepareGate's delay queue. handleDeviceAdd then finds or creates
 * the UHomeDeviceManager record, copies the cloud fields onto its DeviceInfo, and fires info, flag
 * and group events. It writes the device cache at the end unless the instance was built with
 * skipCacheWrite.
 */
package com.galdarix.uhome.control.cloud.handler;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;
import app.cloud.DeviceListCacheManager;
import com.galdarix.uhome.control.cloud.json.notify.DeviceAddNotify;
import com.galdarix.uhome.control.cloud.json.notify.DeviceCloudAddNotify;
import device.notify.DeviceNotifyHelper;
import com.galdarix.uhome.usdk.base.api.DeviceChannel;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * 云端下添加设备处理类
 */

public class DeviceAddHandler extends NotifyHandler {

    public static final String SEPARATOR = ",";
    /**
     * When true, handleDeviceAdd leaves DeviceListCacheManager untouched; DevicesAddBatchHandler
     * sets it so that it can write a whole list in one call.
     */
    public final boolean skipCacheWrite;

    /**
     * Holder idiom: INSTANCE is created on first access to this nested class, and that shared
     * instance does write the cache.
     */
    public static class SingletonHolder {
        public static final DeviceAddHandler INSTANCE = new DeviceAddHandler();

        public static DeviceAddHandler getInstance() {
            return INSTANCE;
        }
    }

    public static DeviceAddHandler getInstance() {
        return SingletonHolder.getInstance();
    }

    public DeviceAddHandler() {
        this(false);
    }

    public DeviceAddHandler(boolean skipCacheWrite) {
        this.skipCacheWrite = skipCacheWrite;
    }

    @Override
    public void handleReceive(BasicNotify notify) {
        final DeviceAddNotify deviceAddNotify = (DeviceAddNotify) notify;
        final String typeId = deviceAddNotify.getTypeId();

        // A notify without a type id is dropped before any state changes or thread dispatch.
        if (TextUtils.isEmpty(typeId)) {
            uSDKLogger.w("receive a null typeId device so ignore this device id = %s",
                    deviceAddNotify.getDevId());
            return;
        }

        // Exact class match, so subclasses of DeviceCloudAddNotify are rejected as well.
        if (notify.getClass() != DeviceCloudAddNotify.class) {
            uSDKLogger.e("notify cloud device added with wrong Type %s", notify.getClass().getSimpleName());
            return;
        }

        final DeviceCloudAddNotify cloudNotify = (DeviceCloudAddNotify) deviceAddNotify;
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                handleDeviceAdd(cloudNotify);
            }
        };

        // The gate returns false when no delay applies, and the work then goes straight to the
        // dispatcher's thread for this device id.
        boolean dispatched = DevicePrepareGate.dispatchDevice(cloudNotify.getDevId(), runnable);
        if (!dispatched) {
            CloudEventDispatcher.getInstance().dispatchToThread(deviceAddNotify.getDevId(), runnable);
        }
    }

    public final void handleDeviceAdd(DeviceCloudAddNotify notify) {
        final String devId = notify.getDevId();
        final String deviceTempId = notify.getDeviceTmpId();
        final String typeId = notify.getTypeId();
        final Integer sleepCode = notify.getSleepState();
        final String deviceName = notify.getName();
        final String offlineCode = notify.getOfflineCode();
        final int stateCode = notify.getStateCode();

        // Sent before the record is touched, so listeners see the id and temp-id pairing ahead of
        // the info-changed event below.
        CloudEventDispatcher.getInstance().notifyDeviceStringChanged(notify.getDevId(), notify.getDeviceTmpId());

        UHomeDeviceManager deviceManager = UHomeDeviceManager.getInstance();
        UHomeDeviceInfo deviceInfo = null;
        // Lookup by devId alone happens only when no temp id came with the notify. Otherwise
        // newIfAbsent works from the pair. A record that is found is refreshed, and it is
        // re-registered only when refresh reports a change.
        if (TextUtils.isEmpty(deviceTempId)) {
            deviceInfo = deviceManager.getInfoByKey(devId);
        }
        if (deviceInfo == null) {
            deviceInfo = deviceManager.newIfAbsent(deviceTempId, devId);
        } else {
            if (deviceInfo.refresh(deviceTempId, devId, "")) {
                deviceManager.refresh(deviceInfo);
            }
        }

        //云端缓存必须字段刷新
        DeviceInfo info = deviceInfo.getDeviceInfo();
        info.setName(notify.getName());
        info.setChannel(notify.getChannel());
        info.setProductCode(notify.getProductCode());
        info.setBindTimestamp(notify.getBindTime());
        info.setUplusId(notify.getTypeId());
        info.setSleepState(notify.getSleepState());
        info.setQualityLevel(notify.getQualityLevel());
        info.setControlStrategy(notify.getControlStrategy());
        info.setDeviceTmpId(notify.getDeviceTmpId());
        info.setGroupAbility(notify.getGroupAbility());
        info.setGroupRole(notify.getGroupRole());
        info.setGroupIds(splitGroupIds(notify.getGroupIds()));
        info.setDevRole(notify.getDevRole());
        info.setParentDevId(notify.getParentDevId());
        /* 拓展信息 */
        info.getBleMeshInfo().setGroup(notify.isGroup());
        info.getBleMeshInfo().setMyGroupDevId(notify.getGroupId());
        info.getBleMeshInfo().setUserGroupIds(notify.getUserGroupIds());
        info.getBleMeshInfo().setElementAddr(notify.getElementAddr());
        info.getBleMeshInfo().setNetId(notify.getNetId());
        info.getBleMeshInfo().setNetIdAddr(notify.getNetIdAddr());
        info.getBleMeshInfo().setDevKey(notify.getMeshDeviceKey());
        info.getBleMeshInfo().setMachineId(notify.getMachineId());

        //跟云端缓存的属性相关的字段赋值
        int alarmVersion = notify.getCloudAttrAlarmVers() == null ? 0 : notify.getCloudAttrAlarmVers();
        info.getCloudInfo().setCloudAttrAlarmVers(alarmVersion);
        info.getCloudInfo().setDevVer(notify.getDevVer());
        info.getCloudInfo().setCloudActive(notify.isActive());
        info.getBleInfo().setIsAutoConnect(notify.getIsBLEAutoConnect());
        // 设备在线时激活离线原因置为 0
        Integer cause = resolveActiveOfflineCause(notify);
        info.getCloudInfo().setActiveOfflineCause(cause);
        info.setPid(notify.getPid());
        info.getCloudInfo().setDataFormat(notify.getDataFormat());
        info.setUpRouter(notify.getUpRouter());
        info.getCloudInfo().setOfflineDays(notify.getOfflineDays());

        // The value stays 0 when the code is null or not a number, e.g. "abc". setOfflineCode is
        // then skipped, but 0 is still passed to notifyDeviceInfoChanged.
        int offline_code_value = 0;
        try {
            offline_code_value = Integer.valueOf(notify.getOfflineCode());
            info.setOfflineCode(offline_code_value);
        } catch (NumberFormatException e) {
            uSDKLogger.d("getOfflineCode error <%s>", e);
        }

        CloudEventDispatcher.getInstance().notifyDeviceInfoChanged(notify.getDevId(), notify.getOnline(),
                notify.getTypeId(), notify.getStateCode(), notify.getSleepState(), notify.getDeviceTmpId(), offline_code_value);

        // The flag event is sent only when DeviceChannel.contains accepts this channel for 4;
        // other channels get no flag event.
        if (DeviceChannel.contains(notify.getChannel(), 4)) {
            CloudEventDispatcher.getInstance().notifyDeviceFlagChanged(notify.getDevId(), notify.getElementAddr(), notify.isGroup(), notify.getTypeId());
        }

        // Group devices also trigger a local update through DeviceNotifyHelper.
        if (isGroupDevice(notify)) {
            DeviceNotifyHelper.notifyLocalUpdate(notify.getDevId(), notify.getTypeId());
        }

        // Sleep state is turned into text so that a null value logs as an empty string.
        String strSleepCode = "";
        if (sleepCode != null) {
            strSleepCode = sleepCode + "";
        }

        uSDKLogger.d("notify cloud device added (deviceId = %s, deviceTempId = %s, online = %d, uPlusId = %s, elementAddr = %d, groupId = %s, sleepState = %s, activeOfflineCause = %s, deviceName = %s, offlineCode = %s, stateCode = %s, channel = %d",
                notify.getDevId(), notify.getDeviceTmpId(), notify.getOnline(), typeId, notify.getElementAddr(),
                notify.getGroupId(), strSleepCode, cause, deviceName, offlineCode, stateCode, notify.getChannel());

        // 静默添加不写入缓存
        if (!skipCacheWrite) {
            DeviceListCacheManager.updateDevice(notify);
        }
    }

    /**
     * True for group role 1 or 2; every other role, including 0, is not a group device.
     */
    public static boolean isGroupDevice(DeviceCloudAddNotify notify) {
        return notify.getGroupRole() == 1
                || notify.getGroupRole() == 2;
    }

    /**
     * Example: an online device with cause 3 gives 0, while an offline device with cause 3 gives
     * 3. A null cause stays null whatever the online state.
     */
    public static Integer resolveActiveOfflineCause(DeviceCloudAddNotify notify) {
        Integer result = notify.getActiveOfflineCause();
        if (notify.isOnline() && result != null && result > 0) {
            result = 0;
        } else {
            result = notify.getActiveOfflineCause();
        }
        return result;
    }

    /**
     * Returns null for a null or blank string, a single id for "g1", and the parts for "g1,g2".
     * String.split drops trailing empty parts, so "g1,g2," also gives two ids.
     */
    public static String[] splitGroupIds(String gidsString) {
        String[] groups;
        if (StringUtil.isNullOrBlank(gidsString)) {
            groups = null;
        }else if (gidsString.contains(SEPARATOR)) {
            groups = gidsString.split(SEPARATOR);
        } else {
            groups = new String[]{gidsString};
        }
        return groups;
    }
}
