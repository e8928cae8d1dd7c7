package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAlarm;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;

import java.util.List;

/**
 * Receives a device's alarms and attributes as the device reported them, before the standard
 * model is applied. DeviceStdNotifier converts them to the public types once per change.
 */
public interface IDeviceStdNotifier {

    void notifyDevOriginalAlarmChange(uSDKDevice device, List<uSDKDeviceAlarm> alarms);

    void notifyDevOriginalAttrChange(uSDKDevice device, List<uSDKDeviceAttribute> attributes);
}
