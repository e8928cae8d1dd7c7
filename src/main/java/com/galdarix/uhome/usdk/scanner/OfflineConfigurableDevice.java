/*
 * A ConfigurableDevice that always reports UP_ROUTER_ABLE and records when it was built.
 */
package com.galdarix.uhome.usdk.scanner;

import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;

public class OfflineConfigurableDevice extends ConfigurableDevice {

    /**
     * Volatile and public so other threads can update and read it; the constructor sets it to
     * creation time.
     */
    public volatile long refreshTimestamp;

    public OfflineConfigurableDevice(UHomeDeviceInfo deviceInfo) {
        super(deviceInfo);
        refreshTimestamp = System.currentTimeMillis();
    }

    @Override
    public ConfigStatus getConfigStatus() {
        return ConfigStatus.UP_ROUTER_ABLE;
    }

    @Override
    public String toString() {
        // Rewrites only the first "configStatus=" followed by at most one digit and a comma, so
        // the printed status matches getConfigStatus.
        return super.toString().replaceFirst("configStatus=\\d?,", "configStatus='UP_ROUTER_ABLE',");
    }
}
