/*
 * Declares the callbacks through which a toolkit reports changes for a device; it is the listener
 * type that attachDevice takes. Each callback takes the device's UpDeviceBaseInfo first, so the
 * receiver can tell which device changed, followed by the new state, such as connection,
 * attributes, cautions, sleep state or FOTA status. The interface has no default methods, so an
 * implementation must provide every callback.
 */
package com.galdarix.uhome.updevice.toolkit;

import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceCaution;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.updevice.entity.UpDeviceControlState;
import com.galdarix.uhome.updevice.entity.UpDeviceFotaStatusInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceOfflineCause;
import com.galdarix.uhome.updevice.entity.UpDeviceOnlyConfigState;
import com.galdarix.uhome.updevice.entity.UpDeviceRealOnline;
import com.galdarix.uhome.updevice.entity.UpDeviceRealOnlineV2;
import com.galdarix.uhome.updevice.entity.UpDeviceSleepState;
import com.galdarix.uhome.updevice.entity.impl.DeviceBleHistoryInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceNetworkLevel;
import com.galdarix.uhome.updevice.entity.impl.DeviceQCConnectTimeoutType;
import com.galdarix.uhome.updevice.entity.uSDKDeviceWrapper;

import java.util.List;

public interface UpDeviceReportListener {

    void onDeviceInfoChange(UpDeviceBaseInfo deviceInfo);

    void onDeviceOnlyConfigStateChange(UpDeviceBaseInfo deviceInfo, UpDeviceOnlyConfigState onlyConfigState);

    void onSubDevListChange(UpDeviceBaseInfo deviceInfo, List<UpDeviceBaseInfo> deviceInfoList);

    void onConnectionChange(UpDeviceBaseInfo deviceInfo, UpDeviceConnection connection);

    void onRealOnlineChange(UpDeviceBaseInfo deviceInfo, UpDeviceRealOnline realOnline);

    void onBleState(UpDeviceBaseInfo deviceInfo, UpDeviceConnection connection);

    void onNetworkQuality(UpDeviceBaseInfo deviceInfo, DeviceNetworkLevel level);

    void onSleepState(UpDeviceBaseInfo deviceInfo, UpDeviceSleepState state);

    void onControlState(UpDeviceBaseInfo deviceInfo, UpDeviceControlState state);

    void onAttributesChange(UpDeviceBaseInfo deviceInfo, List<UpDeviceAttribute> attributeList);

    /**
     * Carries raw bytes with a separate type string, not parsed attributes.
     */
    void onDeviceReceive(UpDeviceBaseInfo deviceInfo, String deviceType, byte[] data);

    void onDeviceCaution(UpDeviceBaseInfo deviceInfo, List<UpDeviceCaution> cautionList);

    void onuSDKDeviceDataChange(UpDeviceBaseInfo deviceInfo, uSDKDeviceWrapper wrapper);

    /**
     * A separate real-online report with its own payload type, delivered through its own method,
     * apart from onRealOnlineChange.
     */
    void onRealOnlineChangeV2(UpDeviceBaseInfo deviceInfo, UpDeviceRealOnlineV2 realOnlineV2);

    void onDeviceUpdateBoardFotaStatus(UpDeviceBaseInfo deviceInfo, UpDeviceFotaStatusInfo fotaStatusInfo);

    void onBLEHistoryData(UpDeviceBaseInfo deviceInfo, DeviceBleHistoryInfo deviceBleHistoryInfo);

    /**
     * BLE real-time data comes as raw bytes, without the type string that onDeviceReceive has.
     */
    void onBLERealTimeData(UpDeviceBaseInfo deviceInfo, byte[] realTimeData);

    void onDeviceOfflineCauseChange(UpDeviceBaseInfo deviceInfo, UpDeviceOfflineCause offlineCause);

    void onDeviceOfflineDaysChange(UpDeviceBaseInfo deviceInfo, int offlineDays);

    void onReceiveDecodeResource(UpDeviceBaseInfo upDeviceBaseInfo, String type, String data);

    /**
     * The state code is a boxed Integer, so an implementation that unboxes it must handle null.
     */
    void onFaultInformationStateCode(UpDeviceBaseInfo upDeviceBaseInfo, Integer stateCode);

    void onQCConnectTimeout(UpDeviceBaseInfo upDeviceBaseInfo, DeviceQCConnectTimeoutType qpConnectTimeoutType);
}
