/*
 * Declares the callbacks that push device, cloud and session changes out, each method taking the
 * affected device or ids plus the new value. Implementations receive per-device updates such as
 * online state, attributes, events, alarms and sub-device lists, as well as list-level add, remove
 * and load-complete batches. A destroy method is also declared.
 */
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.OnlyConfigState;
import com.galdarix.uhome.usdk.api.uSDKCloudConnectionState;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAlarm;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;
import com.galdarix.uhome.usdk.api.uSDKDeviceEvent;
import com.galdarix.uhome.usdk.api.uSDKDeviceOnlineState;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;
import com.galdarix.uhome.usdk.base.api.ErrorConst;

import java.util.ArrayList;
import java.util.List;

public interface IBusinessNotifier {

    void destroy();

    /**
     * Takes both a status enum and a raw int status, so implementations receive two forms of the
     * online state in one call.
     */
    void notifyDevOnlineStatusChange(uSDKDevice device, uSDKDeviceStatusConst onlineState, int status);

    /**
     * 设备在线状态变更
     * @param wifiDeviceOnlineState
     */
    void notifyWifiOnlineStateChange(uSDKDevice device, uSDKDeviceOnlineState wifiDeviceOnlineState);

    /**
     *
     * @param device
     * @param receiveTime 数据实际传输时间
     * @param receiveWay  数据传输方式
     */
    void notifyDevAttrChange(uSDKDevice device, List<uSDKDeviceAttribute> attributes, String receiveWay, long receiveTime);

    /**
     * Reports the same kind of attribute change as the four-argument overload, but without the
     * transfer way and time.
     */
    void notifyDevAttrChange(uSDKDevice device, List<uSDKDeviceAttribute> attributes);

    void notifyPidChange(uSDKDevice device, String pid);

    void notifySubDevListChange(uSDKDevice device, ArrayList<uSDKDevice> subDevList);

    void notifyOnlyConfigStateChange(uSDKDevice device, OnlyConfigState onlyConfigState);

    void notifyOfflineDaysChange(uSDKDevice device, int offlineDays);

    void notifyDevEventChange(uSDKDevice device, List<uSDKDeviceEvent> events);

    void notifyDevAlarmChange(uSDKDevice device, List<uSDKDeviceAlarm> alarms);

    void notifyWifiConnectErrorCode(uSDKDevice device, int errorCode);

    void notifyCloudState(uSDKCloudConnectionState cloudState);

    void notifySessionException(String code);

    void notifyBusinessMessage(String message);

    void notifyDevicesBaseInfoChange(List<uSDKDevice> paramList);

    void notifyDevicesAdd(List<uSDKDevice> paramList);

    void notifyDevicesRemove(List<uSDKDevice> paramList);

    /**
     * Reports only device id strings, not device objects, unlike the add and remove batches above.
     */
    void notifyDevicesLoadComplete(List<String> devIds);

    /**
     * Identifies the device by two strings, onlyId and devId, rather than by a device object.
     */
    void notifyDevUnbinded(String onlyId, String devId);

    void notifyDevBinded(String onlyId, String devId);

    void onConnectError(uSDKDevice device, ErrorConst error);
}
