package com.galdarix.uhome.usdk.scanner;

import java.util.List;

/**
 * Devices a one-key connect scan found, updated and lost.
 */
public interface OneKeyConnectScannerListener {

    void findNewDevices(List<ConfigurableDevice> devices);

    void updateDevices(List<ConfigurableDevice> devices);

    void removeDevices(List<ConfigurableDevice> devices);
}
