package app.device.session;

/**
 * Single callback carrying a device's identifiers, state, connection state, type and model.
 */
public interface DeviceStatusNotifier {
    void notifyStatus(String bleUUID, int state, String mac, int connectState, int deviceType, String deviceModel);
}
