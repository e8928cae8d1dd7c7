/*
 * Drives classic Bluetooth from a Flutter page: discovery events pushed to a listener, the
 * paired-device list, pairing by MAC, and an RFCOMM connect, send and close. Setup clears the
 * plugin manager's init flag so the plugin starts again with this test's application. Then it
 * registers the actions, opens the page, grants the scan and connect permissions and enables the
 * adapter. Platform events are simulated with broadcasts followed by idling the main looper. Each
 * test releases the classic plugin and closes the pages, so searches and connections do not carry
 * into the next test.
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin;

import static com.galdarix.uhome.uplus.flutter.plugin.FlutterPages.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.galdarix.uhome.uplus.flutter.plugin.FlutterPages;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.manager.BluetoothClassicManager;
import com.galdarix.uhome.uppermission.PermissionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.flutter.Dart;

/**
 * A Flutter page uses classic Bluetooth through the plugin: it discovers devices, pairs, and talks
 * to a device over an RFCOMM socket.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpBluetoothClassicChannelTest {
    /**
     * Kept so broadcasts from the tests reach receivers registered on this application.
     */
    private Application app;
    /**
     * Enabled in setup; device objects and bonded devices are set on its shadow.
     */
    private BluetoothAdapter adapter;
    private Dart dart;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FlutterPages.startApp(app);
        // the plugin starts once a process, with the application of the test that came first
        Field hasInit = UpBluetoothPluginManager.class.getDeclaredField("hasInit");
        hasInit.setAccessible(true);
        ((AtomicBoolean) hasInit.get(UpBluetoothPluginManager.getInstance())).set(false);
        UpBluetoothPluginRegister.registerAction();
        dart = new Dart(FlutterPages.openPage(app, "flutter://bind/ble").getFlutterEngine());
        PermissionManager.getInstance().initialize(app);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    @After
    public void tearDown() {
        // Releases searches and connections the test left open before the pages go away.
        call(dart, "flutterBasecore", "classicRelease");
        FlutterPages.closePages();
    }

    @Test
    public void aDiscoveryPushesTheDeviceFoundToTheListeningPage() {
        // Registers a listener under the event name found, which the pushed discovery message
        // later carries.
        assertEquals("000000", code(call(dart, "flutterBasecore", "classicAddDeviceSearchListener", "eventName", "found")));
        assertEquals("000000", code(call(dart, "flutterBasecore", "classicStartSearchingDevice")));
        assertEquals(true, data(call(dart, "flutterBasecore", "classicIsSearching")).get("status"));

        BluetoothDevice speaker = adapter.getRemoteDevice("AA:BB:CC:DD:EE:02");
        shadowOf(speaker).setName("speaker");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, speaker));
        // Idling the main looper lets the registered receiver handle the broadcast before the
        // pushed messages are read.
        shadowOf(Looper.getMainLooper()).idle();

        // Every push to the page lands on this channel; only the latest is checked, as the
        // discovery just sent.
        List<Object> pushed = dart.messages("upflutter_basecore_dummy_channel");
        String last = pushed.get(pushed.size() - 1).toString();
        // A device that was found but never paired is reported with the bond state BOND_NONE.
        assertTrue(last, last.contains("found") && last.contains("mac=AA:BB:CC:DD:EE:02")
                && last.contains("name=speaker") && last.contains("bondState=BOND_NONE"));

        assertEquals("000000", code(call(dart, "flutterBasecore", "classicCancelSearching")));
        assertEquals(false, data(call(dart, "flutterBasecore", "classicIsSearching")).get("status"));
    }

    @Test
    public void aPageListsThePairedDevicesAndPairsANewOne() {
        BluetoothDevice headset = adapter.getRemoteDevice("AA:BB:CC:DD:EE:03");
        shadowOf(headset).setName("headset");
        shadowOf(headset).setBondState(BluetoothDevice.BOND_BONDED);
        // The adapter reports this single bonded device, so the list below must hold exactly one
        // entry.
        shadowOf(adapter).setBondedDevices(Collections.singleton(headset));

        List<?> paired = (List<?>) ((Map<?, ?>) call(dart, "flutterBasecore", "classicGetPairedDevices").result()).get("retData");
        assertEquals(1, paired.size());
        assertEquals("AA:BB:CC:DD:EE:03", ((Map<?, ?>) paired.get(0)).get("mac"));
        assertEquals("BOND_BONDED", ((Map<?, ?>) paired.get(0)).get("bondState"));

        BluetoothDevice scale = adapter.getRemoteDevice("AA:BB:CC:DD:EE:04");
        // With the bond creation allowed, the plugin starts pairing and waits for the bond-state
        // broadcast instead of answering at once.
        shadowOf(scale).setCreatedBond(true);
        Dart.Call pairing = call(dart, "flutterBasecore", "classicStartPairingByMac", "mac", "AA:BB:CC:DD:EE:04");
        // The pairing call stays open until the bond broadcast below arrives.
        assertFalse(pairing.isReplied());
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, scale)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        // Running the main looper delivers the BOND_BONDED change, which answers the pairing call
        // with success.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("000000", code(pairing));
    }

    @Test
    public void aPageConnectsSendsAndCloses() throws Exception {
        String mac = "AA:BB:CC:DD:EE:05";
        Dart.Call connecting = call(dart, "flutterBasecore", "classicConnectDevice", "mac", mac);
        // Connecting answers asynchronously, so the test waits before checking the result.
        FlutterPages.waitFor(connecting::isReplied);
        assertEquals("000000", code(connecting));
        assertEquals(true, data(call(dart, "flutterBasecore", "classicIsConnected", "mac", mac)).get("isConnected"));

        // The value is a hex string: a5015a becomes the three bytes 0xa5, 0x01, 0x5a.
        Dart.Call sending = call(dart, "flutterBasecore", "classicSendDataToDevice", "mac", mac, "value", "a5015a");
        FlutterPages.waitFor(sending::isReplied);
        assertEquals("000000", code(sending));
        // the shadow gives every device the same socket
        byte[] received = new byte[3];
        // Reading the socket's output sink shows exactly the bytes the plugin wrote; the read must
        // return all three.
        assertEquals(3, shadowOf(adapter.getRemoteDevice(mac).createRfcommSocketToServiceRecord(BluetoothClassicManager.SERIAL_PORT))
                .getOutputStreamSink().read(received));
        assertArrayEquals(new byte[]{(byte) 0xa5, 0x01, 0x5a}, received);

        assertEquals("000000", code(call(dart, "flutterBasecore", "classicCloseConnection", "mac", mac)));
        assertEquals(false, data(call(dart, "flutterBasecore", "classicIsConnected", "mac", mac)).get("isConnected"));
        // After the connection is closed, a send to that MAC is answered with this error code.
        assertEquals("220006", call(dart, "flutterBasecore", "classicSendDataToDevice", "mac", mac, "value", "01").errorCode());
    }

    /**
     * Success replies carry the code in retCode and failures in errorCode, so both can be compared
     * with the same string.
     */
    private static String code(Dart.Call call) {
        return call.isSuccess() ? (String) ((Map<?, ?>) call.result()).get("retCode") : call.errorCode();
    }

    /**
     * Returns the retData map of a reply; the reply must be a successful map result.
     */
    private static Map<?, ?> data(Dart.Call call) {
        return (Map<?, ?>) ((Map<?, ?>) call.result()).get("retData");
    }
}
