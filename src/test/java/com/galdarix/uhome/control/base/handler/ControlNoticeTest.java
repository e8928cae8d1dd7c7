/*
 * Feeds JSON notices to MessageCommunication.onReceive and checks what reaches two listeners: a
 * device listener registered with ControlBaseNotifier and a cloud listener registered with
 * CloudEventDispatcher. Each listener turns its call into a one-line string in a shared queue that
 * the tests poll. The protocol names are registered once per class, so each JSON root key maps to
 * its notify class. Other tests check that nameless attributes and alarms are dropped and that a
 * mesh-gateway alarm is also reported under the local module. They also cover the attach and
 * detach calls of VirtualSearchManager for a gateway sub-device, and the mapping of
 * DeviceStatus.getInstance.
 */
package com.galdarix.uhome.control.base.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.galdarix.uhome.control.base.api.DeviceAttribute;
import com.galdarix.uhome.control.base.api.DeviceEvent;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.json.notify.DeviceAlarmNotify;
import com.galdarix.uhome.control.base.json.notify.DeviceAttrNotify;
import com.galdarix.uhome.control.cloud.handler.CloudEventDispatcher;
import com.galdarix.uhome.control.cloud.handler.NoOpCloudEventListener;
import com.galdarix.uhome.control.cloud.json.notify.BoardFOTAStatusNotify;
import com.galdarix.uhome.control.cloud.json.notify.CloudStateNotify;
import com.galdarix.uhome.usdk.base.json.ProtocolProcessor;
import com.galdarix.uhome.usdk.base.thread.MessageCommunication;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import app.alarm.AbsControlDevice;
import app.alarm.DeviceAlarm;
import app.listener.DeviceEventAdapter;
import app.localdevice.LocalDevice;
import app.selvezo.VirtualSearchDevInfo;
import app.selvezo.VirtualSearchListener;
import app.selvezo.VirtualSearchManager;

/**
 * Notices of the native core (device attributes, alarms, the cloud connection state, firmware upgrade
 * progress) arrive as
 * JSON, are parsed by their registered names and reach the SDK's listeners.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ControlNoticeTest {

    /**
     * Listeners offer into this queue on other threads; the tests poll it with timeouts.
     */
    private final BlockingQueue<String> heard = new ArrayBlockingQueue<>(8);

    private final DeviceEventAdapter deviceListener = new DeviceEventAdapter() {
        @Override
        public void onDeviceCapabilities(String module, String devId, int type, List<Integer> ids,
                                         List<DeviceAlarm> alarms, int viewFlag) {
            // Alarms arrive through onDeviceCapabilities; the string form "alarms module devId
            // [name=value, ...]" is what the tests compare.
            List<String> names = new ArrayList<>();
            for (DeviceAlarm alarm : alarms) {
                names.add(alarm.getName() + "=" + alarm.getValue());
            }
            heard.offer("alarms " + module + " " + devId + " " + names);
        }

        @Override
        public void onDeviceAttributes(String module, String devId, int type, List<Integer> ids,
                                       List<DeviceAttribute> attrs, int error, boolean online, String traceId) {
            List<String> names = new ArrayList<>();
            for (DeviceAttribute attr : attrs) {
                names.add(attr.getName() + "=" + attr.getValue());
            }
            // List.toString gives the bracketed, comma-separated form, for example [power=on,
            // temp=21].
            heard.offer("attrs " + module + " " + devId + " " + names);
        }

        @Override
        public void onDeviceEvents(String devId, String serial, List<DeviceEvent> events) {
        }
    };

    private final NoOpCloudEventListener cloudListener = new NoOpCloudEventListener() {
        @Override
        public void onDeviceFlag(String deviceId, int flag) {
            // The cloud connection state is heard as a device flag: state "connected" with errNo 0
            // arrives as deviceId "connected" and flag 0.
            heard.offer("cloud " + deviceId + " " + flag);
        }

        @Override
        public void onDeviceAttrDetail(String devId, int errNo, int status, String traceId, int progress) {
            // The firmware-upgrade notice's upgradeStatus, downloadProgress and upgradeErrNo
            // arrive here as status, progress and errNo, as the test's expected string shows.
            heard.offer("fota " + devId + " status " + status + " progress " + progress + " err " + errNo);
        }
    };

    @BeforeClass
    public static void register() {
        // the names ControlBaseProtocol and ControlCloudProtocol register them under
        ProtocolProcessor.registerProtocol("device_attr_notify", DeviceAttrNotify.class);
        ProtocolProcessor.registerProtocol("device_alarm_notify", DeviceAlarmNotify.class);
        ProtocolProcessor.registerProtocol("cloud_state_notify", CloudStateNotify.class);
        ProtocolProcessor.registerProtocol("device_board_fota_status_notify", BoardFOTAStatusNotify.class);
    }

    @Before
    public void listen() {
        // Added before each test and removed after it, so this instance's listeners do not go on
        // hearing notices sent by later tests.
        ControlBaseNotifier.getInstance().addNotifier(deviceListener);
        CloudEventDispatcher.getInstance().addListener(cloudListener);
    }

    @After
    public void stopListening() {
        ControlBaseNotifier.getInstance().rmNotifier(deviceListener);
        CloudEventDispatcher.getInstance().removeListener(cloudListener);
    }

    private String heard() throws InterruptedException {
        // A five-second wait, since notices reach the listeners asynchronously.
        String notice = heard.poll(5, TimeUnit.SECONDS);
        assertNotNull("nothing heard", notice);
        return notice;
    }

    @Test
    public void noticesOfTheNativeCoreReachTheListeners() throws Exception {
        // A whole notice is a JSON object keyed by its protocol name; the attrs list is heard in
        // the order sent.
        MessageCommunication.newInstance().onReceive("{\"device_attr_notify\":{\"devId\":\"dev-1\",\"module\":\"local\","
                + "\"uniqueId\":\"7\",\"attrs\":[{\"name\":\"power\",\"value\":\"on\"},{\"name\":\"temp\",\"value\":\"21\"}]}}");
        assertEquals("attrs local dev-1 [power=on, temp=21]", heard());

        MessageCommunication.newInstance().onReceive("{\"device_alarm_notify\":{\"devId\":\"dev-1\",\"module\":\"cloud\","
                + "\"alarms\":[{\"name\":\"E1\",\"value\":\"1\"}]}}");
        assertEquals("alarms cloud dev-1 [E1=1]", heard());

        MessageCommunication.newInstance().onReceive("{\"cloud_state_notify\":{\"state\":\"connected\",\"errNo\":0}}");
        assertEquals("cloud connected 0", heard());

        MessageCommunication.newInstance().onReceive("{\"device_board_fota_status_notify\":{\"devId\":\"dev-1\","
                + "\"upgradeStatus\":2,\"downloadProgress\":40,\"upgradeErrNo\":0,\"traceId\":\"t-1\"}}");
        assertEquals("fota dev-1 status 2 progress 40 err 0", heard());
    }

    @Test
    public void namelessEntriesAreDroppedAndGatewayAlarmsAlsoGoOutAsLocal() throws Exception {
        // An attribute named with a single space counts as nameless and is dropped, which leaves
        // only mode=eco.
        MessageCommunication.newInstance().onReceive("{\"device_attr_notify\":{\"devId\":\"dev-2\",\"module\":\"local\","
                + "\"attrs\":[{\"name\":\" \",\"value\":\"x\"},{\"name\":\"mode\",\"value\":\"eco\"}]}}");
        assertEquals("attrs local dev-2 [mode=eco]", heard());

        MessageCommunication.newInstance().onReceive("{\"device_alarm_notify\":{\"devId\":\"gw-1\",\"module\":\"mesh_gateway\","
                + "\"alarms\":[{\"name\":\"E7\",\"value\":\"1\"},{\"name\":\"\",\"value\":\"2\"}]}}");
        // One mesh_gateway alarm is heard twice, first under local and then under its own module;
        // the alarm with the empty name is dropped from both.
        assertEquals("alarms local gw-1 [E7=1]", heard());
        assertEquals("alarms mesh_gateway gw-1 [E7=1]", heard());
        // No third report arrives within 200 ms.
        assertNull(heard.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void aMeshGatewaySubDeviceThatWentOfflineIsNotDetachedAgain() throws Exception {
        VirtualSearchManager search = VirtualSearchManager.getInstance();
        // The strings are swapped relative to the callback names: onDeviceOnline enqueues
        // "detached" and onDeviceOffline enqueues "attached", and the expectations below use these
        // strings.
        search.setListener(new VirtualSearchListener() {
            @Override
            public void onDeviceOnline(VirtualSearchDevInfo info, AbsControlDevice gateway) {
                heard.offer("detached " + info.getElementAddr());
            }

            @Override
            public void onDeviceOffline(VirtualSearchDevInfo info, AbsControlDevice gateway) {
                heard.offer("attached " + info.getElementAddr());
            }
        });
        // Registers gw-3 as a gateway, so state changes for its sub-device at element address 5
        // are handled.
        search.addGatewayDevice(new LocalDevice("gw-3", "", "", ""));
        ControlBaseNotifier notifier = ControlBaseNotifier.getInstance();
        // one at a time: a notice sent from the main thread is queued from a pool thread
        notifier.notifyDevStateChange("mesh_gateway", "gw-3", 5, DeviceStatus.STATUS_CONNECTED, 0);
        assertEquals("attached 5", heard());
        notifier.notifyDevStateChange("mesh_gateway", "gw-3", 5, DeviceStatus.STATUS_READY, 0);
        assertEquals("attached 5", heard());
        notifier.notifyDevStateChange("mesh_gateway", "gw-3", 5, DeviceStatus.STATUS_OFFLINE, 0);
        // Sub-device 5 going offline fires the online callback, heard as "detached 5".
        assertEquals("detached 5", heard());
        // the gateway going offline detaches what is still attached: nothing
        notifier.notifyDevStateChange("local", "gw-3", 0, DeviceStatus.STATUS_OFFLINE, 0);
        // The gateway itself goes offline with sub-device 0. Since 5 was already detached, nothing
        // is heard within 500 ms.
        assertNull(heard.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void anOfflineFlagGivesTheOfflineStatus() {
        assertEquals(DeviceStatus.STATUS_OFFLINE, DeviceStatus.getInstance(true));
        assertEquals(DeviceStatus.STATUS_UNCONNECT, DeviceStatus.getInstance(false));
    }
}
