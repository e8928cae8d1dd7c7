package com.galdarix.uhome.usdk.api;

import static com.galdarix.uhome.usdk.api.uSDKManagerTest.into;
import static com.galdarix.uhome.usdk.api.uSDKManagerTest.poll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.galdarix.uhome.usdk.base.api.ConfigurableDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtils;
import com.galdarix.uhome.usdk.bind.BLETalnoVikInfo;
import com.galdarix.uhome.usdk.bind.Binding;
import com.galdarix.uhome.usdk.bind.BindingTest;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.bind.IBindResultCallback;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import app.device.session.ConnectionType;
import softap.parse.DeviceIdUtils;
import standin.cloud.CloudRule;
import standin.cloud.CloudState;

/**
 * BLE mesh: the mesh ceiling light of the native core stand-in, an unprovisioned node, is provisioned into the
 * signed-in user's mesh network, bound to the user and controlled over the mesh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleMeshTest {

    /** the light's BLE address and device id */
    private static final String LIGHT_ADDRESS = "00:07:A8:C1:D2:01";
    private static final String LIGHT = "0007A8C1D201";
    private static final String LIGHT_TYPE = "201c120000118674070b0000000000000000000000000000000000000000d0d0";
    /** the device UUID its unprovisioned beacon carries */
    private static final byte[] LIGHT_UUID = {0x4d, 0x4c, 0x53, 0x45, 0x41, 0x31, 0x33, 0x00, 0x00, 0x07, (byte) 0xa8, (byte) 0xc1,
            (byte) 0xd2, 0x01, 0x00, 0x01};

    @Rule
    public final CloudRule cloud = new CloudRule();

    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

    @Before
    public void start() throws InterruptedException {
        uSDKManagerTest.startOnce();
    }

    @After
    public void bluetoothOff() {
        bluetooth(false);
    }

    private static void bluetooth(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothUtils.getBluetoothAdapter()).setEnabled(on);
        BluetoothUtils.setBluetoothState(on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
    }

    /** The light as the mesh scan lists it: waiting for its mesh config. */
    private static ConfigurableDevice unprovisionedLight() {
        String tmpId = DeviceIdUtils.generateDeviceHash("Ble", LIGHT);
        UHomeDeviceInfo info = UHomeDeviceManager.getInstance().newIfAbsent(tmpId, LIGHT, LIGHT);
        ConfigurableDeviceInfo configurable = info.getConfigurableInfo();
        configurable.setName("Mesh ceiling light");
        configurable.setDevUuid(Base64.encodeToString(LIGHT_UUID, Base64.NO_WRAP));
        configurable.setUplusId(LIGHT_TYPE);
        configurable.setBleDevId(LIGHT_ADDRESS);
        configurable.setDevId(LIGHT);
        configurable.setProductCode("ML-SEA-13");
        configurable.setConfigTypeCode(ConnectionType.BleMesh.code);
        configurable.setConfigStatus(1);
        configurable.setSearchChannel(5);
        return new ConfigurableDevice(info);
    }

    private static IBindResultCallback<uSDKDevice> bindInto(BlockingQueue<Object> results) {
        return new IBindResultCallback<uSDKDevice>() {
            @Override
            public void notifyProgress(BindProgress progress, String deviceId, String typeId) {
            }

            @Override
            public void onSuccess(uSDKDevice device) {
                results.offer(device);
            }

            @Override
            public void onFailure(uSDKError error) {
                results.offer(error);
            }
        };
    }

    @Test
    public void aMeshNodeIsProvisionedBoundAndControlledOverTheMesh() throws InterruptedException {
        bluetooth(true);
        CloudState.User ann = BindingTest.signIn(cloud, results);
        uSDKDeviceManager.getSingleInstance().setFamilyId(ann.families.get(0).familyId);
        // the light is in range: it takes the phone's GATT link
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(LIGHT_ADDRESS))
                .setGattConnectionInterceptor(gatt -> new Thread(gatt::connect).start());

        BLETalnoVikInfo bindInfo = new BLETalnoVikInfo.Builder().setConfigurableDevice(unprovisionedLight()).timeout(90).build();
        Binding.getSingleInstance().bindBLEMeshDevice(bindInfo, bindInto(results));
        Object bound = poll(results, 90);
        assertTrue("mesh bind failed: " + bound, bound instanceof uSDKDevice);
        uSDKDevice light = (uSDKDevice) bound;
        assertEquals(LIGHT, light.getDeviceId());
        assertTrue(light.isNetTypeContain(uSDKDeviceNetTypeConst.NET_MESH));
        assertNotNull("not bound in the cloud", cloud.state().device(ann, LIGHT));

        // connected over the mesh, a write reaches the light and its change comes back
        BlockingQueue<Object> notices = new LinkedBlockingQueue<>();
        light.addDeviceListener(uSDKManagerTest.noticesInto(notices));
        light.connectNeedProperties(results::offer);
        assertEquals(uSDKErrorConst.RET_USDK_OK, poll(results));
        for (int i = 0; i < 30 && light.getNetType() != uSDKDeviceNetTypeConst.NET_MESH; i++) {
            poll(new LinkedBlockingQueue<>(), 1);
        }
        assertEquals(uSDKDeviceNetTypeConst.NET_MESH, light.getNetType());
        light.writeAttribute("brightness", "80", into(results));
        assertEquals("ok", poll(results));
        assertEquals("brightness=80", uSDKManagerTest.noticeOf(notices, "brightness=80"));
    }
}
