/*
 * Binds the bathroom scale through its BLE advertisements. The test signs a user in, adds the
 * scale's product to the cloud state, turns BLE on under Robolectric, and scans for configurable
 * devices until the scale appears, then binds that scanned device. The scan listener filters by
 * BLE id into its own found queue, kept apart from the results queue used for SDK answers, so the
 * scan's start result and the found scale are awaited separately.
 */
package com.galdarix.uhome.usdk.bind;

import static com.galdarix.uhome.usdk.bind.BindingTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtils;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;
import com.galdarix.uhome.usdk.scanner.DeviceScanner;
import com.galdarix.uhome.usdk.scanner.IDeviceScannerListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import standin.cloud.CloudRule;
import standin.cloud.CloudState;

/** BLE advertising bind: the bathroom scale, found by its broadcast, is bound to the signed-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleAdvBindingTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void broadcastBindBindsTheScaleFoundByItsAdverts() throws InterruptedException {
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        // Sign-in comes first. The product added next ties short code BS050 to a product type id,
        // and it is in the cloud state before the scan starts.
        CloudState.User ann = BindingTest.signIn(cloud, results);
        // the scale's adverts name its short product code, which the cloud resolves
        cloud.state().addProduct(new CloudState.Product("BS050", "BS-SEA-50",
                "201c120000118674000d0000000000000000000000000000000000000000b050", "bathroom", "scale"));
        Application app = RuntimeEnvironment.getApplication();
        // BLE is enabled at three levels before scanning: the package manager's LE feature, the
        // shadow adapter, and the SDK's own Bluetooth state set through BluetoothUtils.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothUtils.getBluetoothAdapter()).setEnabled(true);
        BluetoothUtils.setBluetoothState(BluetoothAdapter.STATE_ON);
        BlockingQueue<Object> found = new LinkedBlockingQueue<>();
        DeviceScanner.getSingleInstance().addDeviceScannerListener(new IDeviceScannerListener() {
            @Override
            public void onDeviceAdd(ConfigurableDevice device) {
                // Only the scale's BLE id is queued; other configurable devices the scan reports
                // are ignored.
                if ("0007A8C1B150".equals(device.getBleDevId())) {
                    found.offer(device);
                }
            }

            @Override
            public void onDeviceRemove(ConfigurableDevice device) {
            }

            @Override
            public void onDeviceUpdate(ConfigurableDevice device) {
                // An update is handled like an add, so the scale is queued even if it first comes
                // in as an update.
                onDeviceAdd(device);
            }
        });
        // The scan's start result goes into results and must be RET_USDK_OK before the test waits
        // up to 30 s for the scale in found.
        DeviceScanner.getSingleInstance().startScanConfigurableDevice(results::offer);
        assertEquals(uSDKErrorConst.RET_USDK_OK, next(results, 30));
        ConfigurableDevice scale = (ConfigurableDevice) next(found, 30);
        assertNotNull("the scan does not find the scale", scale);

        // The bind receives the scanned ConfigurableDevice itself, with a 60 s timeout against a
        // 90 s wait.
        BLEAdvBindInfo info = new BLEAdvBindInfo.Builder().setConfigurableDevice(scale).timeout(60).build();
        Binding.getSingleInstance().bindBLEAdvDevice(info, QrAndDirectBindingTest.bindInto(results));
        Object bound = next(results, 90);
        assertTrue("bind failed: " + bound, bound instanceof uSDKDevice);
        assertEquals("0007A8C1B050", ((uSDKDevice) bound).getDeviceId());
        // The bound scale ends up in the user's first family in the cloud state.
        assertEquals(ann.families.get(0).familyId, cloud.state().device("0007A8C1B050").familyId);
    }
}
