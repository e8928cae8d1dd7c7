/*
 * Callback contract for events derived from cloud notifications: request results by sequence
 * number, per-device state, attributes, online status, binding, mesh and PLC content, profiles,
 * errors, and the loading of a device list. Implementations receive plain values or parsed notify
 * objects and return nothing, so any failure must be dealt with inside the implementation.
 */
package com.galdarix.uhome.control.cloud.handler;

import com.galdarix.uhome.control.cloud.json.notify.PlcSlaveDevBindNotify;
import com.galdarix.uhome.control.cloud.json.notify.UmeshDevContentNotify;

import java.util.List;

public interface CloudNotifyListener {
    /**
     * Outcome of a request identified only by its sequence number, with no device id attached.
     */
    void onSeqResult(long seq, int error);

    void onSeqDevResult(long seq, String devId, int error);

    void onSeqDevStatus(long seq, String devId, String typeId, int status);

    void onDeviceRemoved(String devId);

    void onDeviceState(String devId, int online);

    void onDeviceAttr(String devId, int online, int attrVers);

    void onDeviceAttrDetail(String devId, int attrId, int attrVal, String attrName, int attrVer);

    void onDeviceOnline(String devId, int online, boolean certification, String reason);

    void onDeviceInfo(String devId, int online, String typeId, int stateCode, String offlineTimeStamp, int SleepState);

    void onPlcSlaveBind(String devId, PlcSlaveDevBindNotify bind);

    void onUmeshContent(String devId, UmeshDevContentNotify content);

    void onDeviceTokenResult(String devId, String token);

    void onDeviceProfile(String devId, String typeId, String ueId, int cmd, int timstamp, String payLoad);

    void onDeviceBound(String devId, String token, String typeId, String pid, String deviceTmpId, String deviceName);

    void onDeviceTimed(String devId, String token, String typeId, String pid, long interval, int timeZone);

    void onDeviceDeleted(String devId);

    void onUmeshUpdate(String devId, UmeshDevContentNotify content);

    void onDeviceError(String devId, int errno);

    void onDeviceFlag(String devId, int elemaddr);


    /**
     * Receives the ids of a whole loaded list in one call rather than once per device.
     */
    void notifyDevicesLoadComplete(List<String> devIds);

}
