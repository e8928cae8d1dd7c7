/*
 * Declares the callbacks for events about uSDK devices. Each method receives the device the event
 * concerns plus the new value, so one listener can serve several devices by checking that
 * argument. Nothing here fixes a call order or a thread.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.delegate;

import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.updevice.entity.UpDeviceControlState;
import com.galdarix.uhome.updevice.entity.UpDeviceOfflineCause;
import com.galdarix.uhome.updevice.entity.UpDeviceOnlyConfigState;
import com.galdarix.uhome.updevice.entity.UpDeviceRealOnlineV2;
import com.galdarix.uhome.updevice.entity.UpDeviceSleepState;
import com.galdarix.uhome.updevice.entity.impl.DeviceNetworkLevel;
import com.galdarix.uhome.updevice.entity.impl.DeviceQCConnectTimeoutType;

import java.util.List;

/**
 * 单台设备的 uSDK 上报：基础信息、连接与在线状态、属性、告警、子设备、透传数据、蓝牙、网络质量、
 * 休眠、可控状态、故障码、离线原因与天数、配网状态、近场连接超时与底板升级。
 */
public interface DeviceListenerDelegate {

    void onDeviceBaseInfoChange(UsdkDeviceDelegate device);

    void onDeviceOnlineStatusChange(UsdkDeviceDelegate device, UpuSDKDeviceStatusConst status);

    void onDeviceAttributeChange(UsdkDeviceDelegate device, List<UsdkDeviceAttributeDelegate> attributes);

    void onDeviceAlarm(UsdkDeviceDelegate device, List<UsdkDeviceAlarmDelegate> alarms);

    void onSubDeviceListChange(UsdkDeviceDelegate device, List<UsdkDeviceDelegate> subDevices);

    /**
     * Gets resource data as raw bytes, unlike onReceiveDecodeResource, which gets it as a String.
     */
    void onReceive(UsdkDeviceDelegate device, String resource, byte[] data);

    void onReceiveDecodeResource(UsdkDeviceDelegate device, String resource, String data);

    void onUpdateOnlineState(UsdkDeviceDelegate device, UpuSDKDeviceOnlineState state);

    /**
     * A second online-state report with the UpDeviceRealOnlineV2 type, beside the
     * UpuSDKDeviceOnlineState form in onUpdateOnlineState, so an implementer handles both.
     */
    void onUpdateOnlineStateV2(UsdkDeviceDelegate device, UpDeviceRealOnlineV2 state);

    void onUpdateBleState(UsdkDeviceDelegate device, UpDeviceConnection state);

    void onUpdateNetQualityLevel(UsdkDeviceDelegate device, DeviceNetworkLevel level);

    void onDeviceSleepStateChange(UsdkDeviceDelegate device, UpDeviceSleepState state);

    void onDeviceControlStateChange(UsdkDeviceDelegate device, UpDeviceControlState state);

    /**
     * The fault code is a boxed Integer, so check it for null before unboxing it.
     */
    void onUpdateFaultInformation(UsdkDeviceDelegate device, Integer stateCode);

    void onDeviceActiveOfflineCauseChange(UsdkDeviceDelegate device, UpDeviceOfflineCause cause);

    void onUpdateOfflineDays(UsdkDeviceDelegate device, int days);

    void onUpdateOnlyConfigState(UsdkDeviceDelegate device, UpDeviceOnlyConfigState state);

    void onQCConnectTimeout(UsdkDeviceDelegate device, DeviceQCConnectTimeoutType type);

    void onBoardFOTAStatusChange(UsdkDeviceDelegate device, FotaStatusInfoDelegate statusInfo);

    /**
     * Historical BLE data comes with a data type and the current pack number beside the bytes,
     * while onBLERealTimeData gets the bytes alone.
     */
    void onBLEHistoryData(UsdkDeviceDelegate device, int dataType, int curDataPackNum, byte[] value);

    void onBLERealTimeData(UsdkDeviceDelegate device, byte[] data);
}
