package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.control.base.api.DeviceAttribute;
import com.galdarix.uhome.usdk.api.uSDKDevice;

import java.util.List;
import java.util.Map;

import app.alarm.DeviceAlarm;

/**
 * The device's attributes and alarms as reported, before they become standard ones.
 */
public interface IDeviceStdNotifier {

    void notifyDevOriginalAlarmChange(uSDKDevice device, List<DeviceAlarm> alarms);

    void notifyDevOriginalAttrChange(uSDKDevice device, Map<String, DeviceAttribute> attributes);
}
