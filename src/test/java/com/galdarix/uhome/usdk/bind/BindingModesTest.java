/*
 * Runs SmartLink bind and unbind end to end against the cloud state held by CloudRule, reusing
 * BindingTest's sign-in, result callbacks and waiting. Each test signs in a new user first, since
 * both binding and unbinding act on that user's first family.
 */
package com.galdarix.uhome.usdk.bind;

import static com.galdarix.uhome.usdk.bind.BindingTest.into;
import static com.galdarix.uhome.usdk.bind.BindingTest.next;
import static com.galdarix.uhome.usdk.bind.BindingTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKManagerTest;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import standin.cloud.CloudRule;
import standin.cloud.CloudState;

/** The bind modes of Binding other than soft-AP, and unbind, on the stand-in appliances and cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindingModesTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void smartLinkPutsTheListeningApplianceOnTheWifiAndBindsIt() throws InterruptedException {
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        CloudState.User ann = signIn(cloud, results);
        // The appliance is given the router's SSID and password. The bind timeout is 90 s while
        // next waits up to 120 s, so the bind's own timeout can report before the test gives up.
        SmartLinkBindInfo bindInfo = new SmartLinkBindInfo.Builder().routerInfo("home", "wifi-pass").timeout(90).build();
        Binding.getSingleInstance().bindDeviceBySmartLink(bindInfo, QrAndDirectBindingTest.bindInto(results));

        Object bound = next(results, 120);
        assertTrue("bind failed: " + bound, bound instanceof uSDKDevice);
        assertEquals("0007A8C1D004", ((uSDKDevice) bound).getDeviceId());
        // The bind places the appliance in the signed-in user's first family in the cloud state.
        assertEquals(ann.families.get(0).familyId, cloud.state().device("0007A8C1D004").familyId);
    }

    @Test
    public void unbindTakesTheApplianceOutOfTheUsersFamily() throws InterruptedException {
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        CloudState.User ann = signIn(cloud, results);
        // The air conditioner is bound directly in the cloud state, not through the SDK.
        // waitForDevice then waits until the SDK lists it, since unbind takes a uSDKDevice.
        cloud.state().bind(ann, null, "0007A8C1A001", "Bedroom air conditioner", Map.of());
        uSDKDevice device = uSDKManagerTest.waitForDevice("0007A8C1A001");
        assertNotNull(device);

        Binding.getSingleInstance().unbindDevice(device, 30, into(results));
        // Unbind succeeds with no data, which into turns into RET_USDK_OK. Afterwards the cloud
        // holds no record of the device.
        assertEquals(uSDKError.RET_USDK_OK, next(results, 60));
        assertNull(cloud.state().device("0007A8C1A001"));
    }
}
