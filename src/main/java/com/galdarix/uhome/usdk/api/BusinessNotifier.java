/*
 * Fans out SDK events (cloud state, device attributes, alarms, binding, online status and device
 * list changes) to every registered IBusinessNotifier through a process-wide singleton. Listeners
 * are held in a copy-on-write list, so registration can change while a notification loop runs
 * without disturbing that loop. Most notify methods forward their arguments unchanged. Only the
 * device add and remove paths first filter their lists by the device manager's interested types,
 * and the base-info and sub-device paths drop null or empty lists. destroy tears down every
 * listener and clears the list, so notifiers must be added again to receive further events.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.api.interfaces.IBusinessNotifier;
import com.galdarix.uhome.usdk.base.api.ErrorConst;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BusinessNotifier {

    /**
     * Iteration in the notify methods works on a snapshot. A listener that adds or removes itself
     * inside a callback causes no ConcurrentModificationException, and the change applies from the
     * next notification.
     */
    private List<IBusinessNotifier> mNotifiers = new CopyOnWriteArrayList<>();

    /**
     * 获取单例
     */
    public static BusinessNotifier getInstance() {
        return BusinessNotifierHolder.instance;
    }

    /**
     * Holder idiom: the JVM creates the instance lazily and exactly once, on the first getInstance
     * call, without explicit locking.
     */
    public static class BusinessNotifierHolder{
        public static final BusinessNotifier instance = new BusinessNotifier();
    }

    private BusinessNotifier() {

    }

    /**
     * 监听
     */
    public void addNotifier(IBusinessNotifier notifier) {
        // Null is ignored, but the same listener added twice is stored twice and then receives
        // every event twice.
        if (notifier != null) {
            mNotifiers.add(notifier);
        }
    }

    /**
     * 取消监听
     */
    public void removeNotifier(IBusinessNotifier notifier) {
        // Removes only the first matching entry, so a listener that was added twice stays
        // registered once.
        mNotifiers.remove(notifier);
    }

    /**
     * 释放
     */
    public void destroy() {
        // Each listener's destroy runs before the list is cleared; if one throws, the remaining
        // listeners are neither destroyed nor removed.
        for (IBusinessNotifier notifier : mNotifiers) {
            notifier.destroy();
        }
        mNotifiers.clear();
    }

    /**
     * Listeners are called synchronously on the caller's thread in registration order, and an
     * exception from one stops delivery to the listeners after it.
     */
    public void notifyBusinessMessage(String msg) {
        for (IBusinessNotifier notifier : mNotifiers) {
            notifier.notifyBusinessMessage(msg);
        }
    }

    public void notifyCloudState(uSDKCloudConnectionState state) {
        for (IBusinessNotifier notifier : mNotifiers) {
            notifier.notifyCloudState(state);
        }
    }

    public void notifyDevAlarmChange(uSDKDevice device, List<uSDKDeviceAlarm> devAlarmList) {
        for (IBusinessNotifier notifier : mNotifiers) {
            notifier.notifyDevAlarmChange(device, devAlarmList);
        }
    }

    public void notifyDevAttrChange(uSDKDevice device, List<uSDKDeviceAttribute> devAttrList) {
        for (IBusinessNotifier notifier : mNotifiers) {
            notifier.notifyDevAttrChange(device, devAttrList);
        }
    }

    public void notifyDevAttrChange(uSDKDevice device, List<uSDKDeviceAttribute> devAttrList ,String tag,long version) {
        for (IBusinessNotifier notifier : mNotifiers) {
            notifier.notifyDevAttrChange(device, devAttrList,tag,version);
        }
    }

    public void notifyDevBinded(String deviceId, String reason) {
        for (IBusinessNotifier notifier : mNotifiers) {
            notifier.notifyDevBinded(deviceId, reason);
        }
    }

    public void notifyDevEventChange(uSDKDevice device, List<uSDKDeviceEvent> eventList) {
        for (IBusinessNotifier notifier : mNotifiers) {
            notifier.notifyDevEventChange(device, eventList);
        }
    }

    public void notifyDevOnlineStatusChange(uSDKDevice device,  uSDKDeviceStatusConst deviceStatus, int deviceStatusCause) {
        for (IBusinessNotifier notifier : mNotifiers) {
            notifier.notifyDevOnlineStatusChange(device,deviceStatus,deviceStatusCause);
        }
    }

    public void notifyDevUnbinded(String deviceId, String reason) {
        for (IBusinessNotifier notifier : mNotifiers) {
            notifier.notifyDevUnbinded(deviceId, reason);
        }
    }

    public void notifyDeviceOfflineDaysChange(uSDKDevice device, int offlineDays) {
        for (IBusinessNotifier notifier : mNotifiers) {
            notifier.notifyOfflineDaysChange(device, offlineDays);
        }
    }

    public void notifyDevicePidChange(uSDKDevice device, String pid) {
        for (IBusinessNotifier notifier : mNotifiers) {
            notifier.notifyPidChange(device,pid);
        }
    }

    public void notifyDevicesAdd(ArrayList<uSDKDevice> deviceList) {
        // Interested types are read from uSDKDeviceManager on every call, so changing them affects
        // the next notification without re-registering listeners.
        ArrayList<uSDKDeviceTypeConst> interestedDeviceTypes = uSDKDeviceManager.getSingleInstance().getInterestedDeviceTypes();
        ArrayList<uSDKDevice> filterDevices = MacAddressUtil.filterDevicesByType(deviceList, interestedDeviceTypes);
        // A null or empty filtered list is only logged as an error, so listeners receive only
        // non-empty lists of devices of interested types.
        if (filterDevices != null && !filterDevices.isEmpty()) {
            for (IBusinessNotifier notifier : mNotifiers) {
                notifier.notifyDevicesAdd(filterDevices);
            }
        } else {
            uSDKLogger.e("try to notify device add,but no suitable devices for %s", interestedDeviceTypes);
        }
    }

    public void notifyDevicesBaseInfoChange(List<uSDKDevice> deviceList) {
        // Unlike most notify methods, this one returns early with an error log, so listeners never
        // see an empty base-info change.
        if (deviceList == null || deviceList.isEmpty()) {
            uSDKLogger.e("try to notify device base info change,but device list is:%s ", deviceList);
            return;
        }
        for (IBusinessNotifier notifier : mNotifiers) {
            notifier.notifyDevicesBaseInfoChange(deviceList);
        }
    }

    public void notifyDevicesLoadComplete(List<String> devList) {
        for (IBusinessNotifier notifier : mNotifiers) {
            notifier.notifyDevicesLoadComplete(devList);
        }
    }

    public void notifyDevicesRemove(ArrayList<uSDKDevice> deviceList, uSDKDeviceTypeConst... deviceType) {
        // Uses the same filter as notifyDevicesAdd, so removals reach listeners only for devices
        // of the currently interested types.
        ArrayList<uSDKDeviceTypeConst> interestedDeviceTypes = uSDKDeviceManager.getSingleInstance().getInterestedDeviceTypes();
        ArrayList<uSDKDevice> filterDevices = MacAddressUtil.filterDevicesByType(deviceList, interestedDeviceTypes);
        if (filterDevices != null && !filterDevices.isEmpty()) {
            for (IBusinessNotifier notifier : mNotifiers) {
                notifier.notifyDevicesRemove(filterDevices);
            }
        } else {
            uSDKLogger.e("try to notify device remove,but no suitable devices for %s", interestedDeviceTypes);
        }
    }

    public void notifyOnlyConfigStateChange(uSDKDevice device, OnlyConfigState state) {
        for (IBusinessNotifier notifier : mNotifiers) {
            notifier.notifyOnlyConfigStateChange(device, state);
        }
    }

    public void notifySessionException(String excdesc) {
        for (IBusinessNotifier notifier : mNotifiers) {
            notifier.notifySessionException(excdesc);
        }
    }

    public void notifySubDevListChange(uSDKDevice device, ArrayList<uSDKDevice> subDeviceList) {
        // Null or empty sub-device lists are dropped silently, whereas the add and remove paths
        // log an error.
        if (subDeviceList != null && !subDeviceList.isEmpty()) {
            uSDKLogger.i("notifySubDevListChange---"+subDeviceList.size());
            for (IBusinessNotifier notifier : mNotifiers) {
                notifier.notifySubDevListChange(device, subDeviceList);
            }
        }
    }

    public void notifyWifiConnectErrorCode(uSDKDevice device, int wifiConnectErrorCode) {
        for (IBusinessNotifier notifier : mNotifiers) {
            notifier.notifyWifiConnectErrorCode(device, wifiConnectErrorCode);
        }
    }

    public void notifyWifiOnlineStateChange(uSDKDevice device, uSDKDeviceOnlineState wifiOnlineState) {
        for (IBusinessNotifier notifier : mNotifiers) {
            notifier.notifyWifiOnlineStateChange(device, wifiOnlineState);
        }
    }

    public void onConnectError(uSDKDevice uSdkDevice, ErrorConst ec) {
        for (IBusinessNotifier notifier : mNotifiers) {
            notifier.onConnectError(uSdkDevice, ec);
        }
    }

}
