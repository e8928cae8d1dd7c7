/*
 * Contract for a device configurator with start, stop and isRunning, plus the callback its runs
 * report to. newBuilder picks a builder for the mode through ConfiguratorFactory and sets the
 * device identity first, which the later builder calls require.
 */
package ble.config3;

import com.galdarix.uhome.usdk.base.api.uSDKError;

import app.mesh.callback.ConfigStep;
import ble.config2.DeviceInfoRecord;

public interface Configurator {

    int MODE_NORMAL = 1;

    // default token
    String DEFAULT_TOKEN = "0";

    static BleConfigurator.ConfiguratorBuilder newBuilder(int mode, String productId, String deviceId, String bleDevId) {
        return ConfiguratorFactory.builderFor(mode).withDevice(productId, deviceId, bleDevId);
    }

    interface ConfigCallback {
        void onError(uSDKError error);

        void onDeviceReady(String deviceId);

        void onDeviceError(String productId, uSDKError error);

        void onDeviceInfo(ConfigStep step, String productId);

        void onBindInfo(DeviceInfoRecord result);

    }

    void stop();

    void start();

    boolean isRunning();
}
