/*
 * The SDK is brought up in full, with init followed by an asynchronous startSDK, and the test then
 * polls SearchManager's network device list until the Wi-Fi appliance shows up. Device lists are
 * reduced to sets of ids, so duplicates and order play no part. The start result arrives on a
 * queue, while later SDK answers come through the main looper, which await keeps idling.
 */
package com.galdarix.uhome.search.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.galdarix.uhome.usdk.api.uSDKStartOptions;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The SDK's start runs the network search, which finds the appliances on the Wi-Fi of the native
 * core stand-in (standin/usdk/appliances.json).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchManagerTest {

    /**
     * Collapses a device list into its ids; a device reported twice counts once.
     */
    private static Set<String> ids(List<UHomeDeviceInfo> devices) {
        Set<String> ids = new HashSet<>();
        for (UHomeDeviceInfo info : devices) {
            ids.add(info.getDeviceId());
        }
        return ids;
    }

    private static Set<String> networkDeviceIds() {
        // Reads the list afresh on each call, so every await check sees the newest search result.
        return ids(SearchManager.getInstance().getNetWorkDeviceList());
    }

    private static void startSdk() throws InterruptedException {
        uSDKManager sdk = uSDKManager.getSingleInstance();
        // init must return RET_USDK_OK before startSDK is called.
        assertEquals(uSDKErrorConst.RET_USDK_OK, sdk.init(RuntimeEnvironment.getApplication()));
        BlockingQueue<uSDKError> started = new LinkedBlockingQueue<>();
        // With Runnable::run as the app executor, the start callback runs on whichever thread
        // delivers it, so the blocking queue receives it without the main looper being idled.
        sdk.startSDK(new uSDKStartOptions.Builder().setToAppExecutor(Runnable::run).build(), new ICallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                started.offer(uSDKError.RET_USDK_OK);
            }

            @Override
            public void onFailure(uSDKError error) {
                started.offer(error);
            }
        });
        // If no callback comes within 30 s, poll returns null and getCode throws, which fails the
        // test.
        assertEquals(uSDKError.RET_USDK_OK.getCode(), started.poll(30, TimeUnit.SECONDS).getCode());
    }

    /** Runs the main looper, through which the SDK answers, until the condition holds or 30 s pass. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Never asserts by itself: callers check the condition again afterwards, so a timeout
        // shows up as their own failure message.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void theStartedSdkFindsTheApplianceOnTheWifi() throws InterruptedException {
        startSdk();
        await(() -> networkDeviceIds().contains("0007A8C1A001"));
        assertTrue("the air conditioner is not found", networkDeviceIds().contains("0007A8C1A001"));
        // the desk lamp speaks BLE only
        assertFalse(networkDeviceIds().contains("0007A8C1C003"));
    }
}
