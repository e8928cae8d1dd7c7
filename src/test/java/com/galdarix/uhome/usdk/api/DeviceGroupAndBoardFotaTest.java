/*
 * Drives three cloud scenarios through uSDKDevice under Robolectric. The first builds a group from
 * a connected refrigerator, writes through the group and deletes it. The second upgrades the
 * refrigerator's board firmware and watches its status notices. The third lists a gateway with its
 * sub-device and controls that sub-device. The SDK is started through uSDKManagerTest.startOnce
 * before each test. Asynchronous answers land in BlockingQueues through that class's into,
 * noticesInto and poll helpers, and poll idles the main looper so callbacks posted there run while
 * the test waits.
 */
package com.galdarix.uhome.usdk.api;

import static com.galdarix.uhome.usdk.api.DeviceControlKindsTest.fridgeInTheCloud;
import static com.galdarix.uhome.usdk.api.DeviceControlKindsTest.listedFromTheCloud;
import static com.galdarix.uhome.usdk.api.uSDKManagerTest.into;
import static com.galdarix.uhome.usdk.api.uSDKManagerTest.noticeOf;
import static com.galdarix.uhome.usdk.api.uSDKManagerTest.poll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galdarix.uhome.control.cloud.api.FOTAInfo;
import com.galdarix.uhome.control.cloud.api.FOTAStatusInfo;
import com.galdarix.uhome.usdk.api.interfaces.IProgressCallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.BindingTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import standin.cloud.CloudRule;
import standin.cloud.CloudState;

/**
 * Groups of cloud devices, the board firmware upgrade and a gateway's sub-device through uSDKDevice, on
 * the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceGroupAndBoardFotaTest {

    /**
     * Each test uses the rule's state() to bind devices and add firmware resources, and to check
     * what the cloud holds afterwards, as after the group is deleted.
     */
    @Rule
    public final CloudRule cloud = new CloudRule();

    @Before
    public void start() throws InterruptedException {
        // Returns at once when uSDKManager already reports itself started, so the test classes
        // sharing this helper reuse one started SDK.
        uSDKManagerTest.startOnce();
    }

    /** The refrigerator bound in the cloud, connected through it, its notices going into notices. */
    private uSDKDevice connectedFridge(BlockingQueue<Object> notices, Map<String, Object> attributes) throws InterruptedException {
        // fridgeInTheCloud is handed this same queue, and the connect outcome is read from it
        // below.
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        uSDKDevice fridge = fridgeInTheCloud(cloud, results, attributes);
        // The listener is registered before connecting, so the group test can later read the
        // attribute notice from notices.
        fridge.addDeviceListener(uSDKManagerTest.noticesInto(notices));
        fridge.connectNeedProperties(results::offer);
        // connectNeedProperties answers with a uSDKErrorConst. Any other value, or null after
        // poll's 30 seconds, fails the helper.
        assertEquals(uSDKErrorConst.RET_USDK_OK, poll(results));
        return fridge;
    }

    @Test
    public void aGroupMadeFromAnApplianceTakesItInIsWrittenToAndDeleted() throws InterruptedException {
        BlockingQueue<Object> notices = new LinkedBlockingQueue<>();
        uSDKDevice fridge = connectedFridge(notices, Map.of());
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();

        fridge.createGroup(30, into(results));
        // The answer is either the new group device or the uSDKError queued by into's onFailure,
        // and the test allows 60 seconds for it.
        Object created = poll(results, 60);
        assertTrue("no group: " + created, created instanceof uSDKDevice);
        uSDKDevice group = (uSDKDevice) created;
        assertTrue(group.isGroup());

        // Only onComplete feeds results and per-device progress is ignored, so this step leaves a
        // single answer in the queue.
        group.addDevicesToGroup(List.of(fridge), 30, new IProgressCallback<uSDKDevice, Void>() {
            @Override
            public void onProgress(uSDKDevice item, uSDKError error) {
            }

            @Override
            public void onComplete(Void result, uSDKError error) {
                results.offer(error);
            }
        });
        // Completion is compared with uSDKError.RET_USDK_OK, an error object, not with the
        // uSDKErrorConst value that connect callbacks deliver.
        assertEquals(uSDKError.RET_USDK_OK, poll(results, 60));
        // The member list is rechecked up to 100 times after completion. Each poll on an empty
        // throwaway queue only idles the main looper for one second, so the wait is about 100
        // seconds at most.
        for (int i = 0; i < 100 && !group.getGroupMemberList().contains(fridge); i++) {
            poll(new LinkedBlockingQueue<>(), 1);
        }
        // Equality with List.of(fridge) also requires the fridge to be the group's only member.
        assertEquals(List.of(fridge), group.getGroupMemberList());

        group.connectNeedProperties(results::offer);
        assertEquals(uSDKErrorConst.RET_USDK_OK, poll(results));
        group.writeAttribute("fridgeTemperature", "2", into(results));
        assertEquals("ok", poll(results));
        // The write made through the group is expected back as an attribute notice on the member
        // fridge's listener, the one connectedFridge registered.
        assertEquals("fridgeTemperature=2", noticeOf(notices, "fridgeTemperature=2"));

        group.deleteGroup(into(results));
        assertEquals("ok", poll(results));
        // After deleteGroup succeeds, the cloud state must hold no device under the group's id.
        assertNull(cloud.state().device(group.getDeviceId()));
    }

    @Test
    public void theBoardFirmwareUpgradeReportsItsProgressAndTheBoardRunsTheNewVersion() throws InterruptedException {
        // The model and current firmware version set here are what the firmware resource added
        // next is compared with.
        uSDKDevice fridge = connectedFridge(new LinkedBlockingQueue<>(), Map.of("model", "RF-SEA-05", "fwVersion", "e_3.0.1"));
        // Registering e_3.0.2 for the same model is what makes the first check report isNeedFOTA.
        cloud.state().addResource("firmware", "RF-SEA-05", "e_3.0.2", "rf-3.0.2.bin", new byte[]{1, 2, 3});
        BlockingQueue<Object> statuses = new LinkedBlockingQueue<>();
        fridge.addDeviceListener(new DeviceListener() {
            @Override
            public void onBoardFOTAStatusChange(uSDKDevice device, FOTAStatusInfo info) {
                // Each status is flattened to upgradeStatus/downloadProgress/errorCode, so 1/50/0
                // means status 1 at progress 50 with error code 0.
                statuses.offer(info.getUpgradeStatus() + "/" + info.getDownloadProgress() + "/" + info.getUpgradeErrorInfo().getCode());
            }

            @Override
            public void onDeviceAttributeChange(uSDKDevice d, List<uSDKDeviceAttribute> attributes) {
            }

            @Override
            public void onDeviceOnlineStatusChange(uSDKDevice d, uSDKDeviceStatusConst status, int errorCode) {
            }

            @Override
            public void onDeviceBaseInfoChange(uSDKDevice d) {
            }

            @Override
            public void onDeviceAlarm(uSDKDevice d, List<uSDKDeviceAlarm> alarms) {
            }

            @Override
            public void onSubDeviceListChange(uSDKDevice d, ArrayList<uSDKDevice> subDevices) {
            }
        });
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        fridge.checkBoardFOTAInfo(into(results));
        assertTrue(((FOTAInfo) poll(results)).isNeedFOTA());

        fridge.startBoardFOTA(into(results));
        assertEquals("ok", poll(results));
        // noticeOf skips other statuses and consumes what it reads, so 0/100/0 must arrive after
        // 1/50/0.
        assertEquals("1/50/0", noticeOf(statuses, "1/50/0"));
        assertEquals("0/100/0", noticeOf(statuses, "0/100/0"));
        // The second check must show the board on e_3.0.2 with no further upgrade offered.
        fridge.checkBoardFOTAInfo(into(results));
        FOTAInfo after = (FOTAInfo) poll(results);
        assertFalse(after.isNeedFOTA());
        assertEquals("e_3.0.2", after.getCurrentVersion());
    }

    @Test
    public void aGatewayListsItsSubDeviceWhichIsControlledThroughIt() throws InterruptedException {
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        // Signs in a cloud user through the binding test's helper, and both bindings below are
        // made for that user.
        CloudState.User ann = BindingTest.signIn(cloud, results);
        // the cloud lists the plug first: the gateway then takes in the sub-device already known
        cloud.state().bind(ann, null, "0007A8C1F016_1-1", "Smart plug", Map.of());
        cloud.state().bind(ann, null, "0007A8C1F016", "Gateway", Map.of());
        // The plug's parent id must equal the gateway's device id, and the gateway's sub-device
        // list must be exactly that plug object.
        uSDKDevice plug = listedFromTheCloud("0007A8C1F016_1-1", results);
        assertEquals("0007A8C1F016", plug.getParentDevId());
        assertEquals(List.of(plug), listedFromTheCloud("0007A8C1F016", results).getSubDeviceList());

        BlockingQueue<Object> notices = new LinkedBlockingQueue<>();
        plug.addDeviceListener(uSDKManagerTest.noticesInto(notices));
        // The plug is connected and written to directly, and its own listener must see the new
        // value.
        plug.connectNeedProperties(results::offer);
        assertEquals(uSDKErrorConst.RET_USDK_OK, poll(results));
        plug.writeAttribute("onOffStatus", "true", into(results));
        assertEquals("ok", poll(results));
        assertEquals("onOffStatus=true", noticeOf(notices, "onOffStatus=true"));
    }
}
