/*
 * Listener told a device's network type together with a ChangeType for the change.
 */
package usdk.callbacks;

import device.ChangeType;

import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceNetTypeConst;

public interface DeviceNetTypeListener {
    void onDeviceNetType(uSDKDevice device, uSDKDeviceNetTypeConst netType, ChangeType changeType);
}
