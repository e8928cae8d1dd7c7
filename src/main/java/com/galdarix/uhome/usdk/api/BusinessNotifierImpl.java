/*
 * Turns internal SDK events into callbacks on application listeners, as the IBusinessNotifier
 * implementation. Each notify method hands its work to UIPoster or AppExecutor and returns at
 * once. The queued task, not the caller, looks up the listeners, so what counts is the
 * registration state when the task runs. When no listener or relay is found, the event is logged
 * as a warning and dropped, not kept for later. destroy calls destroy on the shared UIPoster
 * instance that every manager-wide notify method posts to.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.uhome.usdk.api.interfaces.IBusinessNotifier;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKDeviceManagerListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKManagerListener;
import com.galdarix.uhome.usdk.base.api.ErrorConst;

import java.util.ArrayList;
import java.util.List;

/**
 * Two delivery paths are used. Manager-wide events go to the listener lists of uSDKManager or
 * uSDKDeviceManager, posted through UIPoster. Per-device events run on AppExecutor and go to the
 * single relay returned by device.getListenerManager().
 */
public class BusinessNotifierImpl implements IBusinessNotifier {

    /**
     * Only UIPoster is handed destroy here; AppExecutor, which carries every per-device
     * notification, is not touched by this method.
     */
    @Override
    public void destroy() {
        UIPoster.getInstance().destroy();
    }

    @Override
    public void notifyBusinessMessage(final String message) {
        // The manager listener list is read inside the posted task rather than at call time, so a
        // listener added or removed before the task runs is taken into account.
        UIPoster.getInstance().post(() -> {
            final List<IuSDKManagerListener> ul = uSDKManager.getSingleInstance().getManagerListeners();
            // With no listeners the message is only logged and the task ends; nothing keeps it for
            // listeners that register afterwards.
            if (ul.isEmpty()) {
                uSDKLogger.w("notify business message,message is: %s, but listeners is empty!", message);
                return;
            }
            // Listeners are called one after another in list order within the same task, so an
            // exception thrown by one ends the loop and the ones after it are not called.
            for (final IuSDKManagerListener l : ul) {
                uSDKLogger.d("SDKManagerListener(%s) notify business message,message is: %s", l, message);
                l.onBusinessMessage(message);
            }
        });
    }

    /**
     * Same pattern as notifyBusinessMessage, but it fans out to the device-manager listeners of
     * uSDKDeviceManager through onCloudConnectionStateChange.
     */
    @Override
    public void notifyCloudState(final uSDKCloudConnectionState state) {
        UIPoster.getInstance().post(() -> {
            final List<IuSDKDeviceManagerListener> dl = uSDKDeviceManager.getSingleInstance().getListeners();
            if (dl.isEmpty()) {
                uSDKLogger.w("notify cloud state is %s, but listeners is empty!", state);
                return;
            }
            for (final IuSDKDeviceManagerListener l : dl) {
                uSDKLogger.d("DeviceManagerListener(%s) notify cloud state is : %s", l, state);
                l.onCloudConnectionStateChange(state);
            }
        });
    }

    @Override
    public void notifyDevAlarmChange(final uSDKDevice device, final List<uSDKDeviceAlarm> alarms) {
       // device is first dereferenced inside the task, so a null device fails on the executor
       // thread rather than in the caller.
       AppExecutor.getInstance().execute(()->{
           // The relay is fetched when the task runs; a null result means no relay is set for this
           // device, and the alarm list is dropped after a warning that names both device and
           // sub-device ids.
           DeviceListenerRelay deviceListener = device.getListenerManager();
           if (deviceListener != null) {
               uSDKLogger.d("notify device<%s> alarm msg to listener:%s", device.getDeviceId(), deviceListener.getClass().toString());
               deviceListener.onDeviceAlarm(device, alarms);
           } else {
               uSDKLogger.w("device <%s-%s> listener not register, so give up this alarm msg", device.getDeviceId(), device.getSubDeviceId());
           }
       });
    }

    @Override
    public void notifyDevAttrChange(final uSDKDevice device, final List<uSDKDeviceAttribute> attributes) {
        // This must-level log runs in the caller before the task is queued, so it is written even
        // if the task never runs; a null attribute list logs as length 0 and is still passed on to
        // the relay as null.
        uSDKLogger.must("notifyAttributeChange notify device<%s> attrs-length<%d>",device.getDeviceId(),attributes != null ? attributes.size() : 0);
        AppExecutor.getInstance().execute(() -> {
            DeviceListenerRelay deviceListener = device.getListenerManager();
            if (deviceListener != null) {
                uSDKLogger.d("notifyAttributeChange notify device<%s> attr msg<%s> to listener:%s",device.getDeviceId(),attributes,deviceListener.getClass().toString());
                deviceListener.onDeviceAttributeChange(device, attributes);
            } else {
                uSDKLogger.w("notifyAttributeChange device <%s-%s> listener not register, so give up this device attr change msg",device.getDeviceId(),device.getSubDeviceId());
            }
        });
    }

    /**
     * Device-manager listeners receive only devId through onDeviceBind, on the UIPoster path, in
     * list order.
     */
    @Override
    public void notifyDevBinded(final String bindCode, final String devId) {
        UIPoster.getInstance().post(() -> {
            final List<IuSDKDeviceManagerListener> dl = uSDKDeviceManager.getSingleInstance().getListeners();
            if (dl.isEmpty()) {
                uSDKLogger.w("notify device binded message %s, but listeners is empty!", devId);
                return;
            }
            for (final IuSDKDeviceManagerListener l : dl) {
                uSDKLogger.d("DeviceManagerListener(%s) notify device binded message, devId is : %s", l, devId);
                l.onDeviceBind(devId);
            }
        });
    }

    @Override
    public void notifyDevEventChange(final uSDKDevice device, final List<uSDKDeviceEvent> events) {
        // Mirrors notifyDevAlarmChange: events go unchanged to onDeviceEvent of the device's
        // relay, or are dropped with a warning when the relay is null.
        AppExecutor.getInstance().execute(() -> {
            DeviceListenerRelay deviceListener = device.getListenerManager();
            if (deviceListener != null) {
                uSDKLogger.d("notify device<%s> event msg to listener:%s", device.getDeviceId(), deviceListener.getClass().toString());
                deviceListener.onDeviceEvent(device, events);
            } else {
                uSDKLogger.w("device <%s-%s> listener not register, so give up this event msg", device.getDeviceId(), device.getSubDeviceId());
            }
        });
    }

    /**
     * Counterpart of notifyDevBinded; each device-manager listener gets onDeviceUnBind with devId.
     */
    @Override
    public void notifyDevUnbinded(final String bindCode, final String devId) {
        UIPoster.getInstance().post(() -> {
            final List<IuSDKDeviceManagerListener> dl = uSDKDeviceManager.getSingleInstance().getListeners();
            if (dl.isEmpty()) {
                uSDKLogger.w("notify device unbinded message %s, but listeners is empty!", devId);
                return;
            }
            for (final IuSDKDeviceManagerListener l : dl) {
                uSDKLogger.d("DeviceManagerListener(%s) notify device unbinded message, devId is : %s", l, devId);
                l.onDeviceUnBind(devId);
            }
        });
    }

    @Override
    public void notifyDevicesAdd(final List<uSDKDevice> devices) {
        // notify listeners
        uSDKLogger.must("DeviceManagerListener notify devices add message %s", devices);
        UIPoster.getInstance().post(() -> {
            final List<IuSDKDeviceManagerListener> dl = uSDKDeviceManager.getSingleInstance().getListeners();
            if (dl.isEmpty()) {
                uSDKLogger.w("notify devices add, but listener list empty!");
                return;
            }
            // The same devices list object is handed to every listener, so a change one listener
            // makes to it is seen by the listeners called after it.
            for (IuSDKDeviceManagerListener l : dl) {
                uSDKLogger.d("DeviceManagerListener(%s) notify devices add message %s", l, devices);
                l.onDevicesAdd(devices);
            }
        });
    }

    @Override
    public void notifyDevicesBaseInfoChange(final List<uSDKDevice> devices) {
        // Unlike the other per-device methods, this takes a list and handles every device in one
        // executor task, in list order; a device with no relay is skipped with a warning while the
        // rest still get onDeviceBaseInfoChange.
        AppExecutor.getInstance().execute(() -> {
            for (final uSDKDevice device : devices) {
                if ( device.getListenerManager() != null) {
                    uSDKLogger.d("notify base info changes ,device is:"+ device.toString());
                    device.getListenerManager().onDeviceBaseInfoChange(device);
                } else {
                    uSDKLogger.w("device <%s> listener not register, so give up this device base info msg", device.getDeviceId());
                }
            }
        });
    }

    @Override
    public void notifyDevicesLoadComplete(final List<String> ids) {
        uSDKLogger.must("DeviceManagerListener notify devices load complete %s", ids);
        UIPoster.getInstance().post(() -> {
            final List<IuSDKDeviceManagerListener> dl = uSDKDeviceManager.getSingleInstance().getListeners();
            if (dl.isEmpty()) {
                uSDKLogger.w("notify devices load complete, but listener list empty!");
                return;
            }
            for (final IuSDKDeviceManagerListener l : dl) {
                uSDKLogger.d("DeviceManagerListener(%s) notify devices load complete %s", l, ids);
                l.onDevicesLoadComplete(ids);
            }
        });
    }

    @Override
    public void notifyDevicesRemove(List<uSDKDevice> devices) {
        // notify listeners
        UIPoster.getInstance().post(() -> {
            final List<IuSDKDeviceManagerListener> dl = uSDKDeviceManager.getSingleInstance().getListeners();
            if (dl.isEmpty()) {
                uSDKLogger.w("notify devices remove, but listener list empty!",devices);
                return;
            }
            for (final IuSDKDeviceManagerListener l : dl) {
                uSDKLogger.d("DeviceManagerListener(%s) notify devices remove message %s", l, devices);
                l.onDevicesRemove(devices);
            }
        });
    }

    @Override
    public void notifyOfflineDaysChange(final uSDKDevice device, final int offlineDays) {
        AppExecutor.getInstance().execute(()->{
            DeviceListenerRelay deviceListener = device.getListenerManager();
            if (deviceListener != null) {
                uSDKLogger.d("notify device<%s> OfflineDays<%d> to listener:%s", device.getDeviceId(), offlineDays,deviceListener.getClass().toString());
                deviceListener.onUpdateOfflineDays(device, offlineDays);
            } else {
                uSDKLogger.w("device <%s> listener not register, so give up this device offlineDays<%s> msg", device.getDeviceId(), offlineDays);
            }
        });
    }

    @Override
    public void notifyOnlyConfigStateChange(final uSDKDevice device, final OnlyConfigState onlyConfigState) {
        AppExecutor.getInstance().execute(() -> {
            DeviceListenerRelay deviceListener = device.getListenerManager();
            if (deviceListener != null) {
                uSDKLogger.d("notify device<%s> OnlyConfigState change<%s> msg to listener:%s", device.getDeviceId(), onlyConfigState, deviceListener.getClass().toString());
                deviceListener.onUpdateOnlyConfigState(device, onlyConfigState);
            } else {
                uSDKLogger.w("device <%s> listener not register, so give up this device pid change msg", device.getDeviceId());
            }
        });
    }

    @Override
    public void notifyPidChange(final uSDKDevice device, final String pid) {
        AppExecutor.getInstance().execute(()->{
           DeviceListenerRelay deviceListener = device.getListenerManager();
           if (deviceListener != null) {
               uSDKLogger.d("notify device<%s> pid change<%s> msg to listener:%s", device.getDeviceId(), pid,deviceListener.getClass().toString());
               deviceListener.onUpdatePid(device, pid);
           } else {
               uSDKLogger.w("device <%s> listener not register, so give up this device pid change msg", device.getDeviceId());
           }
        });
    }

    @Override
    public void notifySessionException(final String sessionId) {
        UIPoster.getInstance().post(() -> {
            final List<IuSDKManagerListener> ul = uSDKManager.getSingleInstance().getManagerListeners();
            if (ul.isEmpty()) {
                uSDKLogger.w("notify session exception message %s, but listeners is empty!", sessionId);
                return;
            }
            for (final IuSDKManagerListener l : ul) {
                uSDKLogger.d("SDKManagerListener(%s) notify session exception message, token is: %s", l, sessionId);
                l.onSessionException(sessionId);
            }
        });
    }

    @Override
    public void notifySubDevListChange(final uSDKDevice device, final ArrayList<uSDKDevice> subDevList) {
        AppExecutor.getInstance().execute(()->{
            if (device.getListenerManager() != null) {
                uSDKLogger.d("notify device sub dev list change,device is:"+ device.toString() );
                device.getListenerManager().onSubDeviceListChange(device, subDevList);
            } else {
                uSDKLogger.w("device <%s> listener not register, so give up this device sub dev list change.", device.getDeviceId());
            }
        });
    }

    @Override
    public void notifyWifiConnectErrorCode(final uSDKDevice device, final int wifiConnectErrorCode) {
        AppExecutor.getInstance().execute(() -> {
            // The relay is held here as DeviceListener while other methods hold it as
            // DeviceListenerRelay, so the return type of getListenerManager is assignable to both.
            DeviceListener deviceListener = device.getListenerManager();
            if (deviceListener != null) {
                uSDKLogger.d("notify device<%s> wifiConnectErrorCode<%d> to listener:%s", device.getDeviceId(), wifiConnectErrorCode,deviceListener.getClass().toString());
                deviceListener.onWifiConnectErrorCode(device, wifiConnectErrorCode);
            } else {
                uSDKLogger.w("device <%s> listener not register, so give up this device wifiConnectErrorCode<%s> msg", device.getDeviceId(), wifiConnectErrorCode);
            }
        });
    }

    @Override
    public void notifyWifiOnlineStateChange(final uSDKDevice device, final uSDKDeviceOnlineState onlineState) {
        AppExecutor.getInstance().execute(() -> {
            DeviceListenerRelay deviceListener = device.getListenerManager();
                if (deviceListener != null) {
                    uSDKLogger.d("notify device<%s> wifiOnlineState<%s> to listener:%s", device.getDeviceId(), onlineState,deviceListener.getClass().toString());
                    deviceListener.onWifiOnlineState(device, onlineState);
                } else {
                    uSDKLogger.w("device <%s> listener not register, so give up this device wifiOnlineState<%s> msg", device.getDeviceId(), onlineState);
                }
        });
    }

    @Override
    public void onConnectError(final uSDKDevice device, final ErrorConst errorConst) {
        AppExecutor.getInstance().execute(() -> {
            DeviceListener deviceListener = device.getListenerManager();
            if (deviceListener != null) {
                uSDKLogger.d("notify device<%s> errorConst %s msg to listener:%s", device.getDeviceId(),errorConst.toString(),deviceListener.getClass().toString());
                deviceListener.onConnectError(device, errorConst);
            } else {
                uSDKLogger.w("device <%s> listener not register, so give up this device errorConst change msg", device.toString());
            }
        });
    }

    @Override
    public void notifyDevOnlineStatusChange(final uSDKDevice device, final uSDKDeviceStatusConst onlineState, final int statusUpdateTime) {
        uSDKLogger.must("notify device<%s> online status change<%s-%s>", device.getDeviceId(), onlineState, device.getNetType());
        AppExecutor.getInstance().execute(() -> {
            DeviceListenerRelay deviceListener = device.getListenerManager();
            if (deviceListener != null) {
                uSDKLogger.d("notify device<%s> online status change<%s-%s> msg to listener:%s", device.getDeviceId(), onlineState, device.getNetType(),deviceListener.getClass().toString());
                deviceListener.onDeviceOnlineStatusChange(device, onlineState, statusUpdateTime);
            } else {
                uSDKLogger.w("device <%s> listener not register, so give up this device online status change msg", device.toString());
            }
        });
    }

    /**
     * Overload of notifyDevAttrChange that also carries traceId and timestamp; it calls
     * onNotifyDevAttrChange instead of onDeviceAttributeChange and writes no must-level log in the
     * caller.
     */
    @Override
    public void notifyDevAttrChange(final uSDKDevice device, final List<uSDKDeviceAttribute> attributes, final String traceId, final long timestamp) {
        AppExecutor.getInstance().execute(()->{
            DeviceListenerRelay deviceListener = device.getListenerManager();
            if (deviceListener != null) {
                uSDKLogger.d("notifyAttributeChange notify device<%s> traceId<%s> attr msg<%s> to listener:%s",device.getDeviceId(),traceId,attributes,deviceListener.getClass().toString());
                deviceListener.onNotifyDevAttrChange(device, attributes,traceId, timestamp);
            } else {
                uSDKLogger.w("notifyAttributeChange device <%s-%s> listener not register, so give up this device attr change msg",device.getDeviceId(),device.getSubDeviceId());
            }
        });
    }
}
