package device;

import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;

/**
 * Pairs a change type (add, update, remove) with its device info; neither reference can be reassigned after
 * construction.
 */
public class DeviceInfoHolder {
    public final ChangeType session;

    public final UHomeDeviceInfo deviceInfo;

    public DeviceInfoHolder(ChangeType session, UHomeDeviceInfo deviceInfo) {
        this.session = session;
        this.deviceInfo = deviceInfo;
    }

    public ChangeType getSession() {
        return session;
    }

    public UHomeDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
