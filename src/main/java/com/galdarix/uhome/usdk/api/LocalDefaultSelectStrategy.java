/*
 * Ranks and narrows the control channels that can reach one device. filterDevices sorts channels
 * by scoreOf, highest first. scoreOf starts from passLevelOf, which gives a level by channel type
 * from ConfigInfo or built-in defaults. That level is zeroed when the channel is busy and not
 * positive, and a connection-status weight is added when door-lock ability is required.
 * selectDevices works on a copy of the list: without door-lock ability it hands the copy to
 * enterSpecialLocalMode, and with it the copy goes through the filter, BLE, mesh and
 * virtual-device steps in turn. The started flag, flipped by tryStart and tryStop, gates
 * isAvailableForLocal.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.search.api.SearchManager;
import app.alarm.AbsControlDevice;
import app.cloud.CloudDevice;
import app.localdevice.BleMeshDevice;
import app.localdevice.LocalBLEDevice;
import app.localdevice.LocalDevice;
import app.localdevice.LocalGatewayDevice;
import app.localdevice.LocalHrdpDevice;
import com.galdarix.uhome.usdk.base.api.DeviceChannel;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.utils.ConfigInfo;
import device.talnerix.NoumenonDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 默认的本地筛选策略
 */
public abstract class LocalDefaultSelectStrategy extends DeviceListFilter {

    /**
     * Returned as the pass level for a BLE-only target reached over direct BLE; it is above every
     * built-in default level, the highest of which is 8.
     */
    public static final int MAX_PRIORITY_SCORE = 100;

    /**
     * Null means passLevelOf uses its built-in defaults instead of configured levels.
     */
    public ConfigInfo configInfo;
    /**
     * Added to a score only when door-lock ability is required; a status missing from this map
     * adds nothing, so READY adds 50 while an unmapped status adds 0.
     */
    public static Map<DeviceStatus, Integer> statusWeights = new HashMap<>(6);
    static {
        statusWeights.put(DeviceStatus.STATUS_UNCONNECT, 10);
        statusWeights.put(DeviceStatus.STATUS_OFFLINE, 20);
        statusWeights.put(DeviceStatus.STATUS_CONNECTING, 30);
        statusWeights.put(DeviceStatus.STATUS_CONNECTED, 40);
        statusWeights.put(DeviceStatus.STATUS_READY, 50);
    }

    /**
     * Config is read once here; later changes are seen only if loadConfig runs again.
     */
    public LocalDefaultSelectStrategy() {
        loadConfig();
    }

    /**
     * Returns null for a null or empty list or a null target, and otherwise sorts the given list
     * in place. Example with door-lock ability: a local channel at READY scores 6+50=56 and a
     * plain cloud channel at OFFLINE scores 4+20=24, so the local channel comes first.
     */
    @Override
    public List<AbsControlDevice> filterDevices(uSDKDevice target, boolean hasDoorlockAbility, List<AbsControlDevice> devices) {
        if (ListUtil.isNullOrBlank(devices)) {
            uSDKLogger.d("sortByPriority with null control device list");
            return null;
        }

        if (target == null) {
            uSDKLogger.d("sortByPriority with null device");
            return null;
        }


        if (devices.size() == 1) {
            logBestList(target, "sort result", devices);
            return devices;
        }

        // Comparing rhs to lhs gives descending order; Collections.sort is stable, so channels
        // with equal scores keep their input order.
        Collections.sort(devices, (lhs, rhs) -> {
            //优先级：哪个高哪个在前
            return Integer.compare(scoreOf(target, hasDoorlockAbility, rhs), scoreOf(target, hasDoorlockAbility, lhs));
        });

        logBestList(target, "sort result", devices);

        return devices;
    }

    /**
     * Unlike filterDevices, a null target yields an empty list rather than null. Copying the input
     * first keeps later removals from touching the caller's list.
     */
    @Override
    public List<AbsControlDevice> selectDevices(uSDKDevice target, boolean hasDoorlockAbility, List<AbsControlDevice> devices) {
        if (target == null) {
            uSDKLogger.d("needConnect with null device");
            return new ArrayList<>();
        }

        List<AbsControlDevice> bestList = new ArrayList<>(devices);

        //不要求门锁能力
        if (!hasDoorlockAbility) {
            // With no door-lock requirement, the result comes wholly from enterSpecialLocalMode.
            List<AbsControlDevice> result = enterSpecialLocalMode(target, bestList);

            logBestList(target, "need connect no care", result);

            return result;
        }

        //----------------------门锁逻辑------------------------
        //要求门锁能力
        filterDevices(target, bestList);
        // Return values are not used, so these steps affect the result only through changes they
        // make to bestList.
        filterBleDevices(target, bestList);
        filterMeshDevices(bestList);
        removeNoTokenVirtualDevice(bestList);

        logBestList(target, "need connect", bestList);

        return bestList;
    }

    @Override
    public boolean tryStart() {
        // Atomic, so only the call that actually flips the flag returns true; a second start
        // without a stop returns false.
        return this.started.compareAndSet(false, true);
    }

    @Override
    public boolean tryStop() {
        return this.started.compareAndSet(true, false);
    }

    @Override
    public String getFilterName() {
        return "localDefault";
    }

    /**
     * Any Throwable from loading is swallowed and leaves configInfo as it was. A config whose six
     * levels are all zero is dropped, so the defaults apply.
     */
    public final void loadConfig() {
        try {
            this.configInfo = ConfigInfo.loadConfigInfo();
        } catch (Throwable ignored) {
        }

        if (this.configInfo == null) {
            uSDKLogger.d("no config info");
            return;
        }

        if (this.configInfo.getPassLevelTalnerix() == 0
                && this.configInfo.getPassLevelLocal() == 0
                && this.configInfo.getPassLevelRemote() == 0
                && this.configInfo.getPassLevelGateway() == 0
                && this.configInfo.getPassLevelMesh() == 0
                && this.configInfo.getPassLevelBle() == 0) {
            uSDKLogger.d("config info error");
            this.configInfo = null;
            return;
        }

        uSDKLogger.d("user test engineer pass level set to[talnerix:%d-local:%d-cloud:%d-gw:%d-mesh:%d-ble:%d]",
                this.configInfo.getPassLevelTalnerix(),
                this.configInfo.getPassLevelLocal(),
                this.configInfo.getPassLevelRemote(),
                this.configInfo.getPassLevelGateway(),
                this.configInfo.getPassLevelMesh(),
                this.configInfo.getPassLevelBle());
    }

    @Override
    public void removeBusyDevice(List<AbsControlDevice> filteredResult) {
        List<AbsControlDevice> delList = new ArrayList<>();

        for (AbsControlDevice device : filteredResult) {
            if (device instanceof LocalDevice && device.isBusy() && !isDevicePositive(device)) {
                delList.add(device);
            }
        }

        uSDKLogger.d("remove busy device = " + delList.toString());

        filteredResult.removeAll(delList);
    }

    /**
     * A null control scores 0. The busy reset happens before the status weight is added, so with
     * door-lock ability a busy CONNECTED channel still scores 0+40=40.
     */
    public int scoreOf(uSDKDevice device, boolean hasDoorlockAbility, AbsControlDevice control) {
        int score = 0;

        if (control == null) {
            return score;
        }

        score = passLevelOf(device, control);

        //忙的话，优先级为0
        if (control.isBusy() && !isDevicePositive(control)) {
            score = 0;
        }

        //不要求门锁能力，不需要考虑门锁相关的内容
        if (!hasDoorlockAbility) {
            return score;
        }

        // 按连接状态追加权重
        Integer weight = statusWeights.get(control.getStatus());
        if (weight == null) {
            return score;
        }

        return score + weight;
    }

    /**
     * Checks run in this order, so a control matching several types gets the first level. Without
     * config the defaults are hrdp 8, talnerix 7, local 6, BLE 5 or 2, plain cloud 4,
     * virtual-group cloud 7, gateway 3, mesh 1 and anything else 0. Hrdp is always 8, whatever the
     * config says.
     */
    public int passLevelOf(uSDKDevice device, AbsControlDevice control) {
        if (device == null || control == null) {
            return 0;
        }

        //hrdp device
        if (control instanceof LocalHrdpDevice) {
            return 8;
        }

        //noumenon device
        if (control instanceof NoumenonDevice) {
            if (this.configInfo != null) {
                return this.configInfo.getPassLevelTalnerix();
            }
            return 7;
        }

        //local device
        if (control instanceof LocalDevice) {
            if (this.configInfo != null) {
                return this.configInfo.getPassLevelLocal();
            }
            return 6;
        }

        //ble direct
        if (control.getClass().equals(LocalBLEDevice.class)) {
            //对于走蓝牙的只支持蓝牙的设备
            if (isBleOnlyDevice(device.getDeviceId())) {
                // Reached only when the control's class is exactly LocalBLEDevice, not a subclass;
                // a BLE-only target then outranks every default level.
                return MAX_PRIORITY_SCORE;
            }

            if (isAvailableForLocal(device.getDeviceId(), device.getDeviceTmpId())) {
                // With config this is one above the remote level, so a remote level of 4 gives 5,
                // matching the default and ranking this channel just ahead of a plain cloud
                // channel.
                return this.configInfo != null ? this.configInfo.getPassLevelRemote() + 1 : 5;
            }

            if (this.configInfo != null) {
                return this.configInfo.getPassLevelBle();
            }
            return 2;
        }

        //remote direct
        if (control instanceof CloudDevice) {
            if (!control.isVirtualGroup()) {
                if (this.configInfo != null) {
                    return this.configInfo.getPassLevelRemote();
                }
                return 4;
            }
            if (this.configInfo != null) {
                // A virtual-group cloud channel sits three above the remote level, so a remote
                // level of 4 gives 7.
                return this.configInfo.getPassLevelRemote() + 3;
            }
            return 7;
        }

        //gw
        if (control instanceof LocalGatewayDevice) {
            if (this.configInfo != null) {
                return this.configInfo.getPassLevelGateway();
            }
            return 3;
        }

        //mesh device
        if (control instanceof BleMeshDevice) {
            if (this.configInfo != null) {
                return this.configInfo.getPassLevelMesh();
            }
            return 1;
        }

        return 0;
    }

    /**
     * 判断某type的设备是否是只考虑蓝牙的
     */
    public boolean isBleOnlyDevice(String deviceId) {
        // False whenever the search layer has no BLE record or no DeviceInfo for the id. True only
        // when the accessory Wi-Fi flag is 0 and the channel is not a BLE door lock.
        UHomeDeviceInfo bleDevice = SearchManager.getInstance().getBleDevice(deviceId);
        if (bleDevice == null) {
            return false;
        }
        DeviceInfo info = bleDevice.getDeviceInfo();
        if (info == null) {
            return false;
        }

        int isCtrlerControl = info.getBleInfo().getAccessoryWifi();
        if (isCtrlerControl != 0) {
            return false;
        }

        if (DeviceChannel.isBleDoorLock(info.getChannel())) {
            return false;
        }

        return true;
    }

    /**
     * A BLE door-lock channel counts as available even when not started. Otherwise it needs the
     * started flag and a getStatus() other than 0 or 2. The caller passes the device's temporary
     * id as deviceMac, and it goes first to getInfoById.
     */
    public boolean isAvailableForLocal(String deviceId, String deviceMac) {
        UHomeDeviceInfo uDev = UHomeDeviceManager.getInstance().getInfoById(deviceMac, deviceId, "");
        if (uDev != null && DeviceChannel.isBleDoorLock(uDev.getDeviceInfo().getChannel())) {
            return true;
        }

        if (!this.started.get()) {
            return false;
        }

        int status = getStatus();
        return status != 0 && status != 2;
    }

    /**
     * Scores are logged with door-lock ability set, so they include status weights even when the
     * list was sorted without them. A positive mesh element address is added to the tag, and an
     * empty list logs "null".
     */
    public void logBestList(uSDKDevice target, String title, List<AbsControlDevice> bestList) {
        if (target == null) {
            return;
        }

        String deviceId = target.getDeviceId();
        deviceId = deviceId == null ? "noId" : deviceId;

        if (ListUtil.isNullOrBlank(bestList)) {
            uSDKLogger.d("logBestList<%s> " + title + " null", deviceId);
            return;
        }

        StringBuilder sb = new StringBuilder();
        int addr = target.getBleMeshElementAddr();
        if (addr > 0) {
            sb.append(String.format("logBestList<%s-%s> %s", deviceId, addr + "", title));
        } else {
            sb.append(String.format("logBestList<%s> %s", deviceId, title));
        }
        for (AbsControlDevice control : bestList) {
            sb.append(" ");
            sb.append(control.getDeviceType2());
            sb.append(":");
            sb.append(scoreOf(target, true, control));
            sb.append(":");
            sb.append(control.getStatus());
        }

        uSDKLogger.d(sb.toString());
    }
}
