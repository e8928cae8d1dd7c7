package ble.config3;

/**
 * Picks the batch BLE configurator for a device's BLE config protocol version: MODE_NORMAL (1)
 * is the first generation, any other version the second.
 */
public class ConfiguratorFactory {

    public static BleConfigurator.ConfiguratorBuilder builderFor(int mode) {
        if (mode == Configurator.MODE_NORMAL) {
            return new BleConfiguratorV1.BleConfiguratorV1Factory();
        }
        return new BleConfiguratorV2.BleConfiguratorV2Factory();
    }
}
