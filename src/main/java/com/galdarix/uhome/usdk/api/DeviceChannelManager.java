/*
 * Keeps, for one device id and key, two channel-selection filters and tracks which of them is
 * current: a CloudChannelController built from the control strategy in the device info, and a
 * BestConnectController obtained from the device manager. refreshChannel first builds any missing
 * filters through initController, then chooses the current one from the channel value and the
 * device info. getNeedConnectDevices, sortDeviceList, isChannelReady and the start and stop probes
 * all act on whichever filter refreshChannel last chose. Device info is looked up again through
 * UHomeDeviceManager on every call that needs it.
 */
package com.galdarix.uhome.usdk.api;

import app.alarm.AbsControlDevice;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.api.DeviceChannel;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理设备的管道优选控制器
 */

public class DeviceChannelManager {

    /**
     * In this file only refreshChannel assigns this field, always to bestConnect or
     * channelController, so it stays null until the first refresh.
     */
    public DeviceListFilter controller; //当前管道优选控制器
    public final String deviceId;
    public final String deviceKey;
    public CloudChannelController channelController; //普通设备管道优选管理器
    public BestConnectController bestConnect;

    public DeviceChannelManager(String deviceId, String deviceKey) {
        this.deviceId = deviceId;
        this.deviceKey = deviceKey;
    }

    //将管道状态交给当前控制器
    public void dispatchChannel(int channel) {
        // Assumes refreshChannel has already chosen a controller.
        this.controller.setStatus(channel);
    }

    public DeviceInfo findDeviceInfo() {
        // When the manager has no entry for this id and key, the method returns null, and callers
        // then skip building the cloud filter.
        UHomeDeviceInfo uHomeDeviceInfo = UHomeDeviceManager.getInstance().getInfoById(deviceId, deviceKey, "");
        if (uHomeDeviceInfo == null) {
            return null;
        }
        return uHomeDeviceInfo.getDeviceInfo();
    }

    public void initWithDeviceInfo() {
        final DeviceListFilter ctrl = controller;
        //当前焦点控制器活动，且有焦点，那么就不进行初始化了
        if (ctrl != null && ctrl.isStarted()) {
            uSDKLogger.d("logBestList<%s> start init return with focus", deviceKey);
            return;
        }
        DeviceInfo info = findDeviceInfo();
        //如果device的info存在，那么就可以初始化云管道优选器
        if (info != null) {
            uSDKLogger.d("logBestList<%s> start init channel controller with controlStrategy<%s>!", deviceKey, info.getControlStrategy());

            CloudChannelController cloudChannelController = CloudChannelController.create(deviceKey, info.getControlStrategy());
            // A null result from create leaves any previously built cloud filter in place.
            if (cloudChannelController != null) {
                channelController = cloudChannelController;
            }
        }

        if (bestConnect == null) {
            // The best-connect filter is built once and reused on later calls.
            bestConnect = uSDKDeviceManager.getSingleInstance().makeBestConnect();
        }
    }

    /**
     * 判断当前管道是否可以放行
     */
    public boolean isChannelReady() {
        // Both fields are read into locals, so the type check and the isBleEnabled call work on
        // one consistent pair.
        final DeviceListFilter ctrl = controller;
        final CloudChannelController ccc = channelController;
        if(ctrl == null){
            //控制器未生成，直接放行
            return true;
        }else if (ctrl instanceof BestConnectController) {
            //优选连接控制器，直接放行
            return true;
        } else if (ctrl instanceof CloudChannelController && ccc!= null) {
            //云优选器，由云管道控制器决定是否放行
            return ccc.isBleEnabled();
        }

        return true;
    }

    public boolean hasNoController() {
        return controller == null;
    }

    public boolean isControllerActive() {
        // Returns the result of the current filter's tryStop, so controller must already be set.
        return controller.tryStop();
    }

    public boolean isControllerConnected() {
        // Returns the result of the current filter's tryStart, so controller must already be set.
        return controller.tryStart();
    }

    public void refreshChannel(int channel) {
        // Runs first so bestConnect, and channelController if device info exists, are available
        // before one of them is chosen.
        initController();
        final DeviceListFilter old = controller;
        final DeviceInfo info = findDeviceInfo();
        // A channel that DeviceChannel reports as a BLE door lock, or a device whose info marks it
        // as a virtual group, gets bestConnect. Any other device gets the cloud filter if one
        // exists, and falls back to bestConnect otherwise.
        if (isBleBroadcastOnly(channel)) {
            controller = bestConnect;
        } else if (info != null && info.isVirtualGroup()) {
            controller = bestConnect;
        } else {
            if (channelController != null) {
                controller = channelController;
            } else {
                controller = bestConnect;
            }
        }
        // The check compares references, so the line is logged only when a different filter object
        // becomes current.
        if (old != controller) {
            String name = controller == null ? "null" : controller.getFilterName();
            uSDKLogger.d("logBestList<%s> refreshChannel channel is:%d, current controller is:%s", deviceKey, channel, name);
        }
    }

    public final void initController() {
        DeviceListFilter ctrl = controller;
        if (ctrl != null && ctrl.isStarted()) {
            uSDKLogger.d("logBestList<%s> start init return with focus", deviceKey);
            return;
        }

        // Unlike initWithDeviceInfo, an existing cloud filter is never replaced here, and a null
        // result from create is stored as is.
        if (channelController == null) {
            DeviceInfo info = findDeviceInfo();
            if (info != null) {
                channelController = CloudChannelController.create(deviceKey, info.getControlStrategy());
            }
        }

        if (bestConnect == null) {
            bestConnect = uSDKDeviceManager.getSingleInstance().makeBestConnect();
        }
    }

    public List<AbsControlDevice> getNeedConnectDevices(uSDKDevice device, boolean retry, List<AbsControlDevice> devices) {
        // With no controller, or with a null or empty input, a new empty list is returned instead
        // of the input.
        if (controller == null || devices == null || devices.size() <= 0) {
            uSDKLogger.d("logBestList<%s> [getNeedConnectDevices] with empty, so return, current controller is %s",
                    deviceKey, controller);
            return new ArrayList<>();
        } else {
            return controller.selectDevices(device, retry, devices);
        }
    }

    public List<AbsControlDevice> sortDeviceList(uSDKDevice device, boolean retry, List<AbsControlDevice> devices) {
        // The input list is returned unchanged, even when it is null, whenever there is no
        // controller or nothing to sort.
        if (controller == null) {
            uSDKLogger.d("sortDeviceListWithControlRule<%s> with null mControlPriority", deviceKey);
            return devices;
        } else if (devices == null || devices.size() <= 0) {
            uSDKLogger.d("sortDeviceListWithControlRule<%s> with null channels", deviceKey);
            return devices;
        } else {
            return controller.filterDevices(device, retry, devices);
        }
    }

    public final boolean isBleBroadcastOnly(int channel) {
        // Whether the channel counts as BLE broadcast only is decided entirely by
        // DeviceChannel.isBleDoorLock.
        if (DeviceChannel.isBleDoorLock(channel)) {
            uSDKLogger.d("logBestList<%s> [isBLEAndBLEBroadcastOnly] with true, channel<%d>", deviceKey, channel);
            return true;
        }
        return false;
    }

    /**
     * Each call builds a new manager; nothing is cached here.
     */
    public static DeviceChannelManager create(String deviceId, String deviceKey) {
        return new DeviceChannelManager(deviceId, deviceKey);
    }
}
