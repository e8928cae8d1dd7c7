/*
 * Covers two Binding paths that need extra cloud setup. In the first, the cloud binding service is
 * switched off during a SmartLink bind, so the bind has to fail with the need-retry error; once
 * the service is back, the app's BindByRetry use case completes the bind. In the second, an
 * appliance is bound to a second user while the first user is signed in, and
 * getBindUserPhoneNumSuffix has to return the last digits of that second user's phone.
 */
package com.galdarix.uhome.usdk.bind;

import static com.galdarix.uhome.usdk.bind.BindingTest.into;
import static com.galdarix.uhome.usdk.bind.BindingTest.next;
import static com.galdarix.uhome.usdk.bind.BindingTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galdarix.uhome.uplus.bind.domain.usecase.BindByRetry;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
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

/** Retry of a bind whose cloud step failed, and the phone number of the user an appliance is bound to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RetryBindAndBindUserTest {

    /**
     * Path of the cloud service that serviceDown switches off and back on.
     */
    private static final String BIND_SERVICE = "/dcs/device-service-2c/add/user/device/binding";

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void theAppsRetryBindsTheApplianceWhoseCloudBindFailed() throws InterruptedException {
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        CloudState.User ann = signIn(cloud, results);
        cloud.state().serviceDown(BIND_SERVICE, true);
        // The SmartLink bind has only Wi-Fi credentials and a timeout; the id "0007A8C1D004" of
        // the device it reaches is not in the bind info.
        SmartLinkBindInfo bindInfo = new SmartLinkBindInfo.Builder().routerInfo("home", "wifi-pass").timeout(30).build();
        Binding.getSingleInstance().bindDeviceBySmartLink(bindInfo, QrAndDirectBindingTest.bindInto(results));

        Object failed = next(results, 60);
        assertTrue("bind did not fail: " + failed, failed instanceof uSDKError);
        assertEquals(failed.toString(), ErrorConst.ERR_USDK_BIND_TIMEOUT_NEED_RETRY_BIND.getErrorId(), ((uSDKError) failed).getCode());
        // The failed bind left no cloud record, so the retry below is what creates one.
        assertNull(cloud.state().device("0007A8C1D004"));

        // the SDK keeps the failure for a retry just after it reports it, maybe on another thread
        for (int i = 0; i < 100 && RetryBindDeviceHandler.getSingleInstance().getRetrySdkError() == null; i++) {
            // Waits at most 100 × 20 ms = 2 s; if the error never appears, the loop ends silently
            // and the retry still runs.
            Thread.sleep(20);
        }
        // The service has to be back before the retry, otherwise the retry would fail the same
        // way.
        cloud.state().serviceDown(BIND_SERVICE, false);
        // Success and error both go to the same queue; the type check below tells them apart.
        new BindByRetry().executeUseCase("0007A8C1D004").subscribe(results::offer, results::offer);
        Object retried = next(results, 60);
        assertTrue("retry failed: " + retried, retried instanceof BindByRetry.ResponseValue);
        assertEquals("0007A8C1D004", ((BindByRetry.ResponseValue) retried).getDeviceId());
        assertEquals(ann.families.get(0).familyId, cloud.state().device("0007A8C1D004").familyId);
    }

    @Test
    public void theCloudTellsTheEndOfThePhoneNumberOfTheUserAnApplianceIsBoundTo() throws InterruptedException {
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        signIn(cloud, results);
        CloudState.User bob = cloud.state().addUser("bob", "secret2");
        // For "+66812345678" the expected suffix is "5678", the last four characters.
        bob.phone = "+66812345678";
        // The appliance belongs to the second user while the first is signed in, so the query
        // reports on another user's binding.
        cloud.state().bind(bob, null, "0007A8C1A001", "Bedroom air conditioner", Map.of());

        Binding.getSingleInstance().getBindUserPhoneNumSuffix("0007A8C1A001", into(results));
        assertEquals("5678", next(results, 30));
    }
}
