package com.galdarix.uhome.usdk.api;

import static com.galdarix.uhome.usdk.api.uSDKManagerTest.CONFIGURED_APPLIANCE;
import static com.galdarix.uhome.usdk.api.uSDKManagerTest.connected;
import static com.galdarix.uhome.usdk.api.uSDKManagerTest.into;
import static com.galdarix.uhome.usdk.api.uSDKManagerTest.noticeOf;
import static com.galdarix.uhome.usdk.api.uSDKManagerTest.poll;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** Control of the device kinds through uSDKDevice, on the appliance stand-ins of the native core. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceControlKindsTest {

    @Before
    public void start() throws InterruptedException {
        uSDKManagerTest.startOnce();
    }

    @Test
    public void localAlarmReachesTheListenerAndAnOperationStopsIt() throws InterruptedException {
        BlockingQueue<Object> notices = new LinkedBlockingQueue<>();
        uSDKDevice device = connected(CONFIGURED_APPLIANCE, notices);
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();

        device.writeAttribute("filterAlarmStatus", "true", into(results));
        assertEquals("ok", poll(results));
        assertEquals("alarm filterAlarm", noticeOf(notices, "alarm filterAlarm"));

        device.execOperation("grStopCurrentAlarm", List.of(new uSDKArgument("filterAlarmStatus", "false")), into(results));
        assertEquals("ok", poll(results));
        assertEquals("filterAlarmStatus=false", noticeOf(notices, "filterAlarmStatus=false"));
        device.readAttribute("filterAlarmStatus", into(results));
        assertEquals("false", poll(results));
    }

    @Test
    public void aConnectedApplianceReportsItsNetworkQuality() throws InterruptedException {
        uSDKDevice device = connected(CONFIGURED_APPLIANCE, new LinkedBlockingQueue<>());
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        device.getNetworkQuality(into(results));
        uSDKNetworkQualityInfo quality = (uSDKNetworkQualityInfo) poll(results);
        assertEquals(78, quality.getStrength());
        assertEquals(45, quality.getRemoteRoundTripTime());
    }
}
