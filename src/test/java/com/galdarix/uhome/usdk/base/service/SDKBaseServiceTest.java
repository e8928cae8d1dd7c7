/*
 * Starts the base service on the native core and asks it for the protocol type of a product type
 * id. The answer comes back through a callback posted to the main looper, which Robolectric runs
 * only when the test idles it, so protocolType pumps the looper while it waits. Success and
 * failure go into one queue, as an AppProtocolType or a uSDKError, and each test casts according
 * to the outcome it expects.
 */
package com.galdarix.uhome.usdk.base.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galdarix.uhome.usdk.base.api.AppProtocolType;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A device's protocol type, asked of the native core for a product type id (the simulated
 * appliances of stubs' standin/usdk/appliances.json).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SDKBaseServiceTest {

    /**
     * Product type ids the native core knows. The test expects the first to report the standard
     * protocol and the second the six-id one.
     */
    private static final String AIR_CONDITIONER = "201c120000118674000d00000000000000000000000000000000000000000040";
    private static final String DESK_LAMP = "201c10c7142c14241102000000000000000000000000000000000000000000c0";

    @BeforeClass
    public static void loadCore() {
        // as uSDKManager's static block does (uSDKManager is not in the build yet)
        System.loadLibrary("all-in-one");
        System.loadLibrary("OSDK");
    }

    @Test
    public void protocolTypeOneIsTheStandardProtocolAndAnyOtherTheSixIdOne() throws InterruptedException {
        // Each test starts the service itself, so neither depends on the other having run first.
        start();
        assertEquals(AppProtocolType.APP_PROT_STD, protocolType(AIR_CONDITIONER));
        assertEquals(AppProtocolType.APP_PROT_SIXID, protocolType(DESK_LAMP));
    }

    @Test
    public void anUnknownDeviceFailsWithTheCoresError() throws InterruptedException {
        start();
        // An id the core does not know comes back through onFailure, which is why the result is
        // cast to uSDKError. The cast throws if the call succeeds instead.
        assertEquals(ErrorConst.ERR_USDK_DEVICE_NOT_FOUND.getErrorId(), ((uSDKError) protocolType("201c00unknown")).getCode());
    }

    private static void start() {
        SDKRuntime.getInstance().setContext(RuntimeEnvironment.getApplication());
        SDKBaseService.getInstance().start();
    }

    /** The protocol type, or the error. */
    private static Object protocolType(String uplusId) throws InterruptedException {
        // One slot is enough, as each call is expected to answer through just one of the two
        // callbacks.
        BlockingQueue<Object> answers = new ArrayBlockingQueue<>(1);
        SDKBaseService.getInstance().getProtocolType(uplusId, new ICallback<AppProtocolType>() {
            @Override
            public void onSuccess(AppProtocolType result) {
                answers.offer(result);
            }

            @Override
            public void onFailure(uSDKError error) {
                answers.offer(error);
            }
        });
        // the answer is posted to the main thread
        for (int i = 0; i < 250; i++) {
            // Each of the 250 rounds idles the main looper first, so a posted answer runs, then
            // waits 20 ms. That gives about five seconds before the AssertionError.
            shadowOf(Looper.getMainLooper()).idle();
            Object answer = answers.poll(20, TimeUnit.MILLISECONDS);
            if (answer != null) {
                return answer;
            }
        }
        throw new AssertionError("no answer for " + uplusId);
    }
}
