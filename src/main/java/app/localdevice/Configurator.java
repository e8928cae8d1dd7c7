package app.localdevice;

/**
 * Tells a BLE device whether its quick-connect control is in force, such as whether the device
 * is bound.
 */
public interface Configurator {
    boolean isEnabled();
}
