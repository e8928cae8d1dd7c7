/*
 * Implements the SDK's system capability interface by routing each call to a scanner or searcher
 * singleton. BLE pause and resume switch BLE scanning and mesh BLE control together, and BLE and
 * Wi-Fi scan states come from two different DeviceScanner2 classes. The unbind-found switches
 * change only the BleSearcher flag. One shared instance is kept in a holder class.
 */
package usdk.scan;

import app.device.session.DeviceScanner2;
import app.discovery.BleSearcher;
import app.discovery.MeshSearchService;

import com.galdarix.uhome.usdk.api.uSDKSystemCapabilityManager;
import com.galdarix.uhome.usdk.base.api.ScanState;

public class ScanCapabilityManager implements uSDKSystemCapabilityManager {

    @Override
    public void bleScanPause() {
        // Written with its full package name because the simple name DeviceScanner2 already means
        // the imported Wi-Fi scanner.
        ble.scan.DeviceScanner2.getInstance().stopScanning();
        MeshSearchService.getInstance().disableAppBleControl();
    }

    @Override
    public void bleScanResume() {
        ble.scan.DeviceScanner2.getInstance().startScanning();
        MeshSearchService.getInstance().enableAppBleControl();
    }

    /**
     * Get SDK ble scan status
     *
     * @return return related scan status
     */
    @Override
    public ScanState getBleScanState() {
        return ble.scan.DeviceScanner2.getInstance().getScanState();
    }

    /**
     * Get SDK wifi scan status
     *
     * @return return related scan status
     */
    @Override
    public ScanState getWifiScanState() {
        // This is the imported Wi-Fi scanner, not the BLE one used above.
        return DeviceScanner2.getInstance().getScanState();
    }

    /**
     * ble广播搜索关闭
     */
    @Override
    public void unbindConfigurableFoundOff() {
        BleSearcher.getInstance().setUnbindFoundEnabled(false);
    }

    /**
     * ble广播搜索开启
     */
    @Override
    public void unbindConfigurableFoundOn() {
        BleSearcher.getInstance().setUnbindFoundEnabled(true);
    }

    /**
     * wifi 广播搜发现停止
     */
    @Override
    public void wifiScanPause() {
        DeviceScanner2.getInstance().stopDiscovery();
    }

    /**
     * wifi 广播搜发现开启
     */
    @Override
    public void wifiScanResume() {
        DeviceScanner2.getInstance().startDiscovery();
    }

    /**
     * The instance is created when this holder class is first used, and every later call returns
     * the same object.
     */
    public static class SingletonHolder {
        public static final ScanCapabilityManager instance = new ScanCapabilityManager();

        public static ScanCapabilityManager getInstance() {
            return instance;
        }
    }

    public static uSDKSystemCapabilityManager getInstance() {
        return SingletonHolder.getInstance();
    }
}
