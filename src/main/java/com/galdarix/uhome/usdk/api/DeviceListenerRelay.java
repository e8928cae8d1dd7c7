/*
 * Forwards each callback from a device to two kinds of receiver: one optional app listener held in
 * appListener, and a list of DeviceListener objects filled through addListener. In most callbacks
 * the app listener is called first, then each list entry in the order it was added. Some callbacks
 * reach the app listener only when it is also a DeviceListener or an
 * IuSDKDeviceListenerWithResource. When the app listener is missing or of the wrong type, the miss
 * is logged instead. onNotifyDevAttrChange goes only to the list, and the two Wi-Fi callbacks go
 * only to the app listener or to the superclass.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.api.FOTAStatusInfo;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKDeviceListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKDeviceListenerWithResource;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The relay is itself a DeviceListener, so it receives the same callbacks it forwards. Each
 * override passes its arguments on unchanged.
 */
public class DeviceListenerRelay extends DeviceListener {
    /**
     * Matched against the exact runtime class name in countSceneServiceListeners. Comparing by
     * string needs no compile-time reference to that class, and subclasses of it are not counted.
     */
    public final static String SCENE_SERVICE_CLASS_NAME = "com.galdarix.uhome.scene.service.LocalSceneService";
    /**
     * Holds at most one app listener, replaced by setAppListener. While it is null, every callback
     * skips app delivery and logs the miss instead.
     */
    public IuSDKDeviceListener appListener;
    /**
     * Copy-on-write, so each dispatch loop iterates over a snapshot. A listener that adds or
     * removes listeners from inside a callback does not disturb the loop, and the change first
     * takes effect on the next callback. The list itself allows duplicates, so addListener has to
     * screen them out.
     */
    public final CopyOnWriteArrayList<DeviceListener> listeners;
    /**
     * The device this relay belongs to. Callbacks with no device parameter, or whose parameter
     * shadows this field, log this id, so it must be non-null for them.
     */
    public final uSDKDevice device;

    /**
     * Constructor.
     *
     * @param device #uSDKDevice#
     */
    public DeviceListenerRelay(uSDKDevice device) {
        super();
        this.device = device;
        // Starts empty, so only the app listener, if set, hears callbacks until addListener is
        // called.
        listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Does not check the list. If the same object is also added through addListener, it is called
     * twice for callbacks that use both paths.
     */
    public void setAppListener(IuSDKDeviceListener appListener) {
        this.appListener = appListener;
    }

    /**
     * Membership uses the listener's equals, not identity, unless equals is left as the default.
     */
    public boolean containsListener(DeviceListener listener) {
        return listeners.contains(listener);
    }

    /**
     * Removes the first equal entry and does nothing when none is present. A loop already running
     * still delivers to the removed listener from its snapshot.
     */
    public void removeListener(DeviceListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onBLEHistoryData(uSDKDevice usdkDevice, int dataType, int curDataPackNum, byte[] value) {
        // This callback reaches the app listener only when it is also a DeviceListener. instanceof
        // is false for null, so a missing app listener and a plain IuSDKDeviceListener both take
        // the logging branch.
        if (appListener != null && appListener instanceof DeviceListener) {
            ((DeviceListener) appListener).onBLEHistoryData(usdkDevice, dataType, curDataPackNum, value);
        } else {
            // A null device is logged with an empty id rather than dereferenced.
            uSDKLogger.d("device<%s> notify to appSet fail", usdkDevice == null ? "" : usdkDevice.getDeviceId());
        }

        uSDKLogger.d("device<%s> notify onBLEHistoryData to appAdd listSize %d", usdkDevice == null ? "" : usdkDevice.getDeviceId(), listeners.size());

        // The list entries run after the app listener, in insertion order, on the calling thread.
        for (DeviceListener listener : listeners) {
            listener.onBLEHistoryData(usdkDevice, dataType, curDataPackNum, value);
        }
    }

    @Override
    public void onBLERealTimeData(uSDKDevice usdkDevice, byte[] data) {
        if (appListener != null && appListener instanceof DeviceListener) {
            ((DeviceListener) appListener).onBLERealTimeData(usdkDevice, data);
        } else {
            uSDKLogger.d("device<%s> notify to appSet fail", usdkDevice == null ? "" : usdkDevice.getDeviceId());
        }
        uSDKLogger.d("device<%s> notify onBLERealTimeData to appAdd listSize %d", usdkDevice == null ? "" : usdkDevice.getDeviceId(), listeners.size());

        for (DeviceListener listener : listeners) {
            listener.onBLERealTimeData(usdkDevice, data);
        }
    }

    @Override
    public void onBoardFOTAStatusChange(uSDKDevice usdkDevice, FOTAStatusInfo statusInfo) {
        // The id is computed once because both log lines below need it.
        String deviceId = usdkDevice == null ? "" : usdkDevice.getDeviceId();

        if (appListener != null && appListener instanceof DeviceListener) {
            ((DeviceListener) appListener).onBoardFOTAStatusChange(usdkDevice, statusInfo);
        } else {
            uSDKLogger.d("device<%s> notify to appSet fail", deviceId);
        }
        // statusInfo and its error info must be non-null, since the format arguments dereference
        // both. This line runs after the app listener has been called, so a null would stop
        // delivery to the list entries only.
        uSDKLogger.d("device<%s> notify onBoardFOTAStatusChange(%d, %d) to appAdd listSize %d",
                deviceId,
                statusInfo.getUpgradeStatus(),
                statusInfo.getUpgradeErrorInfo().getCode(),
                listeners.size());

        for (DeviceListener listener : listeners) {
            listener.onBoardFOTAStatusChange(usdkDevice, statusInfo);
        }
    }

    @Override
    public void onDeviceActiveOfflineCauseChange(uSDKDevice usdkDevice, DeviceActiveOfflineCause activeCause) {
        String deviceId = usdkDevice == null ? "" : usdkDevice.getDeviceId();
        // Called directly through IuSDKDeviceListener, so any non-null app listener receives this,
        // unlike the callbacks that require a DeviceListener.
        if (appListener == null) {
            uSDKLogger.d("device<%s> notify to appSet fail with onDeviceActiveOfflineCauseChange", deviceId);
        } else {
            appListener.onDeviceActiveOfflineCauseChange(usdkDevice, activeCause);
        }
        uSDKLogger.d("device<%s> notify onDeviceActiveOfflineCauseChange(%s) to appAdd listSize %d", deviceId, activeCause, listeners.size());

        for (DeviceListener listener : listeners) {
            listener.onDeviceActiveOfflineCauseChange(usdkDevice, activeCause);
        }
    }

    @Override
    public void onDeviceAlarm(uSDKDevice usdkDevice, List<uSDKDeviceAlarm> alertList) {
        // No type check is made, so any non-null app listener gets alarms; only a null one is
        // logged.
        if (appListener != null) {
            appListener.onDeviceAlarm(usdkDevice, alertList);
        } else {
            uSDKLogger.d("device<%s> notify to appSet fail", usdkDevice == null ? "" : usdkDevice.getDeviceId());
        }

        uSDKLogger.d("device<%s> notify onDeviceAlarm to appAdd listSize %d", usdkDevice == null ? "" : usdkDevice.getDeviceId(), listeners.size());

        for (DeviceListener listener : listeners) {
            listener.onDeviceAlarm(usdkDevice, alertList);
        }
    }

    @Override
    public void onDeviceAttributeChange(uSDKDevice usdkDevice, List<uSDKDeviceAttribute> attributes) {
        // Same pattern as onDeviceAlarm: any non-null app listener is called, then every list
        // entry.
        if (appListener != null) {
            appListener.onDeviceAttributeChange(usdkDevice, attributes);
        } else {
            uSDKLogger.d("device<%s> notify to appSet fail", usdkDevice == null ? "" : usdkDevice.getDeviceId());
        }

        uSDKLogger.d("device<%s> notify onDeviceAttributeChange to appAdd listSize %d", usdkDevice == null ? "" : usdkDevice.getDeviceId(), listeners.size());

        for (DeviceListener listener : listeners) {
            listener.onDeviceAttributeChange(usdkDevice, attributes);
        }
    }

    @Override
    public void onDeviceBaseInfoChange(uSDKDevice usdkDevice) {
        if (appListener != null) {
            appListener.onDeviceBaseInfoChange(usdkDevice);
        } else {
            uSDKLogger.d("device<%s> notify to appSet fail", usdkDevice == null ? "" : usdkDevice.getDeviceId());
        }

        uSDKLogger.d("device<%s> notify onDeviceBaseInfoChange to appAdd listSize %d", usdkDevice == null ? "" : usdkDevice.getDeviceId(), listeners.size());

        for (DeviceListener listener : listeners) {
            listener.onDeviceBaseInfoChange(usdkDevice);
        }
    }

    @Override
    public void onDeviceEvent(uSDKDevice usdkDevice, List<uSDKDeviceEvent> events) {
        if (appListener != null) {
            appListener.onDeviceEvent(usdkDevice, events);
        } else {
            uSDKLogger.d("device<%s> notify to appSet fail", usdkDevice == null ? "" : usdkDevice.getDeviceId());
        }

        uSDKLogger.d("device<%s> notify onDeviceEvent to appAdd listSize %d", usdkDevice == null ? "" : usdkDevice.getDeviceId(), listeners.size());

        for (DeviceListener listener : listeners) {
            listener.onDeviceEvent(usdkDevice, events);
        }
    }

    @Override
    public void onDeviceOnlineStatusChange(uSDKDevice usdkDevice, uSDKDeviceStatusConst devStatus, int errorCode) {
        // The error code is passed through unchanged to the app listener and to each list entry.
        if (appListener != null) {
            appListener.onDeviceOnlineStatusChange(usdkDevice, devStatus, errorCode);
        } else {
            uSDKLogger.d("device<%s> notify to appSet fail", usdkDevice == null ? "" : usdkDevice.getDeviceId());
        }

        uSDKLogger.d("device<%s> notify onDeviceOnlineStatusChange to appAdd listSize %d", usdkDevice == null ? "" : usdkDevice.getDeviceId(), listeners.size());

        for (DeviceListener listener : listeners) {
            listener.onDeviceOnlineStatusChange(usdkDevice, devStatus, errorCode);
        }
    }

    @Override
    public void onDeviceSleepStateChange(uSDKDevice usdkDevice, DeviceSleepState state) {
        String deviceId = usdkDevice == null ? "" : usdkDevice.getDeviceId();
        // The test is inverted compared with the methods above, but the order is the same: app
        // listener first, then the list.
        if (appListener == null) {
            uSDKLogger.d("device<%s> notify to appSet fail with onDeviceSleepStateChange", deviceId);
        } else {
            appListener.onDeviceSleepStateChange(usdkDevice, state);
        }
        uSDKLogger.d("device<%s> notify onDeviceSleepStateChange(%s) to appAdd listSize %d", deviceId, state, listeners.size());

        for (DeviceListener listener : listeners) {
            listener.onDeviceSleepStateChange(usdkDevice, state);
        }
    }

    @Override
    public void onNotifyDevAttrChange(uSDKDevice usdkDevice, List<uSDKDeviceAttribute> attributes, String type, long elapsedRealtime) {
        // The app listener is never called here; only list entries receive this callback. The log
        // text names onDeviceAttributeChange, so the two callbacks print the same message.
        uSDKLogger.d("device<%s> notify onDeviceAttributeChange to appAdd listSize %d", usdkDevice == null ? "" : usdkDevice.getDeviceId(), listeners.size());

        for (DeviceListener listener : listeners) {
            listener.onNotifyDevAttrChange(usdkDevice, attributes, type, elapsedRealtime);
        }
    }

    @Override
    public void onQCConnectTimeout(QCConnectTimeoutType timeoutType) {
        // There is no device argument, and the fallback logs a warning rather than a debug line.
        // It fires whenever no DeviceListener app listener is set, including when none is set at
        // all. No list-size line is logged.
        if (appListener != null && appListener instanceof DeviceListener) {
            ((DeviceListener) appListener).onQCConnectTimeout(timeoutType);
        } else {
            uSDKLogger.w("device IuSDKDeviceListener is obsolete and is no longer supported. Use addDeviceListener instead!");
        }

        for (DeviceListener listener : listeners) {
            listener.onQCConnectTimeout(timeoutType);
        }
    }

    @Override
    public void onReceive(uSDKDevice usdkDevice, String property, byte[] data) {
        // Delivered to the app listener only when it implements IuSDKDeviceListenerWithResource.
        // An app listener that lacks that interface is skipped even if it is a DeviceListener.
        if (appListener != null && appListener instanceof IuSDKDeviceListenerWithResource) {
            ((IuSDKDeviceListenerWithResource) appListener).onReceive(usdkDevice, property, data);
        } else {
            uSDKLogger.d("device<%s> notify to appSet fail", usdkDevice == null ? "" : usdkDevice.getDeviceId());
        }

        uSDKLogger.d("device<%s> notify onReceive to appAdd listSize %d", usdkDevice == null ? "" : usdkDevice.getDeviceId(), listeners.size());

        for (DeviceListener listener : listeners) {
            listener.onReceive(usdkDevice, property, data);
        }
    }

    @Override
    public void onReceiveDecodeResource(uSDKDevice usdkDevice, String names, String bizParaValue) {
        // Uses the same IuSDKDeviceListenerWithResource check as onReceive. The names and
        // bizParaValue strings are forwarded untouched.
        if (appListener != null && appListener instanceof IuSDKDeviceListenerWithResource) {
            ((IuSDKDeviceListenerWithResource) appListener).onReceiveDecodeResource(usdkDevice, names, bizParaValue);
        } else {
            uSDKLogger.d("device<%s> notify to appSet fail", usdkDevice == null ? "" : usdkDevice.getDeviceId());
        }

        uSDKLogger.d("device<%s> notify onReceiveDecodeResource to appAdd listSize %d", usdkDevice == null ? "" : usdkDevice.getDeviceId(), listeners.size());

        for (DeviceListener listener : listeners) {
            listener.onReceiveDecodeResource(usdkDevice, names, bizParaValue);
        }
    }

    @Override
    public void onReceivePLCSlaveDevice(String bindSn, uSDKDevice device, uSDKError error) {
        if (appListener != null && appListener instanceof DeviceListener) {
            ((DeviceListener) appListener).onReceivePLCSlaveDevice(bindSn, device, error);
        } else {
            // The parameter named device shadows the field. This line logs the relay's own device
            // via this.device, while the parameter is what gets forwarded.
            uSDKLogger.d("onReceivePLCSlaveDevice: device<%s> notify to appSet failed", this.device.getDeviceId());
        }

        // bindSn is logged as passed in; a null value prints as null and is still forwarded.
        uSDKLogger.d("device<%s> notify onReceivePLCSlaveDevice listener size %d, bindSn = %s", this.device.getDeviceId(), listeners.size(), bindSn);

        for (DeviceListener listener : listeners) {
            listener.onReceivePLCSlaveDevice(bindSn, device, error);
        }
    }

    @Override
    public void onReceiveSTDAlarms(uSDKDevice usdkDevice, List<uSDKDeviceSTDAlarm> alarms) {
        // Standard alarms go to the app listener only when it is a DeviceListener, unlike
        // onDeviceAlarm, which accepts any IuSDKDeviceListener.
        if (appListener != null && appListener instanceof DeviceListener) {
            ((DeviceListener) appListener).onReceiveSTDAlarms(usdkDevice, alarms);
        } else {
            uSDKLogger.d("device<%s> notify to appSet fail", usdkDevice == null ? "" : usdkDevice.getDeviceId());
        }

        uSDKLogger.d("device<%s> notify onReceiveSTDAlarms to appAdd listSize %d", usdkDevice == null ? "" : usdkDevice.getDeviceId(), listeners.size());

        for (DeviceListener listener : listeners) {
            listener.onReceiveSTDAlarms(usdkDevice, alarms);
        }
    }

    @Override
    public void onSubDeviceListChange(uSDKDevice usdkDevice, ArrayList<uSDKDevice> subDevices) {
        if (appListener != null) {
            // The subDevices list instance is passed to every receiver in turn, not copied per
            // listener.
            appListener.onSubDeviceListChange(usdkDevice, subDevices);
        } else {
            uSDKLogger.d("device<%s> notify to appSet fail", usdkDevice == null ? "" : usdkDevice.getDeviceId());
        }

        uSDKLogger.d("device<%s> notify onSubDeviceListChange to appAdd listSize %d", usdkDevice == null ? "" : usdkDevice.getDeviceId(), listeners.size());

        for (DeviceListener listener : listeners) {
            listener.onSubDeviceListChange(usdkDevice, subDevices);
        }
    }

    @Override
    public void onUpdateBleMeshState(uSDKDevice device, uSDKDeviceStatusConst state, uSDKError error) {
        if (appListener != null && appListener instanceof DeviceListener) {
            ((DeviceListener) appListener).onUpdateBleMeshState(device, state, error);
        } else {
            // "Nal" marks a null device or error in these state logs. The callback is still
            // forwarded with the null values.
            uSDKLogger.d("device<%s> notify onUpdateBleMeshState to appSet fail", device == null ? "Nal" : device.getDeviceId());
        }


        // The state and error are logged after the app listener call, so the log reflects values
        // that the app listener has already seen.
        uSDKLogger.d("device<%s> notify onUpdateBleMeshState to listener size %d, state = %s, error=%s",
                device == null ? "Nal" : device.getDeviceId(), listeners.size(), state, error != null ? error.toString() : "Nal");
        for (DeviceListener listener : listeners) {
            listener.onUpdateBleMeshState(device, state, error);
        }
    }

    @Override
    public void onUpdateBleState(uSDKDevice device, uSDKDeviceStatusConst state, uSDKError error) {
        if (appListener != null && appListener instanceof DeviceListener) {
            ((DeviceListener) appListener).onUpdateBleState(device, state, error);
        } else {
            uSDKLogger.d("device<%s> notify onUpdateBleState to appSet fail", device == null ? "Nal" : device.getDeviceId());
        }


        // Same null handling as onUpdateBleMeshState. Only the log substitutes "Nal"; receivers
        // get the original nulls.
        uSDKLogger.d("device<%s> notify onUpdateBleState to listener size %d, state = %s, error=%s",
                device == null ? "Nal" : device.getDeviceId(), listeners.size(), state, error != null ? error.toString() : "Nal");
        for (DeviceListener listener : listeners) {
            listener.onUpdateBleState(device, state, error);
        }
    }

    @Override
    public void onUpdateFOTAStatus(uSDKDevice usdkDevice, FOTAStatusInfo statusInfo) {
        String deviceId = usdkDevice == null ? "" : usdkDevice.getDeviceId();

        if (appListener != null && appListener instanceof DeviceListener) {
            ((DeviceListener) appListener).onUpdateFOTAStatus(usdkDevice, statusInfo);
        } else {
            uSDKLogger.d("device<%s> notify onUpdateFOTAStatus to appSet fail", deviceId);
        }
        // The same precondition as onBoardFOTAStatusChange applies: a null statusInfo or error
        // info here fails after the app listener but before any list entry.
        uSDKLogger.d("device<%s> notify onUpdateFOTAStatus(%d, %d) to appAdd listSize %d",
                deviceId,
                statusInfo.getUpgradeStatus(),
                statusInfo.getUpgradeErrorInfo().getCode(),
                listeners.size());

        for (DeviceListener listener : listeners) {
            listener.onUpdateFOTAStatus(usdkDevice, statusInfo);
        }
    }

    @Override
    public void onUpdateFaultInformation(uSDKFaultInformation faultInfo) {
        // There is no device parameter, so the logs use the relay's own device field.
        if (appListener != null && appListener instanceof DeviceListener) {
            ((DeviceListener) appListener).onUpdateFaultInformation(faultInfo);
        } else {
            uSDKLogger.d("device<%s> notify to appSet fail", device.getDeviceId());
        }
        uSDKLogger.d("device<%s> notify onUpdateFaultInformation to appAdd listSize %d", device.getDeviceId(), listeners.size());

        for (DeviceListener listener : listeners) {
            listener.onUpdateFaultInformation(faultInfo);
        }
    }

    @Override
    public void onUpdateLocalState(uSDKDevice device, uSDKDeviceStatusConst state, uSDKError error) {
        // The device parameter shadows the field. Both the log and the forwarded call use the
        // parameter, which may be null.
        if (appListener != null && appListener instanceof DeviceListener) {
            ((DeviceListener) appListener).onUpdateLocalState(device, state, error);
        } else {
            uSDKLogger.d("device<%s> notify onUpdateLocalState to appSet fail", device == null ? "Nal" : device.getDeviceId());
        }

        uSDKLogger.d("device<%s> notify onUpdateLocalState to listener size %d, state = %s, error=%s",
                device == null ? "Nal" : device.getDeviceId(), listeners.size(), state, error != null ? error.toString() : "Nal");
        for (DeviceListener listener : listeners) {
            listener.onUpdateLocalState(device, state, error);
        }
    }

    @Override
    public void onUpdateNetQualityLevel(uSDKDevice device, uSDKDeviceNetQualityLevel level) {
        if (appListener != null && appListener instanceof DeviceListener) {
            ((DeviceListener) appListener).onUpdateNetQualityLevel(device, level);
        } else {
            // Logged as a warning, naming the app listener interface as obsolete. It fires
            // whenever the app listener is missing or is not a DeviceListener.
            uSDKLogger.w("device<%s> IuSDKDeviceListener is obsolete and is no longer supported. Use addDeviceListener instead!", device == null ? "" : device.getDeviceId());
        }
        uSDKLogger.d("device<%s> notify onNetworkQualityNotify to appAdd listSize %d", device == null ? "" : device.getDeviceId(), listeners.size());

        for (DeviceListener listener : listeners) {
            listener.onUpdateNetQualityLevel(device, level);
        }
    }

    @Override
    public void onUpdateOfflineDays(uSDKDevice device, int day) {
        if (appListener != null && appListener instanceof DeviceListener) {
            ((DeviceListener) appListener).onUpdateOfflineDays(device, day);
        } else {
            // The log shows the relay's own device, not the forwarded one. The day count is passed
            // through unchanged.
            uSDKLogger.d("device<%s> notify onUpdateOfflineDays to appSet fail", this.device.getDeviceId());
        }

        uSDKLogger.d("device<%s> notify onUpdateOfflineDays listener size %d, offlineDays = %d", this.device.getDeviceId(), listeners.size(), day);
        for (DeviceListener listener : listeners) {
            listener.onUpdateOfflineDays(device, day);
        }
    }

    @Override
    public void onUpdateOnlineState(uSDKDeviceOnlineState state) {
        // Called through IuSDKDeviceListener, so any non-null app listener receives it. There is
        // no device parameter, which is why the field must be non-null for the logs.
        if(appListener != null) {
            appListener.onUpdateOnlineState(state);
        } else {
            uSDKLogger.d("device<%s> notify onUpdateOnlineState to appSet fail", device.getDeviceId());
        }
        uSDKLogger.d("device<%s> notify onUpdateOnlineState to listener size %d, state = %s", device.getDeviceId(), listeners.size(), state);
        for (DeviceListener listener : listeners) {
            listener.onUpdateOnlineState(state);
        }
    }

    @Override
    public void onUpdateOnlineStateV2(uSDKDeviceOnlineStateV2 state) {
        // The V2 state needs a DeviceListener app listener, whereas onUpdateOnlineState accepts
        // any non-null one.
        if (appListener != null && appListener instanceof DeviceListener) {
            ((DeviceListener) appListener).onUpdateOnlineStateV2(state);
        } else {
            uSDKLogger.d("device<%s> notify onUpdateOnlineState v2 to appSet fail", device.getDeviceId());
        }
        uSDKLogger.d("device<%s> notify onUpdateOnlineState v2 to listener size %d, state = %s", device.getDeviceId(), listeners.size(), state);
        for (DeviceListener listener : listeners) {
            listener.onUpdateOnlineStateV2(state);
        }
    }

    @Override
    public void onUpdateOnlyConfigState(uSDKDevice device, OnlyConfigState state) {
        // The forwarded device is the parameter, while the log id comes from the field that the
        // parameter shadows.
        if (appListener != null && appListener instanceof DeviceListener) {
            ((DeviceListener) appListener).onUpdateOnlyConfigState(device, state);
        } else {
            uSDKLogger.d("device<%s> notify onUpdateOnlyConfigState to appSet fail", this.device.getDeviceId());
        }

        uSDKLogger.d("device<%s> notify onUpdateOnlyConfigState listener size %d, state = %s", this.device.getDeviceId(), listeners.size(), state);
        for (DeviceListener listener : listeners) {
            listener.onUpdateOnlyConfigState(device, state);
        }
    }

    @Override
    public void onUpdatePid(uSDKDevice device, String pid) {
        // The pid string is forwarded as given, including null, and logged after the app listener
        // has been called.
        if (appListener != null && appListener instanceof DeviceListener) {
            ((DeviceListener) appListener).onUpdatePid(device, pid);
        } else {
            uSDKLogger.d("device<%s> notify onUpdatePid to appSet fail", this.device.getDeviceId());
        }

        uSDKLogger.d("device<%s> notify onUpdatePid listener size %d, pid = %s", this.device.getDeviceId(), listeners.size(), pid);
        for (DeviceListener listener : listeners) {
            listener.onUpdatePid(device, pid);
        }
    }

    @Override
    public void onUpdateRemoteState(uSDKDevice device, uSDKDeviceStatusConst state, uSDKError error) {
        // Same shape as the other state callbacks: the parameter is forwarded, and the log prints
        // "Nal" for nulls.
        if (appListener != null && appListener instanceof DeviceListener) {
            ((DeviceListener) appListener).onUpdateRemoteState(device, state, error);
        } else {
            uSDKLogger.d("device<%s> notify onUpdateRemoteState to appSet fail", device == null ? "Nal" : device.getDeviceId());
        }


        uSDKLogger.d("device<%s> notify onUpdateRemoteState to listener size %d, state = %s, error=%s",
                device == null ? "Nal" : device.getDeviceId(), listeners.size(), state, error != null ? error.toString() : "Nal");
        for (DeviceListener listener : listeners) {
            listener.onUpdateRemoteState(device, state, error);
        }
    }

    @Override
    public void onUpdateSTDAttribute(uSDKDevice usdkDevice, List<uSDKDeviceSTDAttribute> deviceAttributeList) {
        // The standard attribute list requires a DeviceListener app listener. It is not delivered
        // through the IuSDKDeviceListener path.
        if (appListener != null && appListener instanceof DeviceListener) {
            ((DeviceListener) appListener).onUpdateSTDAttribute(usdkDevice, deviceAttributeList);
        } else {
            uSDKLogger.d("device<%s> notify to appSet fail", usdkDevice == null ? "" : usdkDevice.getDeviceId());
        }

        uSDKLogger.d("device<%s> notify onUpdateSTDAttribute to appAdd listSize %d", usdkDevice == null ? "" : usdkDevice.getDeviceId(), listeners.size());

        for (DeviceListener listener : listeners) {
            listener.onUpdateSTDAttribute(usdkDevice, deviceAttributeList);
        }
    }

    @Override
    public void onUpdateUMeshPairState(uSDKDevice device, int state) {
        // The pair state is a raw int, passed through without validation.
        if (appListener != null && appListener instanceof DeviceListener) {
            ((DeviceListener) appListener).onUpdateUMeshPairState(device, state);
        } else {
            uSDKLogger.d("umesh pair: device<%s> notify deviceDidUpdateUMeshPairState to appSet fail", this.device.getDeviceId());
        }

        uSDKLogger.d("umesh pair: device<%s> notify onUpdateOnlyConfigState listener size %d, state = %s", this.device.getDeviceId(), listeners.size(), state);
        for (DeviceListener listener : listeners) {
            listener.onUpdateUMeshPairState(device, state);
        }
    }

    @Override
    public void onUpdateUMeshPairedDevs(uSDKDevice device, List<uSDKUMeshPairDeviceInfo> pairedList) {
        if (appListener != null && appListener instanceof DeviceListener) {
            ((DeviceListener) appListener).onUpdateUMeshPairedDevs(device, pairedList);
        } else {
            uSDKLogger.d("onUpdateUMeshPairedDevs: device<%s> notify to appSet failed", this.device.getDeviceId());
        }

        // pairedList must be non-null, since its size is read for the log. Because the app
        // listener has already been called, a null list reaches the app listener but no list
        // entry.
        uSDKLogger.d("device<%s> notify onUpdateUMeshPairedDevs listener size %d, devSize = %s", this.device.getDeviceId(), listeners.size(), pairedList.size());
        for (DeviceListener listener : listeners) {
            listener.onUpdateUMeshPairedDevs(device, pairedList);
        }
    }

    @Override
    public void onUpdateUMeshUnPairDevs(uSDKDevice device, List<uSDKUMeshPairDeviceInfo> unPairList) {
        if (appListener != null && appListener instanceof DeviceListener) {
            ((DeviceListener) appListener).onUpdateUMeshUnPairDevs(device, unPairList);
        } else {
            uSDKLogger.d("onUpdateUMeshUnPairDevs: device<%s> notify to appSet failed", this.device.getDeviceId());
        }

        // Same precondition as for pairedList: a null unPairList fails here, after the app
        // listener and before the list.
        uSDKLogger.d("device<%s> notify onUpdateUMeshUnPairDevs listener size %d, devSize = %s", this.device.getDeviceId(), listeners.size(), unPairList.size());
        for (DeviceListener listener : listeners) {
            listener.onUpdateUMeshUnPairDevs(device, unPairList);
        }
    }

    @Override
    public void onWifiOnlineState(uSDKDevice device, uSDKDeviceOnlineState state) {
        // No list entry ever receives this callback. Without a DeviceListener app listener, it
        // falls through to the inherited DeviceListener behaviour.
        if (appListener != null && appListener instanceof DeviceListener) {
            ((DeviceListener) appListener).onWifiOnlineState(device, state);
        } else {
            super.onWifiOnlineState(device, state);
        }
    }

    @Override
    public void onWifiConnectErrorCode(uSDKDevice device, int wifiConnectErrorCode) {
        // Like onWifiOnlineState, this is not fanned out to the list. The error code goes either
        // to the app listener or to the superclass.
        if (appListener != null && appListener instanceof DeviceListener) {
            ((DeviceListener) appListener).onWifiConnectErrorCode(device, wifiConnectErrorCode);
        } else {
            super.onWifiConnectErrorCode(device, wifiConnectErrorCode);
        }
    }

    /**
     * Returns the current app listener, which may be null, and is independent of the list.
     */
    public IuSDKDeviceListener getAppListener() {
        return appListener;
    }

    /**
     * Counts only entries added through addListener; the app listener is not included.
     */
    public int getListenerCount() {
        return listeners.size();
    }


    /**
     * Walks the snapshot and counts entries whose runtime class name equals
     * SCENE_SERVICE_CLASS_NAME. For example, with two such instances and one other listener, it
     * returns 2.
     */
    public int countSceneServiceListeners() {
        int num = 0;
        for (DeviceListener listener : listeners) {
            if (SCENE_SERVICE_CLASS_NAME.equals(listener.getClass().getName())) {
                num++;
            }
        }
        return num;
    }

    /**
     * The listener must be non-null, since every dispatch loop calls methods on each entry.
     * Entries are kept in the order added.
     */
    public void addListener(DeviceListener listener) {

        // A duplicate, judged by equals, is logged and ignored. The caller gets no signal, and the
        // existing entry keeps its original position.
        if(containsListener(listener)) {
            uSDKLogger.d("The same object is added only once");
            return;
        }

        // New listeners go to the end, so they are called after every listener added earlier.
        listeners.add(listener);
    }
}
