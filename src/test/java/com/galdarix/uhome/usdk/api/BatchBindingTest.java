/*
 * Signs a user in through BindingTest, turns Bluetooth on in the shadows and runs the
 * configurable-device scan until both wanted appliances report batch support. It then batch-binds
 * them with one Wi-Fi credential. The scan listener and the bind callback both feed queues that
 * the test thread polls: results carries the scan start code and then one entry per bound device.
 * At the end the cloud state must show both devices in the user's first family.
 */
package com.galdarix.uhome.usdk.api;

import static com.galdarix.uhome.usdk.api.uSDKManagerTest.poll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtils;
import com.galdarix.uhome.usdk.bind.BatchBleConfigBindInfo;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.bind.Binding;
import com.galdarix.uhome.usdk.bind.BindingTest;
import com.galdarix.uhome.usdk.bind.IBatchBleConfigBindDevicesCallback;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;
import com.galdarix.uhome.usdk.scanner.DeviceScanner;
import com.galdarix.uhome.usdk.scanner.IDeviceScannerListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import standin.cloud.CloudRule;
import standin.cloud.CloudState;

/** Batch config bind through Binding: appliances the BLE configurable scan marks batch-capable, bound at once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BatchBindingTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /**
     * Shared by sign-in, the scan start and the bind callback; it holds either an error code, a
     * uSDKError or a bound uSDKDevice.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

    @Test
    public void batchBindGivesBothAppliancesTheWifiAndBindsThem() throws InterruptedException {
        CloudState.User ann = BindingTest.signIn(cloud, results);
        Application app = RuntimeEnvironment.getApplication();
        // The LE feature, an enabled adapter and the STATE_ON flag are all set before the scan
        // starts.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothUtils.getBluetoothAdapter()).setEnabled(true);
        BluetoothUtils.setBluetoothState(BluetoothAdapter.STATE_ON);
        // Holds BLE ids, which differ from the device ids the bind uses (…A120 pairs with …A020);
        // ids collects the latter for the bind request.
        Set<String> waiting = new HashSet<>(Set.of("0007A8C1A120", "0007A8C1A121"));
        Set<String> ids = new HashSet<>();
        BlockingQueue<Object> found = new LinkedBlockingQueue<>();
        DeviceScanner.getSingleInstance().addDeviceScannerListener(new IDeviceScannerListener() {
            @Override
            public void onDeviceAdd(ConfigurableDevice device) {
                // Only batch-capable reports count. An update goes through the same check, so a
                // device first reported without the flag still counts once updated, and a repeat
                // report of a removed id just fails the waiting lookup.
                if (device.batchBindSupport() && waiting.contains(device.getBleDevId())) {
                    found.offer(device);
                }
            }

            @Override
            public void onDeviceRemove(ConfigurableDevice device) {
            }

            @Override
            public void onDeviceUpdate(ConfigurableDevice device) {
                onDeviceAdd(device);
            }
        });
        // Leftovers from sign-in are cleared, so the next poll reads the scan start code.
        results.clear();
        DeviceScanner.getSingleInstance().startScanConfigurableDevice(results::offer);
        assertEquals(uSDKErrorConst.RET_USDK_OK, poll(results, 30));
        while (!waiting.isEmpty()) {
            ConfigurableDevice device = (ConfigurableDevice) poll(found, 30);
            // The failure message names whichever BLE ids are still waiting.
            assertTrue("the scan does not find " + waiting + " batch-capable", device != null);
            waiting.remove(device.getBleDevId());
            ids.add(device.getDevId());
        }

        BatchBleConfigBindInfo info = new BatchBleConfigBindInfo.Builder().ssid("home").password("wifi-pass")
                .deviceIds(ids).build();
        Binding.getSingleInstance().batchConfigBindDevices(info, new IBatchBleConfigBindDevicesCallback() {
            @Override
            public void completionHandler(uSDKError error) {
            }

            @Override
            public void progressNotify(BindProgress progress, String deviceId) {
            }

            @Override
            public void boundNotify(String deviceId, uSDKDevice device, uSDKError error) {
                // Success is offered only when the error is OK and a device came back; anything
                // else offers the error, and the instanceof check reports it.
                results.offer(uSDKError.RET_USDK_OK.sameAs(error) && device != null ? device : error);
            }
        });
        Set<String> bound = new HashSet<>();
        // One bound notification is expected for each of the two devices, in either order, hence
        // the set comparison.
        for (int i = 0; i < 2; i++) {
            Object result = poll(results, 120);
            assertTrue("bind failed: " + result, result instanceof uSDKDevice);
            bound.add(((uSDKDevice) result).getDeviceId());
        }
        assertEquals(Set.of("0007A8C1A020", "0007A8C1A021"), bound);
        String familyId = ann.families.get(0).familyId;
        // Both devices must end up in the signed-in user's first family in the cloud state.
        assertEquals(familyId, cloud.state().device("0007A8C1A020").familyId);
        assertEquals(familyId, cloud.state().device("0007A8C1A021").familyId);
    }
}
