package app.localdevice;

/**
 * Told when a BLE device's link is gone.
 */
public interface BaseConfigurator {
    void onDisconnected();
}
