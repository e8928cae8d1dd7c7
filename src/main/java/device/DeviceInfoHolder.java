package device;

import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;

/**
 * Pairs a bind callback adapter with its device info; neither reference can be reassigned after
 * construction.
 */
public class DeviceInfoHolder {
    public final BindCallbackAdapter session;

    public final UHomeDeviceInfo deviceInfo;

    public DeviceInfoHolder(BindCallbackAdapter session, UHomeDeviceInfo deviceInfo) {
        this.session = session;
        this.deviceInfo = deviceInfo;
    }

    public BindCallbackAdapter getSession() {
        return session;
    }

    public UHomeDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
