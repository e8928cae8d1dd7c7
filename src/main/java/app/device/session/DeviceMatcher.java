package app.device.session;

/**
 * Answers whether a device with the given temp id is held.
 */
public interface DeviceMatcher {
    boolean containsDevice(String devTmpId);
}
