/*
 * Checks that a descriptor read requested through BleHal for a connected address returns the bytes
 * stored on that descriptor. Each test runs in a Robolectric application with Bluetooth LE
 * present, the connect permission granted and the adapter on. The test then opens the address's
 * connection and makes one service discoverable on it. The read answers through a callback, so the
 * test hands the result to a blocking queue and waits up to five seconds.
 */
package app.ble.hal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.pm.PackageManager;

import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ble.BleHal;

/**
 * The GATT requests of one connected appliance, run one at a time by its request queue on the
 * phone's Bluetooth.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleRequestQueueTest {

    /**
     * Keys the session in BleDeviceManager and is the same address the read targets.
     */
    private static final String ADDRESS = "AA:BB:CC:00:00:21";
    /**
     * The read passes these UUIDs as strings, so they must match the ones the fixture builds the
     * service from.
     */
    private static final UUID SERVICE = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
    private static final UUID CHARACTERISTIC = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    private static final UUID DESCRIPTOR = UUID.fromString("00002901-0000-1000-8000-00805f9b34fb");

    private GattConnection connection;

    @Before
    public void connect() {
        Application app = RuntimeEnvironment.getApplication();
        // Gives SDKRuntime the application as its context before any Bluetooth helper runs.
        SDKRuntime.getInstance().setContext(app);
        // These shadow settings report LE support, the connect permission and an enabled adapter
        // whose recorded state is on.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothUtils.getBluetoothAdapter()).setEnabled(true);
        BluetoothUtils.setBluetoothState(BluetoothAdapter.STATE_ON);

        // the appliance's service, with a readable characteristic whose user description is "Lamp"
        BluetoothGattDescriptor descriptor = new BluetoothGattDescriptor(DESCRIPTOR, BluetoothGattDescriptor.PERMISSION_READ);
        descriptor.setValue("Lamp".getBytes());
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.addDescriptor(descriptor);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic);

        // The session for the address owns the connection. The test drives it directly to connect
        // and discover.
        connection = BleDeviceManager.getInstance().getSession(ADDRESS).connection;
        connection.connect();
        // Uses the GATT object that connect() produced, so discoverServices then finds this
        // service before the read is queued.
        shadowOf(connection.gatt).addDiscoverableService(service);
        connection.discoverServices();
    }

    @After
    public void close() {
        // Closes the GATT opened in connect() after each test.
        connection.closeGatt(false);
    }

    @Test
    public void descriptorReadReportsTheDescriptorValue() throws InterruptedException {
        // Carries either the bytes or the error from the callback thread back to the test thread.
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        BleHal.getInstance().readDescriptor(ADDRESS, SERVICE.toString(), CHARACTERISTIC.toString(), DESCRIPTOR.toString(),
                new ICallback<byte[]>() {
                    @Override
                    public void onSuccess(byte[] value) {
                        results.offer(value);
                    }

                    @Override
                    public void onFailure(uSDKError error) {
                        results.offer(error);
                    }
                });

        // Returns null when no callback arrives within five seconds. String.valueOf then puts null
        // or the error into the failure message.
        Object result = results.poll(5, TimeUnit.SECONDS);
        assertTrue(String.valueOf(result), result instanceof byte[]);
        // Compares contents: the bytes read must equal those stored on the descriptor in
        // connect().
        assertArrayEquals("Lamp".getBytes(), (byte[]) result);
    }
}
