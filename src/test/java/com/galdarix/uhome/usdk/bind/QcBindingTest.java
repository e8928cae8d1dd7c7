/*
 * Checks quick-connect bind. After sign-in and BLE setup, a configurable-device scan runs until
 * the dryer shows up as controllable, and that scanned device is bound with router info into the
 * user's first family. The listener and the scan are removed in a finally block, so they do not
 * outlive the test even when an assert fails. A second test checks that a freshly built
 * session-key query does not report itself finished.
 */
package com.galdarix.uhome.usdk.bind;

import static com.galdarix.uhome.usdk.bind.BindingTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.base.api.DeviceControlState;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.api.uSDKError;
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

import app.device.session.QueryDeviceInfoActuator;
import device.ChangeType;
import standin.cloud.CloudRule;
import standin.cloud.CloudState;

/** Quick-connect bind: the dryer the configurable-device scan finds (bindable without Wi-Fi) is bound to the user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QcBindingTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /**
     * JUnit builds a new instance for each test, so each test gets its own results queue.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

    @Test
    public void aSessionKeyQueryThatHasNotRunIsNotFinished() {
        // The actuator is only constructed, never run, so isFinished is expected to be false.
        QueryDeviceInfoActuator query = new QueryDeviceInfoActuator(
                UHomeDeviceManager.getInstance().newIfAbsent("", "0007A8C1A00F"), ChangeType.ADD);
        assertFalse(query.isFinished());
    }

    @Test
    public void quickConnectBindsTheScannedApplianceToTheUser() throws InterruptedException {
        CloudState.User ann = BindingTest.signIn(cloud, results);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothUtils.getBluetoothAdapter()).setEnabled(true);
        BluetoothUtils.setBluetoothState(BluetoothAdapter.STATE_ON);
        // the scan finds the dryer, controllable once the cloud gave its key and auth info
        BlockingQueue<Object> found = new LinkedBlockingQueue<>();
        IDeviceScannerListener scanned = new IDeviceScannerListener() {
            @Override
            public void onDeviceAdd(ConfigurableDevice device) {
                // Both the BLE id and CONTROLLABLE must match. An earlier sighting without that
                // control state is ignored, and onDeviceUpdate checks the device again once it
                // changes.
                if ("0007A8C1A10F".equals(device.getBleDevId()) && device.getControlState() == DeviceControlState.CONTROLLABLE) {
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
        };
        DeviceScanner.getSingleInstance().addDeviceScannerListener(scanned);
        // The scan's start result lands in the same queue the bind answers into, so it is taken
        // first.
        DeviceScanner.getSingleInstance().startScanConfigurableDevice(results::offer);
        try {
            assertEquals(uSDKErrorConst.RET_USDK_OK, next(results, 30));
            ConfigurableDevice dryer = (ConfigurableDevice) next(found, 30);
            assertNotNull("the scan does not find the dryer", dryer);
            // routerInfo takes the home SSID, an empty second value and the password. The 90 s
            // bind timeout leaves room within the 120 s wait.
            BLEBindInfo info = new BLEBindInfo.Builder().routerInfo("home", "", "wifi-pass").timeout(90).build();
            // Progress notices are ignored; success and failure both go to results.
            Binding.getSingleInstance().bindDeviceByQC(dryer, info, new IQCBindResultCallback<uSDKDevice>() {
                @Override
                public void notifyProgress(BindProgress progress, String deviceId, String typeId, String name, boolean qc) {
                }

                @Override
                public void onSuccess(uSDKDevice device) {
                    results.offer(device);
                }

                @Override
                public void onFailure(uSDKError error) {
                    results.offer(error);
                }
            });
            Object bound = next(results, 120);
            assertTrue("bind failed: " + bound, bound instanceof uSDKDevice);
            assertEquals("0007A8C1A00F", ((uSDKDevice) bound).getDeviceId());
            assertEquals(ann.families.get(0).familyId, cloud.state().device("0007A8C1A00F").familyId);
        } finally {
            // Runs even after a failed assert. The stop call's result, if any, lands in the same
            // results queue.
            DeviceScanner.getSingleInstance().removeDeviceScannerListener(scanned);
            DeviceScanner.getSingleInstance().stopScanConfigurableDevice(results::offer);
        }
    }
}
