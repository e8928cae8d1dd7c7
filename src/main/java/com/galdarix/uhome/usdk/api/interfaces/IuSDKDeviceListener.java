/*
 * Callbacks through which the SDK tells an app about one device. It reports connection status,
 * base info, alarms, attribute changes, sub-devices, sleep state, offline cause, online state and
 * events. Every method except onDeviceEvent is abstract, so an implementation must provide all of
 * them, while onDeviceEvent falls back to an empty default.
 */
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.DeviceActiveOfflineCause;
import com.galdarix.uhome.usdk.api.DeviceSleepState;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAlarm;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;
import com.galdarix.uhome.usdk.api.uSDKDeviceEvent;
import com.galdarix.uhome.usdk.api.uSDKDeviceOnlineState;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;

import java.util.ArrayList;
import java.util.List;

/**
 * What an app hears about one device: its connection, attributes, alarms, events and base info.
 */
public interface IuSDKDeviceListener {

    void onDeviceOnlineStatusChange(uSDKDevice device, uSDKDeviceStatusConst status, int errorCode);

    void onDeviceBaseInfoChange(uSDKDevice device);

    void onDeviceAlarm(uSDKDevice device, List<uSDKDeviceAlarm> alarms);

    void onDeviceAttributeChange(uSDKDevice device, List<uSDKDeviceAttribute> attributes);

    /**
     * The sub-device list is typed as ArrayList rather than List, so implementations receive that
     * concrete type.
     */
    void onSubDeviceListChange(uSDKDevice device, ArrayList<uSDKDevice> subDevices);

    void onDeviceSleepStateChange(uSDKDevice device, DeviceSleepState state);

    void onDeviceActiveOfflineCauseChange(uSDKDevice device, DeviceActiveOfflineCause cause);

    /**
     * Unlike the other callbacks, this one is not passed the device, so the state object alone
     * must identify what changed.
     */
    void onUpdateOnlineState(uSDKDeviceOnlineState state);

    /**
     * Events the device reports; ignored unless the listener wants them.
     */
    default void onDeviceEvent(uSDKDevice device, List<uSDKDeviceEvent> events) {
    }
}
