/*
 * Callback for device-level events: connection state with an error code, info, attribute and
 * presence notices, binding, removal and deletion, device properties, and the ids of devices once
 * loading completes.
 */
package app.cloud;

import java.util.List;

public interface DeviceEventListener {

    void onDeviceStateChanged(ConnectState state, int error);

    void onDeviceInfoChanged(String message1, int value1,
                             String message2, int value2, String deviceId,
                             int value3);

    void onDeviceAttribute(String jsonMessage, int intValue1, int intValue2);

    void onDevicePresence(String message1, int value1, boolean flag1, String message2);

    void onDeviceBound(String message1, String message2, String message3, String message4,
                       String message5, String message6);

    void onDeviceRemoved(String message);

    void onDeviceDeleted(String deviceId);

    /**
     * Receives the ids of the devices whose loading has finished.
     */
    void notifyDevicesLoadComplete(List<String> deviceIds);

    void onDeviceProperty(String cloudInfo, String deviceId);
}
