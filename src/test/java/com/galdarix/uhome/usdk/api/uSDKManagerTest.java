/*
 * Starts the SDK once and holds the static helpers that the other API tests import. These helpers
 * poll queues while idling the Robolectric main looper, wait for a listed device with a local
 * channel, flatten notices to strings and turn callback success or failure into queue entries. The
 * tests here write an attribute to the locally found appliance and see it come back as a notice,
 * and sign out with no user signed in. They also expect a module OTA to be refused when nothing
 * newer exists, and attach a BLE mesh node to the gateway that reports it.
 */
package com.galdarix.uhome.usdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.handler.ControlBaseNotifier;
import com.galdarix.uhome.control.local.api.uSDKOTAStatusInfo;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKOTACallback;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import app.localdevice.LocalDevice;
import app.localdevice.LocalGatewayDevice;

/**
 * Control through the SDK started by uSDKManager over the native core stand-in: the appliance its
 * network search finds is in the device list with a local channel; connected, an attribute write
 * reaches the appliance and comes back as an attribute notice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class uSDKManagerTest {

    /**
     * The appliance the network search finds on the Wi-Fi, used by the attribute-write and
     * module-OTA tests.
     */
    static final String CONFIGURED_APPLIANCE = "0007A8C1A001";

    @Before
    public void start() throws InterruptedException {
        startOnce();
    }

    static void startOnce() throws InterruptedException {
        if (uSDKManager.getSingleInstance().isStarted()) {
            return;
        }
        uSDKManager manager = uSDKManager.getSingleInstance();
        manager.init(RuntimeEnvironment.getApplication());
        // The queue has room for a single answer: either ok from onSuccess or the uSDKError from
        // onFailure.
        BlockingQueue<Object> result = new ArrayBlockingQueue<>(1);
        // Only the area is set; everything else keeps the Builder defaults that
        // PublicValueTypesTest checks.
        manager.startSDK(new uSDKStartOptions.Builder().setArea(uSDKManager.IDC_AREA_SOUTHEAST_ASIA).build(),
                new ICallback<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        result.offer("ok");
                    }

                    @Override
                    public void onFailure(uSDKError error) {
                        result.offer(error);
                    }
                });
        // A uSDKError, or null after 30 seconds, fails the assertion and shows what came back.
        Object answer = poll(result);
        assertEquals("ok", answer);
    }

    static Object poll(BlockingQueue<Object> queue) throws InterruptedException {
        return poll(queue, 30);
    }

    /**
     * Checks the queue every 100 ms and idles the main looper before each check, so callbacks
     * posted there run; 30 seconds is 300 rounds. Returns null on timeout, and with 0 seconds or
     * fewer it returns null at once without idling.
     */
    static Object poll(BlockingQueue<Object> queue, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            ShadowLooper.idleMainLooper();
            Object answer = queue.poll(100, TimeUnit.MILLISECONDS);
            if (answer != null) {
                return answer;
            }
        }
        return null;
    }

    public static uSDKDevice waitForDevice(String deviceId) throws InterruptedException {
        // Up to 300 rounds of 100 ms, about 30 seconds. The device must be known by id, present in
        // getDeviceList and have a NET_LOCAL channel, otherwise the method returns null.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(deviceId);
            if (device != null && uSDKDeviceManager.getSingleInstance().getDeviceList().contains(device)
                    && device.isNetTypeContain(uSDKDeviceNetTypeConst.NET_LOCAL)) {
                return device;
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** Puts the device's attribute notices ("name=value") and alarms ("alarm name") into notices. */
    static DeviceListener noticesInto(BlockingQueue<Object> notices) {
        // Only attribute and alarm notices are queued; status, base-info and sub-device changes
        // are ignored.
        return new DeviceListener() {
            @Override
            public void onDeviceAttributeChange(uSDKDevice d, List<uSDKDeviceAttribute> attributes) {
                for (uSDKDeviceAttribute attribute : attributes) {
                    // Each attribute becomes its own entry, so a notice with two attributes adds
                    // two strings.
                    notices.offer(attribute.getName() + "=" + attribute.getValue());
                }
            }

            @Override
            public void onDeviceOnlineStatusChange(uSDKDevice d, uSDKDeviceStatusConst status, int errorCode) {
            }

            @Override
            public void onDeviceBaseInfoChange(uSDKDevice d) {
            }

            @Override
            public void onDeviceAlarm(uSDKDevice d, List<uSDKDeviceAlarm> alarms) {
                for (uSDKDeviceAlarm alarm : alarms) {
                    notices.offer("alarm " + alarm.getName());
                }
            }

            @Override
            public void onSubDeviceListChange(uSDKDevice d, ArrayList<uSDKDevice> subDevices) {
            }
        };
    }

    /** The appliance on the Wi-Fi, connected and ready, with its notices going into notices. */
    static uSDKDevice connected(String deviceId, BlockingQueue<Object> notices) throws InterruptedException {
        uSDKDevice device = waitForDevice(deviceId);
        assertNotNull("the appliance on the Wi-Fi is not in the device list", device);
        device.addDeviceListener(noticesInto(notices));
        BlockingQueue<Object> results = new ArrayBlockingQueue<>(4);
        device.connectNeedProperties(results::offer);
        assertEquals(uSDKErrorConst.RET_USDK_OK, poll(results));
        // A successful connect does not yet mean ready, so the status is rechecked up to 300 times
        // at 100 ms while the looper is idled.
        for (int i = 0; i < 300 && device.getStatus() != uSDKDeviceStatusConst.STATUS_READY; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertEquals(uSDKDeviceStatusConst.STATUS_READY, device.getStatus());
        return device;
    }

    /** Waits for the notice, passing over others; null if it does not come. */
    static Object noticeOf(BlockingQueue<Object> notices, String expected) throws InterruptedException {
        Object notice;
        do {
            // Each poll waits up to 30 seconds and each notice that does not match restarts the
            // wait. Skipped notices are consumed, so later calls no longer see them.
            notice = poll(notices);
        } while (notice != null && !expected.equals(notice));
        return notice;
    }

    static <T> ICallback<T> into(BlockingQueue<Object> results) {
        return new ICallback<T>() {
            @Override
            public void onSuccess(T data) {
                // A null success value is queued as the string ok, because a BlockingQueue rejects
                // null.
                results.offer(data == null ? "ok" : data);
            }

            @Override
            public void onFailure(uSDKError error) {
                // The uSDKError itself is queued, so an assertion expecting ok or a value fails
                // with the error shown.
                results.offer(error);
            }
        };
    }

    @Test
    public void attributeWriteReachesTheApplianceAndComesBackAsANotice() throws InterruptedException {
        BlockingQueue<Object> notices = new ArrayBlockingQueue<>(64);
        uSDKDevice device = connected(CONFIGURED_APPLIANCE, notices);
        BlockingQueue<Object> results = new ArrayBlockingQueue<>(4);

        device.writeAttribute("targetTemperature", "24", into(results));
        assertEquals("ok", poll(results));
        assertEquals("targetTemperature=24", noticeOf(notices, "targetTemperature=24"));
    }

    @Test
    public void signingOutBeforeAnySignInSucceeds() throws InterruptedException {
        BlockingQueue<Object> results = new ArrayBlockingQueue<>(4);
        // setUserInfo with null is expected to succeed even though no user has signed in.
        uSDKDeviceManager.getSingleInstance().setUserInfo(null, into(results));
        assertEquals("ok", poll(results));
    }

    @Test
    public void moduleOtaWithoutANewerModulePackageIsRefused() throws InterruptedException {
        // The device only needs to be listed with a local channel; it is not connected before the
        // OTA request.
        uSDKDevice device = waitForDevice(CONFIGURED_APPLIANCE);
        assertNotNull(device);
        BlockingQueue<Object> results = new ArrayBlockingQueue<>(4);
        IuSDKOTACallback callback = new IuSDKOTACallback() {
            @Override
            public void progressNotify(uSDKOTAStatusInfo status) {
                results.offer(status);
            }

            @Override
            public void onCallback(uSDKErrorConst result) {
                results.offer(result);
            }
        };
        device.moduleOTA(callback);
        // The first queue entry must be the refusal, so a progressNotify status queued before it
        // would fail the comparison.
        assertEquals(uSDKErrorConst.ERR_USDK_DONT_NEED_OTA, poll(results));
    }

    @Test
    public void aMeshNodeThatAMeshGatewayReportsJoinsThatGateway() throws InterruptedException {
        // The node is registered under its id with mesh element address 21, the same address the
        // gateway's state change carries below.
        UHomeDeviceManager.getInstance().newIfAbsent("", "0007A8C1E105", "").getDeviceInfo().getBleMeshInfo().setElementAddr(21);
        LocalDevice gateway = new LocalDevice("0007A8C1E1F0", "", "", "");
        uSDKDeviceManager.getSingleInstance().getVirtualSearch().addGatewayDevice(gateway);
        // The ready state reported for the mesh gateway carries element address 21, which is what
        // should tie the node to this gateway.
        ControlBaseNotifier.getInstance().notifyDevStateChange("mesh_gateway", "0007A8C1E1F0", 21, DeviceStatus.STATUS_READY, 0);
        LocalGatewayDevice joined = null;
        // Up to 100 tries with a 100 ms sleep and no looper idling, until the node's bleGattDevice
        // lists the gateway.
        for (int i = 0; i < 100 && (joined == null || !joined.gatewayDevices.contains(gateway)); i++) {
            Thread.sleep(100);
            uSDKDevice node = uSDKDeviceManager.getSingleInstance().getDevice("0007A8C1E105");
            joined = node == null ? null : node.bleGattDevice;
        }
        assertNotNull("the node has no gateway channel", joined);
        assertTrue(joined.gatewayDevices.contains(gateway));
    }
}
