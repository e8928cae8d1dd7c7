/*
 * One method reporting an operation type along with the affected device info.
 */
package device.event;

import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;

public interface DeviceOperationCallback {
    void onOperationResult(DeviceOperationListener.OperationType type, UHomeDeviceInfo deviceInfo);
}
