/*
 * Fans cloud events out to registered listeners. Handlers call getInstance() and then one notify
 * method, which captures its arguments and loops over the listener set, making one
 * CloudNotifyListener callback per listener. Most loops are handed to
 * NotifierHandler.dispatchToThread, some with a device id, serial number, code or id list as an
 * extra argument. notifyTraceReported goes through TraceUtils.lazyTrace instead, and
 * notifyDeviceAddPro runs on the caller's thread against a second set of DeviceAttributeListener
 * objects. notifyDeviceInfoChanged also writes into the device record after notifying.
 */
package com.galdarix.uhome.control.cloud.handler;

import app.cloud.DeviceAttributeListener;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.json.notify.PlcSlaveDevBindNotify;
import com.galdarix.uhome.control.cloud.json.notify.UmeshDevContentNotify;
import com.galdarix.uhome.trace.util.TraceUtils;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.handler.NotifierHandler;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 设备云事件通知。
 */
public class CloudEventDispatcher extends NotifierHandler {

    /**
     * Copy-on-write set: duplicates are ignored, callbacks run in registration order, and each
     * loop walks a snapshot. A listener added or removed during a dispatch therefore does not
     * change the loop already running.
     */
    public final Set<CloudNotifyListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Separate set that only notifyDeviceAddPro reads; it has the same copy-on-write behaviour.
     */
    public final Set<DeviceAttributeListener> addProListeners = new CopyOnWriteArraySet<>();

    public CloudEventDispatcher() {}

    /**
     * The holder builds the shared instance when the class is first initialized, which the JVM
     * does once and thread-safely. The public constructor can still make other instances, but
     * their listener sets are never reached by the handlers, which all call getInstance().
     */
    public static class SingletonHolder {
        public static final CloudEventDispatcher instance = new CloudEventDispatcher();

        public static CloudEventDispatcher getInstance() {
            return instance;
        }
    }

    public static CloudEventDispatcher getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Null is ignored, and registering the same listener twice leaves a single entry.
     */
    public void addListener(final CloudNotifyListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Null is ignored, and removing a listener that was never added changes nothing.
     */
    public void removeListener(final CloudNotifyListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public void addDeviceAddProListener(DeviceAttributeListener listener) {
        if (listener != null) {
            addProListeners.add(listener);
        }
    }

    public void removeDeviceAddProListener(DeviceAttributeListener listener) {
        if (listener != null) {
            addProListeners.remove(listener);
        }
    }

    /**
     * Delivers the id to each listener's onDeviceRemoved; CloudBusinessHandler calls this with the
     * notification's info string.
     */
    public void notifyDeviceLoaded(final String deviceId) {
        dispatchToThread(() -> {
            for (CloudNotifyListener listener : listeners) {
                listener.onDeviceRemoved(deviceId);
            }
        });
    }

    public void notifyDeviceDeleted(final String deviceId) {
        dispatchToThread(() -> {
            for (CloudNotifyListener listener : listeners) {
                listener.onDeviceDeleted(deviceId);
            }
        });
    }

    /**
     * MqttGenMsgDown143NotifyHandler calls this with the decoded pairState as status; listeners
     * receive it through onDeviceState.
     */
    public void notifyDeviceStateChanged(final String deviceId, final int status) {
        dispatchToThread(deviceId, () -> {
            for (CloudNotifyListener listener : listeners) {
                listener.onDeviceState(deviceId, status);
            }
        });
    }

    /**
     * sleepState is not passed to onDeviceInfo; it only reaches the device record below.
     */
    public void notifyDeviceInfoChanged(final String deviceId, final int type, final String name, final int lv, final Integer sleepState, final String desc,
                                        final int push) {
        dispatchToThread(deviceId, () -> {
            for (CloudNotifyListener listener : listeners) {
                listener.onDeviceInfo(deviceId, type, name, lv, desc, push);
            }

            // This runs after every listener has been called inside the same task, so a listener
            // reading the record during its callback still sees the old online value and sleep
            // state. newIfAbsent builds a record from desc and deviceId when none exists. type is
            // then stored as the online value, and sleepState is passed to setSleepState as is,
            // null included.
            final DeviceInfo info = UHomeDeviceManager.getInstance().newIfAbsent(desc, deviceId).getDeviceInfo();
            info.getCloudInfo().setIsOnline(type);
            info.setSleepState(sleepState);
        });
    }

    /**
     * Calls onDeviceFlag. CloudStateHandler calls this with the notification's state in the
     * deviceId slot and errNo as status.
     */
    public void notifyDeviceUpdated(final String deviceId, final int status) {
        dispatchToThread(() -> {
            for (CloudNotifyListener listener : listeners) {
                listener.onDeviceFlag(deviceId, status);
            }
        });
    }

    /**
     * Listeners receive the status through onDeviceError.
     */
    public void notifyDeviceOffline(final String deviceId, final int status) {
        dispatchToThread(deviceId, () -> {
            for (CloudNotifyListener listener : listeners) {
                listener.onDeviceError(deviceId, status);
            }
        });
    }

    public void notifyDeviceValueChanged(final String deviceId, final int commandId, final int commandValue) {
        dispatchToThread(deviceId, () -> {
            for (CloudNotifyListener listener : listeners) {
                listener.onDeviceAttr(deviceId, commandId, commandValue);
            }
        });
    }

    public void notifyDeviceExtendedChanged(final String deviceId, final int errorCode, final int commandId, final String description, final int commandValue) {
        dispatchToThread(deviceId, () -> {
            for (CloudNotifyListener listener : listeners) {
                listener.onDeviceAttrDetail(deviceId, errorCode, commandId, description, commandValue);
            }
        });
    }

    public void notifyDeviceMultiChanged(final String devId, final String uDevId, final String mn, final int cc, final int vn, final String bindSn) {
        dispatchToThread(devId, () -> {
            for (CloudNotifyListener listener : listeners) {
                listener.onDeviceProfile(devId, uDevId, mn, cc, vn, bindSn);
            }
        });
    }

    /**
     * Here the extra dispatch argument is sn rather than deviceId, and listeners receive sn as
     * onDeviceTokenResult's second argument.
     */
    public void notifyDeviceStringChanged(final String deviceId, final String sn) {
        dispatchToThread(sn, () -> {
            for (CloudNotifyListener listener : listeners) {
                listener.onDeviceTokenResult(deviceId, sn);
            }
        });
    }

    public void notifyUmeshContentReceived(final String deviceId, final UmeshDevContentNotify deviceInfo) {
        dispatchToThread(deviceId, () -> {
            for (CloudNotifyListener listener : listeners) {
                listener.onUmeshContent(deviceId, deviceInfo);
            }
        });
    }

    public void notifyUmeshContentUpdated(final String deviceId, final UmeshDevContentNotify deviceInfo) {
        dispatchToThread(deviceId, () -> {
            for (CloudNotifyListener listener : listeners) {
                listener.onUmeshUpdate(deviceId, deviceInfo);
            }
        });
    }


    public void notifyPlcSlaveBound(final String deviceId, final PlcSlaveDevBindNotify deviceBind) {
        dispatchToThread(deviceId, () -> {
            for (CloudNotifyListener listener : listeners) {
                listener.onPlcSlaveBind(deviceId, deviceBind);
            }
        });
    }

    /**
     * The extra dispatch argument is uPcode, and the six strings go to onDeviceBound unchanged and
     * in order.
     */
    public void notifyBusinessReported(final String upid, final String uPcode, final String upCodeT, final String status, final String errno, final String timedEpoch) {
        dispatchToThread(uPcode, () -> {
            for (CloudNotifyListener listener : listeners) {
                listener.onDeviceBound(upid, uPcode, upCodeT, status, errno, timedEpoch);
            }
        });
    }

    /**
     * Runs on the calling thread rather than through dispatchToThread. It logs and skips any null
     * entry that reached the public set without going through addDeviceAddProListener. An
     * exception thrown by one listener stops the remaining ones.
     */
    public void notifyDeviceAddPro(String deviceId, String deviceUpid) {
        for (DeviceAttributeListener listener : addProListeners) {
            if (listener == null) {
                uSDKLogger.d("%s notifyDeviceAddPro callback is null, just skip", deviceId);
                continue;
            }

            listener.onAttributeChanged(deviceId, deviceUpid);
        }
    }

    public void notifyDeviceFlagChanged(final String deviceId, final int tag, final boolean flag, final String deviceType) {
        dispatchToThread(deviceId, () -> {
            for (CloudNotifyListener listener : listeners) {
                listener.onDeviceOnline(deviceId, tag, flag, deviceType);
            }
        });
    }

    public void notifyTraceReported(final String event, final String traceId, final String type, final String deviceId, final long timestamp,
                                    final int code) {
        // This goes to TraceUtils.lazyTrace instead of dispatchToThread; listeners get the six
        // arguments in order through onDeviceTimed.
        TraceUtils.lazyTrace(() -> {
            for (CloudNotifyListener listener : listeners) {
                listener.onDeviceTimed(event, traceId, type, deviceId, timestamp, code);
            }
        });
    }

    /**
     * The three transaction methods use the dispatchToThread overload that takes no id.
     */
    public void notifyHandleChanged(final long transId, final int state) {
        dispatchToThread(() -> {
            for (CloudNotifyListener listener : listeners) {
                listener.onSeqResult(transId, state);
            }
        });
    }

    public void notifyHandleStateChanged(final long transId, final String handle, final int status) {
        dispatchToThread(() -> {
            for (CloudNotifyListener listener : listeners) {
                listener.onSeqDevResult(transId, handle, status);
            }
        });
    }

    /**
     * status is a String here and becomes onSeqDevStatus's third argument, and connect becomes its
     * fourth.
     */
    public void notifyHandleDataChanged(final long transId, final String resources, final String status, final int connect) {
        dispatchToThread(() -> {
            for (CloudNotifyListener listener : listeners) {
                listener.onSeqDevStatus(transId, resources, status, connect);
            }
        });
    }

    public void notifyDevicesLoaded(final List<String> deviceIds) {
        // The same list object is both the extra dispatch argument and the value each listener
        // receives, so changes the caller makes to it afterwards may be visible to listeners.
        dispatchToThread(deviceIds, () -> {
            for (CloudNotifyListener listener : listeners) {
                listener.notifyDevicesLoadComplete(deviceIds);
            }
        });
    }
}
