/*
 * Holds the soft-AP and SmartLink bind tests and the helpers the other bind tests reuse. into and
 * softApInto turn callbacks into queue entries, next waits for one entry, startSdk starts the SDK,
 * and signIn creates a cloud user and waits for the SDK's cloud session. The SDK answers through
 * the main looper, which Robolectric runs only when idled, so every wait goes through next. Before
 * each soft-AP bind, the helper sets the phone's Wi-Fi SSID on the WifiManager shadow, which
 * decides which appliance is found.
 */
package com.galdarix.uhome.usdk.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.galdarix.uhome.usdk.api.uSDKManagerTest;
import com.galdarix.uhome.usdk.api.uSDKStartOptions;
import com.galdarix.uhome.usdk.api.uSDKUserInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.mesh.callback.DeviceConfigManager;
import standin.cloud.CloudRule;
import standin.cloud.CloudState;

/**
 * Soft-AP bind: with the phone on the washing machine's access point, the SDK gives the appliance
 * the home Wi-Fi through the native config and binds it to the signed-in user in the cloud; on an
 * access point no appliance has, it finds none. A SmartLink bind hears an appliance that joined
 * before its ACK receiver opened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindingTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    static <T> ICallback<T> into(BlockingQueue<Object> results) {
        return new ICallback<T>() {
            @Override
            public void onSuccess(T data) {
                // A success without data becomes RET_USDK_OK, because LinkedBlockingQueue.offer
                // throws on null. Errors are queued as they are.
                results.offer(data == null ? uSDKError.RET_USDK_OK : data);
            }

            @Override
            public void onFailure(uSDKError error) {
                results.offer(error);
            }
        };
    }

    /** The next result; the main looper runs meanwhile, as the SDK answers through it. */
    static Object next(BlockingQueue<Object> results, long seconds) throws InterruptedException {
        // The deadline is wall-clock time. Each round idles the main looper and then waits up to
        // 20 ms, so a 30 s wait is about 1500 rounds; callers get null if nothing arrives.
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Object result = results.poll(20, TimeUnit.MILLISECONDS);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * Network-switch and progress notices are ignored; only the final device or error is queued.
     */
    private static ISoftApResultCallback<uSDKDevice> softApInto(BlockingQueue<Object> results) {
        return new ISoftApResultCallback<uSDKDevice>() {
            @Override
            public void switchNetworkNotify() {
            }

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

    static void startSdk(BlockingQueue<Object> results) throws InterruptedException {
        assertEquals(uSDKErrorConst.RET_USDK_OK, uSDKManager.getSingleInstance().init(RuntimeEnvironment.getApplication()));
        // The executor Runnable::run runs the SDK's app callbacks directly on whichever thread
        // hands them over. A successful start has no data, so into queues RET_USDK_OK.
        uSDKManager.getSingleInstance().startSDK(new uSDKStartOptions.Builder().setToAppExecutor(Runnable::run).build(), into(results));
        assertEquals(uSDKError.RET_USDK_OK, next(results, 30));
    }

    /** Starts the SDK and signs a new user in; returns when the user's cloud session runs. */
    public static CloudState.User signIn(CloudRule cloud, BlockingQueue<Object> results) throws InterruptedException {
        // The user and token are created in the cloud state before the SDK starts. The app is
        // registered afterwards with the id and key the started runtime holds.
        CloudState.User ann = cloud.state().addUser("ann", "secret1");
        String token = cloud.state().login("ann", "secret1");
        startSdk(results);
        cloud.state().registerApp(SDKRuntime.getInstance().getAppId(), SDKRuntime.getInstance().getAppKey());
        // the user's cloud session starts in the background (its first try only keeps the token)
        uSDKDeviceManager manager = uSDKDeviceManager.getSingleInstance();
        assertEquals(uSDKError.RET_USDK_OK, manager.setUserInfo(new uSDKUserInfo.Builder().setUserID(ann.userId).setUserToken(token).build()));
        long end = System.currentTimeMillis() + 30_000;
        // Loops until the manager has a cloud user and the runtime holds this token, or 30 s pass.
        // Each pass pumps the main looper for up to a second through next, and any result it takes
        // from the queue is discarded.
        while ((manager.getCloudUser() == null || !token.equals(SDKRuntime.getInstance().getToken())) && System.currentTimeMillis() < end) {
            next(results, 1);
        }
        assertNotNull("no cloud session", manager.getCloudUser());
        return ann;
    }

    @Test
    public void aSoftApBindLongerThanThreeMinutesIsRefused() throws InterruptedException {
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        startSdk(results);
        // 200 s is more than three minutes, so the bind is refused at once with invalid param and
        // the reason timeout=200. No sign-in is needed for this.
        SoftApBindInfo bindInfo = new SoftApBindInfo.Builder()
                .routerInfo("home", "", "wifi-pass")
                .iotDeviceSSID("U-WM-B002")
                .timeout(200)
                .build();
        Binding.getSingleInstance().bindDeviceBySoftAp(bindInfo, softApInto(results));

        uSDKError refused = (uSDKError) next(results, 10);
        assertEquals(ErrorConst.ERR_USDK_INVALID_PARAM.getErrorId(), refused.getCode());
        assertEquals("timeout=200", refused.getFailureReason());
    }

    /** A soft-AP bind with the phone on the access point of that SSID, for that many seconds; its result. */
    private static Object softApBindOn(String ssid, int seconds, BlockingQueue<Object> results) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The phone's connection info is replaced with one carrying the given SSID, so the SDK
        // sees the phone on that access point.
        WifiInfo phone = ShadowWifiInfo.newInstance();
        shadowOf(phone).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(phone);
        SoftApBindInfo bindInfo = new SoftApBindInfo.Builder()
                .routerInfo("home", "", "wifi-pass")
                .iotDeviceSSID(ssid)
                .timeout(seconds)
                .build();
        Binding.getSingleInstance().bindDeviceBySoftAp(bindInfo, softApInto(results));
        // The wait runs 30 s past the bind timeout, so the bind's own result arrives before next
        // gives up.
        return next(results, seconds + 30);
    }

    @Test
    public void softApBindFindsTheApplianceOfItsAccessPointOnly() throws InterruptedException {
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        CloudState.User ann = signIn(cloud, results);

        // no appliance has this access point: the washing machine waiting for a soft-AP bind is not bound
        Object none = softApBindOn("U-XX-0000", 30, results);
        // A 30 s bind on an SSID no appliance has ends with device not found, and the washing
        // machine stays unbound.
        assertEquals(ErrorConst.ERR_USDK_DEVICE_NOT_FOUND.getErrorId(), ((uSDKError) none).getCode());
        assertNull(cloud.state().device("0007A8C1B002"));

        Object bound = softApBindOn("U-WM-B002", 60, results);
        assertTrue("bind failed: " + bound, bound instanceof uSDKDevice);
        assertEquals("0007A8C1B002", ((uSDKDevice) bound).getDeviceId());
        CloudState.Device inCloud = cloud.state().device("0007A8C1B002");
        assertNotNull(inCloud);
        assertEquals(ann.families.get(0).familyId, inCloud.familyId);
    }

    @Test
    public void aSmartLinkBindHearsTheApplianceThatJoinedBeforeItsAckReceiverOpened() throws InterruptedException {
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        CloudState.User ann = signIn(cloud, results);
        // the SmartLink config goes out and the water heater joins the Wi-Fi while no ACK receiver is open
        DeviceConfigManager config = DeviceConfigManager.getInstance();
        // The native config manager starts the config with the home router before any bind, and
        // sameAs checks that it succeeded. Once the water heater is listed, stopScan ends that
        // config before the SmartLink bind starts.
        assertTrue(config.startApConfig("home", "", "wifi-pass", "", List.of(), false, 0, 60).sameAs(uSDKError.RET_USDK_OK));
        assertNotNull(uSDKManagerTest.waitForDevice("0007A8C1D004"));
        config.stopScan();

        SmartLinkBindInfo bindInfo = new SmartLinkBindInfo.Builder().routerInfo("home", "wifi-pass").timeout(90).build();
        Binding.getSingleInstance().bindDeviceBySmartLink(bindInfo, QrAndDirectBindingTest.bindInto(results));
        Object bound = next(results, 120);
        assertTrue("bind failed: " + bound, bound instanceof uSDKDevice);
        // The bind still completes and puts the heater into the user's first family.
        assertEquals(ann.families.get(0).familyId, cloud.state().device("0007A8C1D004").familyId);
    }
}
