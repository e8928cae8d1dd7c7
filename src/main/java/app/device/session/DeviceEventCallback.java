package app.device.session;

/**
 * Receives either a device descriptor, an error message or a numeric code.
 */
public interface DeviceEventCallback {
    void onInfo(DeviceDescriptor device);

    void onError(String err);

    void onCode(int code);
}
