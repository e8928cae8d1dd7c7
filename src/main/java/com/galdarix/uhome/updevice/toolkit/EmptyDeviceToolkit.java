/*
 * Gives a base implementation of UpDeviceToolkit in which operations fail. Each method returns a
 * cold Observable that, once subscribed, signals an UnknownActionException naming the action, and
 * getToolkitState reports STOPPED. Subclasses override the operations they support and inherit
 * this failure for the rest. No argument is read or stored, and nothing runs until a subscriber
 * attaches, so calling a method without subscribing has no effect.
 */
package com.galdarix.uhome.updevice.toolkit;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceCaution;
import com.galdarix.uhome.updevice.entity.UpDeviceCommand;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.updevice.entity.UpDeviceNetType;
import com.galdarix.uhome.updevice.entity.UpDeviceRealOnline;
import com.galdarix.uhome.updevice.entity.UpDeviceSleepState;
import com.galdarix.uhome.updevice.entity.impl.DeviceFotaInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceFotaStatusInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceNetWorkQualityInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceOtaStatusInfo;
import com.galdarix.uhome.updevice.exception.UpDeviceException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;
import java.util.Map;

public abstract class EmptyDeviceToolkit implements UpDeviceToolkit {

    /**
     * The type parameter is inferred from each caller's return type, so one helper serves every
     * result type; no value is ever emitted, so it only has to match. Observable.create routes the
     * exception thrown in subscribe to the subscriber's onError instead of throwing it at the
     * caller, and each subscription gets a new exception.
     */
    private <ExtraData> Observable<UpDeviceResult<ExtraData>> createEmptyObservable(String action) {
        return Observable.create(new ObservableOnSubscribe<UpDeviceResult<ExtraData>>() {
            @Override
            public void subscribe(ObservableEmitter<UpDeviceResult<ExtraData>> emitter) throws Exception {
                throw new UpDeviceException.UnknownActionException(action);
            }
        });
    }

    @Override
    public UpDeviceToolkitState getToolkitState() {
        // Reports STOPPED without tracking any state, so attachToolkit and detachToolkit below
        // never change this answer.
        return UpDeviceToolkitState.STOPPED;
    }

    @Override
    public Observable<UpDeviceResult<String>> attachToolkit(UpDeviceToolkitListener toolkitListener, UpDeviceDetectListener detectListener) {
        // Both listeners are ignored. Subscribers get onError instead of a started toolkit, and no
        // callbacks ever reach them.
        return createEmptyObservable("attachToolkit");
    }

    @Override
    public Observable<UpDeviceResult<String>> detachToolkit() {
        return createEmptyObservable("detachToolkit");
    }

    @Override
    public Observable<UpDeviceResult<String>> connectRemoteDevices(List<UpDeviceBaseInfo> baseInfoList, Map<String, ? super Object> extraData) {
        // The base-info list and extraData are not read. The error names connectRemoteDevices, so
        // a caller can tell which operation was not handled.
        return createEmptyObservable("connectRemoteDevices");
    }

    @Override
    public Observable<UpDeviceResult<String>> disconnectRemoteDevices() {
        return createEmptyObservable("disconnectRemoteDevices");
    }

    @Override
    public Observable<UpDeviceResult<List<UpDeviceBaseInfo>>> getDeviceBaseInfoList() {
        return createEmptyObservable("getDeviceBaseInfoList");
    }

    @Override
    public Observable<UpDeviceResult<String>> attachDevice(String deviceId, UpDeviceReportListener reportListener) {
        // The report listener is not kept, so no UpDeviceReportListener callback is ever made for
        // this device.
        return createEmptyObservable("attachDevice");
    }

    @Override
    public Observable<UpDeviceResult<String>> detachDevice(String deviceId) {
        return createEmptyObservable("detachDevice");
    }

    @Override
    public Observable<UpDeviceResult<UpDeviceBaseInfo>> getDeviceBaseInfo(String deviceId) {
        return createEmptyObservable("getDeviceBaseInfo");
    }

    @Override
    public Observable<UpDeviceResult<UpDeviceConnection>> getDeviceConnection(String deviceId) {
        return createEmptyObservable("getDeviceConnection");
    }

    @Override
    public Observable<UpDeviceResult<List<UpDeviceBaseInfo>>> getSubDevBaseInfoList(String deviceId) {
        return createEmptyObservable("getSubDevBaseInfoList");
    }

    @Override
    public Observable<UpDeviceResult<List<UpDeviceBaseInfo>>> getSubDevBaseInfoListBySubDev(String deviceId) {
        return createEmptyObservable("getSubDevBaseInfoListBySubDev");
    }

    @Override
    public Observable<UpDeviceResult<List<UpDeviceAttribute>>> getDeviceAttributeList(String deviceId) {
        return createEmptyObservable("getDeviceAttributeList");
    }

    @Override
    public Observable<UpDeviceResult<List<UpDeviceCaution>>> getDeviceCautionList(String deviceId) {
        return createEmptyObservable("getDeviceCautionList");
    }

    @Override
    public Observable<UpDeviceResult<UpDeviceAttribute>> getDeviceAttributeByName(String deviceId, String name, int retryTimes) {
        // retryTimes is not used. The error reaches onError at once, with no retries.
        return createEmptyObservable("getDeviceAttributeByName");
    }

    @Override
    public Observable<UpDeviceResult<String>> executeDeviceCommand(String deviceId, UpDeviceCommand command, int timeout) {
        // The command and timeout are ignored, and the error arrives on subscribe rather than
        // after the timeout.
        return createEmptyObservable("executeDeviceCommand");
    }

    @Override
    public <ExtraData> Observable<UpDeviceResult<ExtraData>> execute(String action, Map<String, ?> data) {
        // Passes the caller's action string through. For example, execute("foo", data) fails with
        // an UnknownActionException for foo, and data is never read.
        return createEmptyObservable(action);
    }

    @Override
    public Observable<UpDeviceResult<String>> startBoardFota(String deviceId) {
        // The action name here is startBoardFotaWithFOTAInfo, not the method name, so code that
        // matches on the exception's action must use that string.
        return createEmptyObservable("startBoardFotaWithFOTAInfo");
    }

    @Override
    public Observable<UpDeviceResult<DeviceFotaInfo>> checkBoardFotaInfoSuccess(String deviceId) {
        return createEmptyObservable("checkBoardFotaInfoSuccess");
    }

    @Override
    public Observable<UpDeviceResult<DeviceFotaStatusInfo>> fetchBoardFotaStatusSuccess(String deviceId) {
        return createEmptyObservable("fetchBoardFotaStatusSuccess");
    }

    @Override
    public Observable<UpDeviceResult<Boolean>> isModuleNeedOta(String deviceId) {
        return createEmptyObservable("isModuleNeedOta");
    }

    @Override
    public Observable<UpDeviceResult<DeviceOtaStatusInfo>> moduleOTA(String deviceId) {
        // Reports moduleOTASuccess as the action name, not moduleOTA.
        return createEmptyObservable("moduleOTASuccess");
    }

    @Override
    public Observable<UpDeviceResult<String>> fetchBLEHistoryData(String deviceId) {
        return createEmptyObservable("fetchBLEHistoryData");
    }

    @Override
    public Observable<UpDeviceResult<String>> cancelFetchBLEHistoryData(String deviceId) {
        return createEmptyObservable("cancelFetchBLEHistoryData");
    }

    @Override
    public Observable<UpDeviceResult<Boolean>> isBound(String deviceId) {
        // Boolean queries like this one signal an error instead of emitting false, so subscribers
        // only learn anything through onError.
        return createEmptyObservable("isBound");
    }

    @Override
    public Observable<UpDeviceResult<String>> getDeviceBindInfo(String deviceId, Map<String, ? super Object> params) {
        // Reports getDeviceBindInfoWithToken as the action. The params map is not read.
        return createEmptyObservable("getDeviceBindInfoWithToken");
    }

    @Override
    public Observable<UpDeviceResult<String>> refreshUsdkDeviceList() {
        return createEmptyObservable("refreshUsdkDeviceList");
    }

    @Override
    public Observable<UpDeviceResult<String>> getSmartLinkSoftwareVersion(String deviceId) {
        return createEmptyObservable("getSmartLinkSoftwareVersion");
    }

    @Override
    public Observable<UpDeviceResult<Boolean>> inFocus(String deviceId) {
        return createEmptyObservable("inFocus");
    }

    @Override
    public Observable<UpDeviceResult<Boolean>> outFocus(String deviceId) {
        return createEmptyObservable("outFocus");
    }

    @Override
    public Observable<UpDeviceResult<DeviceNetWorkQualityInfo>> getNetworkQuality(String deviceId) {
        return createEmptyObservable("getNetworkQuality");
    }

    @Override
    public Observable<UpDeviceResult<UpDeviceNetType>> getNetType(String deviceId) {
        return createEmptyObservable("getNetType");
    }

    @Override
    public Observable<UpDeviceResult<List<UpDeviceBaseInfo>>> fetchGroupAbleDeviceList(String deviceId) {
        return createEmptyObservable("fetchGroupAbleDeviceList");
    }

    @Override
    public Observable<UpDeviceResult<List<UpDeviceBaseInfo>>> getGroupMemberList(String deviceId) {
        return createEmptyObservable("getGroupMemberList");
    }

    /**
     * groupInfo is not parsed, no group is created and no base info is emitted.
     */
    @Override
    public Observable<UpDeviceResult<UpDeviceBaseInfo>> createGroup(String groupInfo) {
        return createEmptyObservable("createGroup");
    }

    @Override
    public Observable<UpDeviceResult<String>> deleteGroup(String deviceId) {
        return createEmptyObservable("deleteGroup");
    }

    @Override
    public Observable<UpDeviceResult<DeviceListOperateResult>> addDevicesToGroup(String deviceId, String[] devices) {
        // The devices array is not read, so a null or empty array gets the same error as a full
        // one.
        return createEmptyObservable("addDevicesToGroup");
    }

    @Override
    public Observable<UpDeviceResult<DeviceListOperateResult>> removeDevicesFromGroup(String deviceId, String[] devices) {
        return createEmptyObservable("removeDevicesFromGroup");
    }

    @Override
    public Observable<UpDeviceResult<Boolean>> isGroup(String deviceId) {
        return createEmptyObservable("isGroup");
    }

    @Override
    public Observable<UpDeviceResult<UpDeviceSleepState>> getDeviceSleepState(String deviceId) {
        return createEmptyObservable("getDeviceSleepState");
    }

    @Override
    public Observable<UpDeviceResult<UpDeviceRealOnline>> getDeviceWifiOnlineState(String deviceId) {
        return createEmptyObservable("getDeviceWifiOnlineState");
    }

    @Override
    public Observable<UpDeviceResult<Boolean>> isSupportOnlyConfig(String deviceId) {
        return createEmptyObservable("isSupportOnlyConfig");
    }

    @Override
    public Observable<UpDeviceResult<Boolean>> isOnlyConfigFlow(String deviceId) {
        return createEmptyObservable("isOnlyConfigFlow");
    }
}
