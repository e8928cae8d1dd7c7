package com.galdarix.uhome.usdk.api;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.library.common.util.MapUtil;
import com.galdarix.uhome.control.base.api.DeviceAttribute;
import com.galdarix.uhome.control.base.api.DeviceEvent;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.json.RouterSsidPasswordEvent;
import com.galdarix.uhome.control.cloud.api.FOTAStatusInfo;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.usdk.base.api.BaseDeviceInfo;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.DeviceType;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;

import app.alarm.AbsControlDevice;
import app.alarm.AttributeShadow;
import app.alarm.DeviceAlarm;
import app.alarm.DeviceEventListener;
import app.alarm.NetworkQualityInfo;
import app.alarm.NetworkQualityInfoV2;
import app.cloud.CloudDevice;
import app.localdevice.LocalBLEDevice;
import app.localdevice.LocalDevice;
import app.localdevice.LocalGatewayDevice;
import app.localdevice.LocalHrdpDevice;
import melranex.DeviceIdUtils;
import device.talnerix.TalnerixDevice;
import usdk.callbacks.FotaUpdater;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A device with one control object per link type. Queries go through topControlDevice, and status,
 * attribute and event callbacks arrive through the two listeners built in initDeviceListeners.
 */
public class uSDKDevice extends uSDKDeviceInfo implements Observer {

    public DeviceRegistry connectState;

    public DeviceChannelManager bindInfo;

    public ModuleOtaUpgrader callbackBridge;

    public LocalDevice localDevice;

    public LocalBLEDevice bleDevice;

    public LocalHrdpDevice localHrdpDevice;

    public LocalGatewayDevice meshDevice;

    public uSDKDeviceNetTypeConst netType;

    public CloudDevice cloudDevice;

    public TalnerixDevice talnerixDevice;

    public AbsControlDevice topControlDevice;

    public DeviceEventListener cloudSessionAlt;

    public DeviceEventListener backupLink;

    public uSDKDeviceOnlineState onlineState;

    public uSDKDeviceOnlineStateV2 onlineStateV2;

    public OnlyConfigState onlyConfigState;

    public Map<String, uSDKDevice> subDevices;

    public uSDKFaultInformation faultInformation;

    public AtomicBoolean needProperty;

    public String hostName;

    public AttributeShadow<DeviceAttribute> attributeCache2;

    public AttributeShadow<DeviceAlarm> alarmCache;

    public AtomicBoolean appBleNeedCare;

    public DeviceStatus deviceStatus;

    public String devType;

    public uSDKDeviceSTDInfo stdInfo;

    public FotaUpdater bleOtaTask;

    /**
     * get std alarms.
     *
     * @return list std alarms.
     */
    public List<uSDKDeviceSTDAlarm> getSTDAlarms() {

        // Without standard info, a new empty list is returned rather than null.
        if (stdInfo == null) {
            uSDKLogger.d("DomainModel:  the uSDKDeviceSTDInfo is null !!");
            return new ArrayList<>();
        }
        return stdInfo.getSTDAlarms();
    }

    /**
     * get std attributes.
     *
     * @return list std attributes.
     */
    public List<uSDKDeviceSTDAttribute> getSTDAttrs() {

        if (stdInfo == null) {
            uSDKLogger.d("DomainModel:  the uSDKDeviceSTDInfo is null !!");
            return new ArrayList<>();
        }
        return stdInfo.getSTDAttrs();
    }

    /**
     * get timestamp when std alarm list being updated.
     *
     * @return timestamp
     */
    public long getUpdateSTDAlarmsTimestamp() {

        // The timestamp is 0 when no standard info exists.
        if (stdInfo != null) {
            return stdInfo.getUpdateSTDAlarmsTimestamp();
        }
        return 0;
    }

    /**
     * get timestamp when std attar list being updated.
     *
     * @return timestamp
     */
    public long getUpdateSTDAttrsTimestamp() {
        if (stdInfo != null) {
            return stdInfo.getUpdateSTDAttrsTimestamp();
        }
        return 0;
    }

    /**
     * Get the device security status.
     *
     * @return Device security status
     */
    public uSDKDeviceSecurityConst getSecurity() {

        // A level of 0 means unsafe, any positive level means safe, and a negative level means
        // unknown.
        int security = getSecurityLevel();
        if (security == 0) {
            return uSDKDeviceSecurityConst.UNSAFE;
        }
        if (security > 0) {
            return uSDKDeviceSecurityConst.SAFE;
        }
        return uSDKDeviceSecurityConst.UNKNOWN;
    }

    public uSDKDevice getParentDevice() {

        // The parent is looked up by host name in the device manager.
        return uSDKDeviceManager.getSingleInstance().getDevice(hostName);
    }

    /**
     * Get device sleep state.
     * @return DeviceSleepState
     */
    public DeviceSleepState getSleepState() {
        DeviceInfo deviceInfo = getDeviceInfo2();
        // Missing device info is reported as not sleeping.
        if (deviceInfo == null) {
            return DeviceSleepState.DeviceSleepStateUnsleeping;
        }
        return DeviceSleepState.getStateByCode(deviceInfo.getSleepState());
    }

    public uSDKDeviceStatusConst getRemoteStatus() {
        // With no cloud link, the remote status is reported as unconnected.
        if (cloudDevice == null) {
            return uSDKDeviceStatusConst.getInstance(DeviceStatus.STATUS_UNCONNECT.name());
        }
        return uSDKDeviceStatusConst.getInstance(cloudDevice.getStatus().name());
    }

    public uSDKDeviceStatusConst getLocalStatus() {
        // With no local link, the local status is reported as unconnected.
        if (localDevice == null) {
            return uSDKDeviceStatusConst.getInstance(DeviceStatus.STATUS_UNCONNECT.name());
        }
        return uSDKDeviceStatusConst.getInstance(localDevice.getStatus().name());
    }

    public uSDKDeviceOnlineState getOnlineState() {
        if (null != onlineState) {
            return onlineState;
        } else {
            // When the field is still null, the state is computed under this object's lock and
            // stored. Later calls return the stored value until the field is set to null again.
            synchronized (this) {
                onlineState = computeOnlineState();
                uSDKLogger.d("Device<%s> update device state = %s when get online state because uninitialized!", getDeviceId(), onlineState);
            }
        }
        return onlineState;
    }

    public uSDKDeviceOnlineStateV2 getOnlineStateV2() {
        if (null != onlineStateV2) {
            return onlineStateV2;
        } else {
            synchronized (this) {
                onlineStateV2 = computeOnlineStateV2();
                uSDKLogger.d("Device<%s> update device state v2 is %s when get online state because uninitialized!", getDeviceId(), onlineStateV2);
            }
        }
        return onlineStateV2;
    }


    /**
     * Create Trace by DeviceInfo.
     *
     * @return trace
     */
    public Trace getQCTrace() {
        UHomeDeviceInfo model = getUHomeDeviceInfo();
        // This returns null without UHomeDeviceInfo, while getTraceId returns an empty string in
        // the same case.
        return model != null ? Trace.createTrace(model.getQCDeviceInfo().getQcTraceId(), "bind") : null;
    }

    /**
     * 得到设备网络连接质量等级
     *
     * @return uSDKDeviceNetQualityLevel
     */
    public uSDKDeviceNetQualityLevel getNetQualityLevel() {
        DeviceInfo deviceInfo = getDeviceInfo2();
        if (deviceInfo == null) {
            // Missing device info gives the unknown quality level.
            return uSDKDeviceNetQualityLevel.uSDKDeviceNetQualityLevelUnKnown;
        }
        return uSDKDeviceNetQualityLevel.getNetworkQualityState(deviceInfo.getQualityLevel());
    }

    /**
     * Get network quality information
     *
     * @param callback callback.onSuccess () callback after success,
     *                 callback.onFailure () error callback, ErrorCode: error message
     */
    public void getNetworkQuality(final ICallback<uSDKNetworkQualityInfo> callback) {

        // The field is read once into a local, so a concurrent change cannot make it null between
        // the check and the query.
        AbsControlDevice household = topControlDevice;

        if (household == null) {
            callbackWithError(callback, uSDKErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED.toError());
            return;
        }

        // Over a local link, a device without network quality support is rejected before any query
        // is sent.
        if (isNetTypeContain(uSDKDeviceNetTypeConst.NET_LOCAL) && !supportsNetworkQuality()) {
            callbackWithError(callback, uSDKErrorConst.ERR_USDK_DEVICE_NOT_NETQUALITY.toError());
            return;
        }
        household.queryBindInfoByTrace(5, null, new ICallback<NetworkQualityInfo>() {

            @Override
            public void onSuccess(final NetworkQualityInfo data) {

                // A null callback is checked only on success. Failures go to
                // forwardCallbackFailure, and results are posted to the UI thread.
                if (callback == null) {
                    uSDKLogger.i("getNetworkQuality with null callback");
                    return;
                }

                UIPoster.getInstance().post(() -> callback.onSuccess(new uSDKNetworkQualityInfo(data)));
            }

            @Override
            public void onFailure(uSDKError error) {

                forwardCallbackFailure(uSDKDevice.this, callback, error);
            }
        });
    }

    /**
     * Get the network quality (version 2).
     */
    public void getNetworkQualityV2(final ICallback<uSDKNetworkQualityInfoV2> callback) {
        // A null callback ends the call with only a warning, since no result could be delivered.
        // The SDK must also be started before the query is sent.
        if (null == callback) {
            uSDKLogger.w("getNetworkQualityV2 callback is null!");
            return;
        }

        uSDKManager manager = uSDKManager.getSingleInstance();
        if (!manager.isStarted()) {
            callbackWithError(callback, ErrorConst.ERR_USDK_UNSTARTED.toError());
            return;
        }

        AbsControlDevice household = topControlDevice;
        if (household == null) {
            callbackWithError(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND.toError());
            return;
        }

        household.queryNetworkQuality(SDKRuntime.getInstance().getToken(), new ICallback<NetworkQualityInfoV2>() {
            @Override
            public void onFailure(uSDKError error) {
                forwardCallbackFailure(uSDKDevice.this, callback, error);
            }

            @Override
            public void onSuccess(final NetworkQualityInfoV2 data) {
                UIPoster.getInstance().post(() -> callback.onSuccess(new uSDKNetworkQualityInfoV2(getConnectStatusOf(uSDKDevice.this), data)));
            }
        });
    }

    /**
     * Get the offline code of the device
     *
     * @return offline code
     */
    public int getOfflineCode() {
        return getDeviceInfo2().getOfflineCode();
    }

    /**
     * Get the device type
     *
     * @return device type
     */
    public uSDKDeviceTypeConst getType() {

        BaseDeviceInfo household = topControlDevice;

        // Without a top control device, or when it has no device type, the result is null.
        if (null == household) {
            return null;
        }

        DeviceType deviceType = household.getDeviceType();
        if (null == deviceType) {
            return null;
        }


        return uSDKDeviceTypeConst.getInstance(deviceType.name());
    }

    /**
     * Get the device middle type
     *
     * @return device middle type
     */
    public int getMiddleType() {

        BaseDeviceInfo household = topControlDevice;
        // Without a top control device, the middle type is 0.
        if (null == household) {
            return 0;
        }

        return household.getMiddleType();
    }

    /**
     * Get the current device special ID
     *
     * @return special ID
     */
    public String getSpecialId() {

        BaseDeviceInfo household = topControlDevice;
        if (null == household) {
            return null;
        }

        return household.getSpecialId();
    }

    /**
     * Get device status
     *
     * @return device status
     */
    public uSDKDeviceStatusConst getStatus() {
        return uSDKDeviceStatusConst.getInstance(deviceStatus.name());
    }

    /**
     * Get the device software version
     *
     * @return device software version
     */
    @Deprecated
    public String getSmartLinkSoftwareVersion() {
        String softwareVersion = "";
        DeviceInfo deviceInfo = getDeviceInfo2();
        // Missing device info gives an empty version string.
        if (deviceInfo == null) {
            return softwareVersion;
        }
        softwareVersion = deviceInfo.getLocalInfo().getSoftwareVer();
        return softwareVersion;
    }

    /**
     * get current IP address
     *
     * @return IP address
     */
    public String getIp() {

        BaseDeviceInfo household = topControlDevice;
        if (null == household) {
            uSDKLogger.w("getIp with null mTopControlDevice");
            return null;
        }

        return household.getIp();
    }

    /**
     * Get device hardware version
     *
     * @return hardware version
     */
    @Deprecated
    public String getSmartLinkHardwareVersion() {
        DeviceInfo deviceInfo = getDeviceInfo2();
        return deviceInfo == null ? "" : deviceInfo.getLocalInfo().getHardwareVer();
    }

    /**
     * Return the profile version number, always empty
     *
     * @return Profile version number
     */
    @Deprecated
    public String getSmartLinkDevfileVersion() {
        return "";
    }

    /**
     * Get the subcategory of the device
     *
     * @param subDeviceId Sub-device key value
     * @return Subdevice
     */
    @Deprecated
    public uSDKDevice getSubDeviceById(int subDeviceId) {
        // Sub-devices are only looked up for ids that DeviceIdUtils recognises. The key is the
        // decimal text of the number, for example 3 becomes "3".
        String s = getUplusId();
        if (DeviceIdUtils.isKnownType(s)) {
            if (!MapUtil.isNullOrBlank(subDevices)) {
                return subDevices.get(String.valueOf(subDeviceId));
            }
        } else {
            uSDKLogger.i("call getSubDeviceByKey with a device not main");
        }
        return null;
    }

    /**
     * Obtain the tag for this device among the sub-devices.
     *
     * @return 0 if the device has no parent, else the sub-device number
     */
    @Deprecated
    public int getSubDeviceId() {
        // A null host name means the device has no parent, so it is not a sub-device and the tag
        // is 0.
        if (hostName == null) {
            return 0;
        }
        return DeviceIdUtils.getSubNo(getDeviceId());
    }

    /**
     * return subdevice list
     * complex main device -> return subdevice list
     * otherwise -> return null
     *
     * @return subdevice list
     */
    public ArrayList<uSDKDevice> getSubDeviceList() {
        // Only a complex device that has no host name, which makes it a main device, returns its
        // sub-devices. The result is a new list built from the current map values.
        if (!isComplexDevice())
            return null;

        if (null != hostName)
            return null;

        if (null == subDevices) {
            uSDKLogger.i("getSubDeviceList return null");
            return null;
        }
        return new ArrayList<>(subDevices.values());
    }

    /**
     * Get the device software type
     *
     * @return software type
     */
    @Override
    public String getSoftwareType() {

        BaseDeviceInfo household = topControlDevice;
        if (null != household) {
            return household.getSoftwareType();
        }
        return "";
    }

    public uSDKDeviceNetTypeConst getNetType() {

        uSDKDeviceNetTypeConst type = netType;
        // A missing net type is reported as remote.
        if (null == type) {
            return uSDKDeviceNetTypeConst.NET_REMOTE;
        }

        return type;
    }

    public String getTraceId() {
        UHomeDeviceInfo model = getUHomeDeviceInfo();
        return model != null ? model.getQCDeviceInfo().getQcTraceId() : "";
    }

    public uSDKFaultInformation getSDKFaultInformation() {
        return this.faultInformation;
    }

    public uSDKDeviceOnlineState getWifiOnlineState() {

        DeviceInfo info = getDeviceInfo2();
        // Only the value 1 counts as online. Any other value, or missing device info, reads as
        // offline.
        if (null != info && info.getWifiOnlineState() == 1) {
            return uSDKDeviceOnlineState.uSDKDeviceOnlineStateOnline;
        }
        return uSDKDeviceOnlineState.uSDKDeviceOnlineStateOffline;
    }


    public final void initDeviceListeners() {

        cloudSessionAlt = new DeviceEventListener() {
            @Override
            public void onDeviceStatus(String linkType, String devTypeOrId, DeviceStatus status, int errorCode) {

                // Status changes are handled on the holder returned by getBleMeshHolder, under a
                // tag, so handling and the changed-status dispatch run as one step, in that order.
                getBleMeshHolder(uSDKDevice.this).post(
                        () -> {
                            handleDeviceStatus(linkType, devTypeOrId, status, errorCode);
                            dispatchStatusChanged(uSDKDevice.this);
                        },
                        "onDeviceStatusChangeGrab");
            }

            @Override
            public void onAttributes(String linkType, final HashMap<String, DeviceAttribute> updates) {
                // Attributes and events from this listener are applied only once isStateReady
                // holds, while the local state is refreshed either way. The other listener applies
                // them without that check.
                if (isStateReady(uSDKDevice.this)) {
                    applyNetState(uSDKDevice.this, updates);
                }
                refreshLocalStateOf(uSDKDevice.this);
            }

            @Override
            public void onEvents(String linkType, List<DeviceEvent> events) {

                if (isStateReady(uSDKDevice.this)) {
                    applyAlarmList(uSDKDevice.this, events);
                }
            }

            @Override
            public void onAttributeUpdates(String linkType, final List<DeviceAlarm> updates) {

                if (isStateReady(uSDKDevice.this)) {
                    pushAlarmList(uSDKDevice.this, updates);
                }
            }

            @Override
            public void onAttributesReported(List<DeviceAttribute> unSuccess, int count, String errorMsg) {

                sendOperationWithTag(uSDKDevice.this, unSuccess, count, errorMsg);
            }


            @Override
            public void onAttributeChanged(List<DeviceAlarm> changeList, int count) {

                sendOperationByCount(uSDKDevice.this, changeList, count);
            }

            @Override
            public boolean isRunning() {

                return isFotaReady(uSDKDevice.this);
            }

            @Override
            public boolean isSubscribed() {

                return isBleReady(uSDKDevice.this);
            }

            @Override
            public void onRouterSsidPassword(RouterSsidPasswordEvent event) {
            }

            @Override
            public void onGroupDevices(String lt, List<AbsControlDevice> devices) {

            }

            public void handleDeviceStatus(String netType, String devType, DeviceStatus deviceStatus, int errorCode) {

                // set online
                switch (deviceStatus) {
                    case STATUS_CONNECTED: {
                        setDeviceOnline(uSDKDevice.this, netType, true);
                        refreshOnlineStatus(uSDKDevice.this);
                        resetPending(uSDKDevice.this);
                        applyDeviceId(uSDKDevice.this, netType);
                    }
                    // falls through: a connected device is also handled as ready

                    case STATUS_READY:
                        flushStates(uSDKDevice.this);
                        break;

                    case STATUS_OFFLINE:
                        forwardStringInt(uSDKDevice.this, netType, errorCode);
                        // For offline, a reason is stored only while none is stored yet. If
                        // forwardNetType is false, the check is the per-link value for this net
                        // type. Otherwise it is the device-level reason. Either way, the first
                        // recorded reason is kept and later ones are dropped.
                        if (!forwardNetType(uSDKDevice.this, parseNetType(netType))) {
                            if (getNetValue(parseNetType(netType)) == 0) {
                                setOfflineReason(parseNetType(netType), forwardInt(uSDKDevice.this, errorCode));
                            }
                        } else if (getOfflineReason(uSDKDevice.this) == 0) {
                            setOfflineReason(parseNetType(netType), forwardInt(uSDKDevice.this, errorCode));
                        }

                        isTracked(uSDKDevice.this);
                        break;

                    default:
                        break;
                }

                // After any status, the device is refreshed and listeners are notified. The OTA
                // check runs only when a cloud control device exists, and BLE links get extra
                // handling last.
                refreshDevice(uSDKDevice.this);
                if (null != getCloudState(uSDKDevice.this)) {
                    checkOtaUpdate();
                }

                notifyDeviceStatus(netType, deviceStatus, errorCode);

                if ("ble".equals(netType)) {
                    handleBleStatusChange(uSDKDevice.this);
                }
            }
        };

        backupLink = new DeviceEventListener() {

            @Override
            public void onDeviceStatus(String linkType, String devTypeOrId, DeviceStatus deviceStatus, int errorCode) {

                uSDKLogger.d("onDeviceStatusChange %s, %s, %s, %d", linkType, devTypeOrId, deviceStatus, errorCode);

                getBleMeshHolder(uSDKDevice.this).post(
                        () -> {
                            handleDeviceStatus(linkType, devTypeOrId, deviceStatus, errorCode);
                            dispatchStatusChanged(uSDKDevice.this);
                        },
                        "onDeviceStatusChange");
            }

            public void handleDeviceStatus(String netType, String devType, DeviceStatus deviceStatus, int errorCode) {

                switch (deviceStatus) {
                    // This listener refreshes the online status and flushes states before marking
                    // the link online, which is the reverse of the other listener. Keep each order
                    // as it stands when changing either one.
                    case STATUS_CONNECTED:
                        refreshOnlineStatus(uSDKDevice.this);
                        flushStates(uSDKDevice.this);
                        setDeviceOnline(uSDKDevice.this, netType, true);
                        applyDeviceId(uSDKDevice.this, netType);
                        break;
                    case STATUS_READY:
                        // After flushing, the attribute snapshot of the default state is applied
                        // again, so ready listeners see the current values without waiting for a
                        // new report.
                        flushStates(uSDKDevice.this);
                        applyNetState(uSDKDevice.this, getDefaultState(uSDKDevice.this).getAttributeSnapshot());
                        break;
                    case STATUS_OFFLINE:
                        forwardStringInt(uSDKDevice.this, netType, errorCode);
                        if (!forwardNetType(uSDKDevice.this, parseNetType(netType))) {
                            if (getNetValue(parseNetType(netType)) == 0) {
                                setOfflineReason(parseNetType(netType), forwardInt(uSDKDevice.this, errorCode));
                            }
                            isTracked(uSDKDevice.this);
                        } else {
                            if (getOfflineReason(uSDKDevice.this) == 0) {
                                setOfflineReason(parseNetType(netType), forwardInt(uSDKDevice.this, errorCode));
                            }
                            isTracked(uSDKDevice.this);
                        }
                        break;
                    case STATUS_CONNECTING:
                    case STATUS_UNCONNECT:
                        isTracked(uSDKDevice.this);
                        break;
                    default:
                        break;
                }

                refreshDevice(uSDKDevice.this);

                if (null != getCloudState(uSDKDevice.this)) {
                    checkOtaUpdate();
                }

                notifyDeviceStatus(netType, deviceStatus, errorCode);

                if ("ble".equals(netType)) {
                    handleBleStatusChange(uSDKDevice.this);
                }
            }

            @Override
            public void onAttributes(String linkType, final HashMap<String, DeviceAttribute> updates) {

                AbsControlDevice cc = getCloudState(uSDKDevice.this);
                // The cache is cleared only when alarms are pending and the cloud link reports
                // ERR_USDK_OFFLINE_DECLARE. This must run before the updates below are applied, or
                // the fresh values would be wiped.
                if (hasPendingAlarms(uSDKDevice.this) && cc != null
                        && cc.getErrorNo() == ErrorConst.ERR_USDK_OFFLINE_DECLARE.getErrorId()) {
                    clearCache(uSDKDevice.this);
                }
                refreshLocalStateOf(uSDKDevice.this);
                applyNetState(uSDKDevice.this, updates);
            }

            @Override
            public void onEvents(String linkType, List<DeviceEvent> events) {

                applyAlarmList(uSDKDevice.this, events);
            }

            @Override
            public void onAttributeUpdates(String linkType, final List<DeviceAlarm> updates) {

                pushAlarmList(uSDKDevice.this, updates);
            }

            @Override
            public void onAttributesReported(List<DeviceAttribute> unSuccess, int count, String errorMsg) {

                sendOperationWithTag(uSDKDevice.this, unSuccess, count, errorMsg);
            }

            @Override
            public void onAttributeChanged(List<DeviceAlarm> alarmList, int errorCode) {

                sendOperationByCount(uSDKDevice.this, alarmList, errorCode);
            }

            @Override
            public boolean isSubscribed() {

                return isBleReady(uSDKDevice.this);
            }

            @Override
            public boolean isRunning() {

                return isFotaReady(uSDKDevice.this);
            }

            @Override
            public void onRouterSsidPassword(RouterSsidPasswordEvent event) {

                uSDKDevice.this.onUpdateProgress(event);
            }

            @Override
            public void onGroupDevices(String lt, List<AbsControlDevice> devices) {

            }

        };
    }

    public final void updateMeshGateway() {

        LocalDevice mesh = localDevice;
        // Without a local device, the gateway is synced by device id. With one, it is synced only
        // if it reports itself as a mesh gateway.
        if (null == mesh) {
            uSDKDeviceManager.getSingleInstance().getMeshGatewayManager().syncMeshGatewayById(getDeviceId());
            return;
        }
        if (mesh.isMeshGateway()) {
            uSDKDeviceManager.getSingleInstance().getMeshGatewayManager().syncMeshGateway(mesh);
        }
    }

    /**
     * Get the member devices of this group device
     *
     * @return member devices, empty if this is not a group
     */
    public List<uSDKDevice> getGroupMemberList() {
        // This returns an empty immutable list when the device is not a group, there are no online
        // devices, or the id is empty. Callers must not add to the result.
        if (!isGroup()) {
            return Collections.emptyList();
        }
        ArrayList<uSDKDevice> regions = connectState.getOnlineDevices();
        if (ListUtil.isNullOrBlank(regions)) {
            return Collections.emptyList();
        }
        String id = getDeviceId();
        if (TextUtils.isEmpty(id)) {
            return Collections.emptyList();
        }
        // A member is an online device that either belongs to this group id or names it as its own
        // group device id.
        return ListUtil.filter(regions, v -> v.isBelongGroup(id) || id.equals(v.getMyGroupDevId()));
    }

    public int getGroupRole() {

        BaseDeviceInfo household = topControlDevice;
        if (null == household) {
            return 0;
        }
        return household.getGroupRole();
    }

    public String getMyGroupDevId() {

        DeviceInfo info = getDeviceInfo2();
        if (info == null) {
            return null;
        }
        DeviceInfo.BleMeshInfo meshInfo = info.getBleMeshInfo();
        if (meshInfo == null) {
            return null;
        }
        return meshInfo.getMyGroupDevId();
    }

    public OnlyConfigState getOnlyConfigState() {

        if (onlyConfigState != null) {
            return onlyConfigState;
        }
        // Computed once on first read and cached. Unlike the online states, this is done without a
        // lock.
        onlyConfigState = calculateOnlyConfigState();
        return onlyConfigState;
    }

    /**
     * Reads the FOTA status. It fails fast when there is no ability info or the channel is NULL,
     * then branches on the channel and the function version.
     */
    public void getFOTAStatus(ICallback<FOTAStatusInfo> announcer) {
        // Error paths report through the proxy made by CallbackCaller rather than calling the
        // caller's callback directly.
        ICallback<FOTAStatusInfo> xAnnouncer = (ICallback<FOTAStatusInfo>) CallbackCaller.makeProxyCallback(announcer, ICallback.class);

        FOTAAbilityInfo abilityInfo = getFOTAAbilityInfo();
        if (abilityInfo == null) {
            uSDKLogger.w("Device<%s> FOTA getFOTAAbilityInfo is null!", getDeviceId());
            xAnnouncer.onFailure(ErrorConst.ERR_USDK_NOT_SEARCH_DEVICE_CAUSE_NOT_OTA.toError());
            return;
        }

        FOTAChannel channel = abilityInfo.getFotaChannel();
        if (channel == FOTAChannel.NULL) {
            uSDKLogger.w("Device<%s> FOTA channel is NULL!", getDeviceId());
            xAnnouncer.onFailure(ErrorConst.ERR_USDK_DEVICE_FOTA_CHANNEL_IS_NULL.toError());
            return;
        }

        // The WIFI channel is handed to fetchFotaStatusWithRetry and returns at once, so the
        // function version below is only checked for the other channels.
        if (channel == FOTAChannel.WIFI) {
            fetchFotaStatusWithRetry(xAnnouncer);
            uSDKLogger.w("Device<%s> FOTA channel is WIFI so invoke fetchBoardFOTAStatus!", getDeviceId());
            return;
        }

        int functionVersion = abilityInfo.getFotaFunctionVersion();
        if (functionVersion == 1) {
            uSDKLogger.w("Device<%s> FOTA channel is BLE function version = 1!", getDeviceId());
            xAnnouncer.onFailure(ErrorConst.ERR_USDK_NOT_SUPPORT_SUCH_DEVICE_OTA.toError());
            return;
        }

        // initFotaChannel must run before bleOtaTask is read, since the updater is only looked up
        // after the channel is set up. A null updater is reported as an invalid parameter.
        initFotaChannel(channel);
        FotaUpdater updater = bleOtaTask;
        if (null == updater) {
            uSDKLogger.w("Device<%s> FOTA handler not exist!", getDeviceId());
            xAnnouncer.onFailure(ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        // Only BLE function version 2 can query status. Version 1 and any other version fail with
        // ERR_USDK_NOT_SUPPORT_SUCH_DEVICE_OTA. The updater gets the caller's callback as passed,
        // not the proxy used for the errors above.
        if (functionVersion == 2) {
            updater.queryStatus(announcer);
        } else {
            uSDKLogger.w("Device<%s> FOTA channel is BLE function version = %d not suport!", getDeviceId(), functionVersion);
            xAnnouncer.onFailure(ErrorConst.ERR_USDK_NOT_SUPPORT_SUCH_DEVICE_OTA.toError());
        }
    }
}
