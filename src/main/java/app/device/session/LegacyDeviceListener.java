package app.device.session;

/**
 * Deprecated callbacks for a scanned device whose status changed or was removed.
 */
@Deprecated
public interface LegacyDeviceListener {
    void onStatusChanged(ScanDevice device);

    void onStatusRemoved(ScanDevice device);
}
