/*
 * The contract for one protocol's device toolkit: each operation runs asynchronously and returns
 * an Observable of UpDeviceResult, whose error code tells success from failure and whose data type
 * varies per call. attachToolkit hands over a state listener and a discovery listener,
 * attachDevice a per-device report listener, and the detach calls undo these steps. Most
 * per-device calls are keyed by the device id. execute offers a generic entry for named actions
 * beyond the fixed methods, with the caller choosing the data type.
 */
package com.galdarix.uhome.updevice.toolkit;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.common.UpDeviceTracker;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceCaution;
import com.galdarix.uhome.updevice.entity.UpDeviceCommand;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.updevice.entity.UpDeviceControlState;
import com.galdarix.uhome.updevice.entity.UpDeviceNetType;
import com.galdarix.uhome.updevice.entity.UpDeviceOfflineCause;
import com.galdarix.uhome.updevice.entity.UpDeviceOnlyConfigState;
import com.galdarix.uhome.updevice.entity.UpDeviceRealOnline;
import com.galdarix.uhome.updevice.entity.UpDeviceRealOnlineV2;
import com.galdarix.uhome.updevice.entity.UpDeviceSleepState;
import com.galdarix.uhome.updevice.entity.impl.DeviceFotaInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceFotaStatusInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceNetWorkQualityInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceNetworkLevel;
import com.galdarix.uhome.updevice.entity.impl.DeviceOtaStatusInfo;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpRouterInfo;
import com.galdarix.uhome.updevice.toolkit.usdk.outinterface.UpdateRouterSsIdProgressListener;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

/**
 * 设备工具：连接某种协议的设备（启动与停止、远程连接、设备的连接、状态、属性、告警与控制，
 * 以及固件、蓝牙、分组、资源订阅等能力）。每个操作返回一个结果后结束。
 */
public interface UpDeviceToolkit {

    String getSupportProtocol();

    /**
     * Answers synchronously, unlike the calls here that return an Observable.
     */
    UpDeviceToolkitState getToolkitState();

    /**
     * Setting a tracker again replaces the earlier one in the uSDK toolkit.
     */
    void setTracker(UpDeviceTracker tracker);

    /**
     * Both listeners stay with the toolkit after the returned Observable ends: the first hears
     * state changes, the second hears discovery and device-list changes until another attach
     * replaces them.
     */
    Observable<UpDeviceResult<String>> attachToolkit(UpDeviceToolkitListener toolkitListener, UpDeviceDetectListener detectListener);

    Observable<UpDeviceResult<String>> detachToolkit();

    /**
     * Map<String, ? super Object> accepts only a Map<String, Object>, since Object has no
     * supertype, so callers cannot pass a narrower map such as Map<String, String>.
     */
    Observable<UpDeviceResult<String>> connectRemoteDevices(List<UpDeviceBaseInfo> baseInfoList, Map<String, ? super Object> extraData);

    Observable<UpDeviceResult<String>> disconnectRemoteDevices();

    Observable<UpDeviceResult<String>> refreshUsdkDeviceList();

    Observable<UpDeviceResult<List<UpDeviceBaseInfo>>> getDeviceBaseInfoList();

    /**
     * The report listener, when given, receives the device's later changes; passing null attaches
     * without one in the uSDK toolkit.
     */
    Observable<UpDeviceResult<String>> attachDevice(String deviceId, UpDeviceReportListener reportListener);

    Observable<UpDeviceResult<String>> attachDeviceWithoutConnect(String deviceId, UpDeviceReportListener reportListener);

    Observable<UpDeviceResult<String>> attachDeviceSync(String deviceId, UpDeviceReportListener reportListener);

    /**
     * In the uSDK toolkit this also closes the connection, while detachDeviceWithoutConnect only
     * drops the listener.
     */
    Observable<UpDeviceResult<String>> detachDevice(String deviceId);

    Observable<UpDeviceResult<String>> detachDeviceWithoutConnect(String deviceId);

    Observable<UpDeviceResult<UpDeviceBaseInfo>> getDeviceBaseInfo(String deviceId);

    Observable<UpDeviceResult<UpDeviceConnection>> getDeviceConnection(String deviceId);

    /**
     * Two forms of the same online query: the first yields only online or offline, and the V2 form
     * yields its own state type.
     */
    Observable<UpDeviceResult<UpDeviceRealOnline>> getDeviceOnlineStatus(String deviceId);

    Observable<UpDeviceResult<UpDeviceRealOnlineV2>> getDeviceOnlineV2Status(String deviceId);

    Observable<UpDeviceResult<UpDeviceConnection>> getDeviceBleState(String deviceId);

    Observable<UpDeviceResult<DeviceNetworkLevel>> getNetworkQualityLevel(String deviceId);

    Observable<UpDeviceResult<UpDeviceSleepState>> getDeviceSleepState(String deviceId);

    Observable<UpDeviceResult<UpDeviceControlState>> getDeviceControlState(String deviceId);

    Observable<UpDeviceResult<Integer>> getFaultInformationStateCode(String deviceId);

    Observable<UpDeviceResult<UpDeviceOfflineCause>> getDeviceOfflineCause(String deviceId);

    Observable<UpDeviceResult<Integer>> getDeviceOfflineDays(String deviceId);

    Observable<UpDeviceResult<UpDeviceOnlyConfigState>> getDeviceOnlyConfigState(String deviceId);

    /**
     * getSubDevBaseInfoList takes the parent's id; getSubDevBaseInfoListBySubDev takes a
     * sub-device's id and lists the sub-devices of that device's parent.
     */
    Observable<UpDeviceResult<List<UpDeviceBaseInfo>>> getSubDevBaseInfoList(String deviceId);

    Observable<UpDeviceResult<List<UpDeviceBaseInfo>>> getSubDevBaseInfoListBySubDev(String deviceId);

    Observable<UpDeviceResult<List<UpDeviceAttribute>>> getDeviceAttributeList(String deviceId);

    Observable<UpDeviceResult<List<UpDeviceCaution>>> getDeviceCautionList(String deviceId);

    /**
     * retryTimes counts extra attempts after a failed read, so 0 means a single try; in the uSDK
     * toolkit a negative value acts like 0.
     */
    Observable<UpDeviceResult<UpDeviceAttribute>> getDeviceAttributeByName(String deviceId, String name, int retryTimes);

    /**
     * timeout is passed to the device layer unchanged. The uSDK toolkit reports an unknown device
     * id as an error signal rather than as a failed result.
     */
    Observable<UpDeviceResult<String>> executeDeviceCommand(String deviceId, UpDeviceCommand command, int timeout);

    Observable<UpDeviceResult<String>> executeDeviceCommandWithTrace(String deviceId, UpDeviceCommand command, int timeout);

    <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(String action, Map<String, ?> data);

    Observable<UpDeviceResult<String>> startBoardFota(String deviceId);

    /**
     * checkBoardFotaInfoSuccess yields whether an upgrade is needed, together with the current and
     * new versions; fetchBoardFotaStatusSuccess yields the upgrade status and its error info.
     */
    Observable<UpDeviceResult<DeviceFotaInfo>> checkBoardFotaInfoSuccess(String deviceId);

    Observable<UpDeviceResult<DeviceFotaStatusInfo>> fetchBoardFotaStatusSuccess(String deviceId);

    /**
     * isModuleNeedOta only asks whether an upgrade is needed; moduleOTA runs the module upgrade
     * and returns its status.
     */
    Observable<UpDeviceResult<Boolean>> isModuleNeedOta(String deviceId);

    Observable<UpDeviceResult<DeviceOtaStatusInfo>> moduleOTA(String deviceId);

    /**
     * In the uSDK toolkit the result's data is only a status message; history packets reach the
     * report listener's onBLEHistoryData callback.
     */
    Observable<UpDeviceResult<String>> fetchBLEHistoryData(String deviceId);

    Observable<UpDeviceResult<String>> cancelFetchBLEHistoryData(String deviceId);

    Observable<UpDeviceResult<Boolean>> isBound(String deviceId);

    /**
     * The uSDK toolkit reads params only for the access token.
     */
    Observable<UpDeviceResult<String>> getDeviceBindInfo(String deviceId, Map<String, ? super Object> params);

    Observable<UpDeviceResult<String>> getSmartLinkSoftwareVersion(String deviceId);

    /**
     * inFocus and outFocus each return the device layer's Boolean answer for the given device.
     */
    Observable<UpDeviceResult<Boolean>> inFocus(String deviceId);

    Observable<UpDeviceResult<Boolean>> outFocus(String deviceId);

    Observable<UpDeviceResult<DeviceNetWorkQualityInfo>> getNetworkQuality(String deviceId);

    Observable<UpDeviceResult<UpDeviceNetType>> getNetType(String deviceId);

    /**
     * A group is created from a device id and comes back as its own base info, while its members
     * are listed separately.
     */
    Observable<UpDeviceResult<List<UpDeviceBaseInfo>>> fetchGroupAbleDeviceList(String deviceId);

    Observable<UpDeviceResult<List<UpDeviceBaseInfo>>> getGroupMemberList(String deviceId);

    Observable<UpDeviceResult<UpDeviceBaseInfo>> createGroup(String deviceId);

    Observable<UpDeviceResult<String>> deleteGroup(String deviceId);

    /**
     * devices holds the ids to add. A partial success shows up as both lists of the
     * DeviceListOperateResult being non-empty, rather than as one overall outcome.
     */
    Observable<UpDeviceResult<DeviceListOperateResult>> addDevicesToGroup(String deviceId, String[] devices);

    Observable<UpDeviceResult<DeviceListOperateResult>> removeDevicesFromGroup(String deviceId, String[] devices);

    Observable<UpDeviceResult<Boolean>> isGroup(String deviceId);

    Observable<UpDeviceResult<UpDeviceRealOnline>> getDeviceWifiOnlineState(String deviceId);

    Observable<UpDeviceResult<Boolean>> isSupportOnlyConfig(String deviceId);

    Observable<UpDeviceResult<Boolean>> isOnlyConfigFlow(String deviceId);

    /**
     * The resource name picks which data stream of the device is subscribed to or released; in the
     * uSDK toolkit the decode variant differs only in the action it runs.
     */
    Observable<UpDeviceResult<String>> attachResource(String deviceId, String resourceName);

    Observable<UpDeviceResult<String>> attachDecodeResource(String deviceId, String resourceName);

    Observable<UpDeviceResult<String>> detachResource(String deviceId, String resourceName);

    /**
     * Moves the device to another router; progress reaches the listener, the result is a map of
     * deviceId, data, typeId and deviceName.
     */
    Observable<UpDeviceResult<Map<String, Object>>> updateRouterSsId(String deviceId, UpRouterInfo routerInfo, UpdateRouterSsIdProgressListener listener);
}
