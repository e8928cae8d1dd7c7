/*
 * Read-side view of a device's state: its info, lifecycle state, connection, attributes and
 * cautions, firmware and Bluetooth data, parent and sub-device links, online and offline status,
 * control and sleep state, and network quality. A few properties also have setters (parent,
 * control state, sleep state, Bluetooth state and QC connect timeout), so they can be written from
 * outside as well as read.
 */
package com.galdarix.uhome.updevice.device;

import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.UpDeviceCaution;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.updevice.entity.UpDeviceControlState;
import com.galdarix.uhome.updevice.entity.UpDeviceFotaStatusInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceOfflineCause;
import com.galdarix.uhome.updevice.entity.UpDeviceOnlyConfigState;
import com.galdarix.uhome.updevice.entity.UpDeviceRealOnline;
import com.galdarix.uhome.updevice.entity.UpDeviceRealOnlineV2;
import com.galdarix.uhome.updevice.entity.UpDeviceSleepState;
import com.galdarix.uhome.updevice.entity.impl.DeviceBleHistoryInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceNetworkLevel;
import com.galdarix.uhome.updevice.entity.impl.DeviceQCConnectTimeoutType;

import java.util.List;

/**
 * 设备的状态：信息、连接与在线状态、属性、告警、父子设备、蓝牙、网络质量等。
 */
public interface UpDeviceStore {

    UpDeviceState getState();

    UpDeviceInfo getInfo();

    UpDeviceConnection getConnection();

    List<UpDeviceAttribute> getAttributeList();

    /**
     * The varargs form narrows the result to the attributes with the given names.
     */
    List<UpDeviceAttribute> getAttributeList(String... names);

    UpDeviceAttribute getAttributeByName(String name);

    List<UpDeviceCaution> getCautionList();

    UpDeviceFotaStatusInfo getDeviceFotaStatusInfo();

    byte[] getBleRealtimeData();

    DeviceBleHistoryInfo getBleHistoryInfo();

    UpDevice getParent();

    /**
     * Pairs with getParent, so the parent link of a sub-device is written from outside.
     */
    void setParent(UpDevice parent);

    List<UpDevice> getSubDevList();

    UpDevice getSubDevByNo(String sn);

    UpDeviceRealOnline getDeviceOnlineStatus();

    UpDeviceRealOnlineV2 getDeviceOnlineV2Status();

    /**
     * Returns a boxed Integer, which leaves room for null, unlike the int returned by
     * getDeviceOfflineDays.
     */
    Integer getFaultInformationStateCode();

    UpDeviceControlState getDeviceControlState();

    void setDeviceControlState(UpDeviceControlState upDeviceControlState);

    UpDeviceSleepState getDeviceSleepState();

    void setDeviceSleepState(UpDeviceSleepState upDeviceSleepState);

    DeviceNetworkLevel getDeviceNetworkQuality();

    /**
     * Pairs with getQCConnectTimeout, which reads back the type stored here.
     */
    void setQCConnectTimeout(DeviceQCConnectTimeoutType type);

    DeviceQCConnectTimeoutType getQCConnectTimeout();

    UpDeviceConnection getDeviceBleState();

    void setDeviceBleState(UpDeviceConnection upDeviceBleState);

    UpDeviceOfflineCause getDeviceOfflineCause();

    int getDeviceOfflineDays();

    UpDeviceOnlyConfigState getDeviceOnlyConfigState();
}
