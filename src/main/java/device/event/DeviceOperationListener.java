/*
 * Declares the add, update and delete operation types and notifyOperation, which takes belongs,
 * device info and a sync flag.
 */
package device.event;

import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;

public interface DeviceOperationListener {

    enum OperationType {
        ADD,
        UPDATE,
        DELETE;
    }

    void notifyOperation(OperationType type, String belongs, UHomeDeviceInfo deviceInfo, boolean sync);
}
