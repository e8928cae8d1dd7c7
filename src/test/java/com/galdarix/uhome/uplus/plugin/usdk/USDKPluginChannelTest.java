package com.galdarix.uhome.uplus.plugin.usdk;

import static com.galdarix.uhome.uplus.flutter.plugin.FlutterPages.map;
import static com.galdarix.uhome.uplus.flutter.plugin.FlutterPages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.uplus.flutter.plugin.FlutterPages;
import com.galdarix.uhome.uplus.plugin.usdkplugin.UpUsdkPluginManager;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.AppVersion;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.PluginError;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.galdarix.uhome.usdk.api.uSDKStartOptions;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.cloud.CloudRule;
import standin.flutter.Dart;

/**
 * A Flutter page asks the uSDK plugins for the SDK's appliances through the plugin channel, on the
 * SDK started over the native core stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class USDKPluginChannelTest {
    private static final String CHANNEL = "DOWN_USDK_PLUGIN";
    private static final String APPLIANCE = "0007A8C1A001";
    private static boolean started;
    @Rule
    public final CloudRule cloud = new CloudRule();
    private Dart dart;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FlutterPages.startApp(app);
        if (!started) {
            started = true;
            startSdk(app);
            // as the app's start does before the plugins
            try {
                UpCloud.getInitializer().setContext(app).initialize(() -> "client-of-test");
            } catch (IllegalStateException alreadyInitialized) {
                // one UpCloud a class loader
            }
            UpUsdkPluginManager.getInstance().init(AppVersion.OUT_SEA_VERSION, app);
        }
        // the started SDK lists the simulated appliance
        for (int i = 0; i < 3 && !isFound(); i++) {
            try {
                waitFor(USDKPluginChannelTest::isFound);
            } catch (AssertionError notYet) {
                // waitFor gives up after ten seconds; the start may take longer under load
            }
        }
        assertTrue("the appliance is not in the SDK's device list", isFound());
        USDKPluginRegister.registerAction();
        dart = FlutterPages.engine(app);
    }

    /** Stops the SDK this class started, so later tests start it afresh. */
    @AfterClass
    public static void stopSdk() {
        if (!started) {
            return;
        }
        started = false;
        AtomicReference<Object> stopped = new AtomicReference<>();
        uSDKManager.getSingleInstance().stopSDK(stopped::set);
        waitFor(() -> stopped.get() != null);
    }

    /** Starts the SDK as the app's device layer does, unless an earlier test of the run did. */
    private static void startSdk(Application app) {
        if (uSDKManager.getSingleInstance().isStarted()) {
            return;
        }
        AtomicReference<Object> answer = new AtomicReference<>();
        uSDKManager.getSingleInstance().init(app);
        uSDKManager.getSingleInstance().startSDK(new uSDKStartOptions.Builder()
                .setArea(uSDKManager.IDC_AREA_SOUTHEAST_ASIA).build(), new ICallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                answer.set("started");
            }

            @Override
            public void onFailure(uSDKError error) {
                answer.set(error);
            }
        });
        waitFor(() -> answer.get() != null);
        assertEquals("started", answer.get());
    }

    private static boolean isFound() {
        return uSDKDeviceManager.getSingleInstance().getDevice(APPLIANCE) != null;
    }

    private Dart.Call call(String method, Object... keyValues) {
        Dart.Call call = dart.invokeMethod(CHANNEL, method, map(keyValues));
        waitFor(call::isReplied);
        return call;
    }

    @Test
    public void aPageGetsTheSdkDeviceList() {
        Dart.Call call = call("getUsdkDevices");

        Map<?, ?> answer = (Map<?, ?>) call.result();
        assertEquals(answer.toString(), "000000", answer.get("retCode"));
        List<?> devices = (List<?>) answer.get("retData");
        assertTrue(answer.toString(), devices.stream().anyMatch(d -> APPLIANCE.equals(((Map<?, ?>) d).get("deviceId"))));
    }

    /** A direct-link bind in a mode other than without verification, code or key ends with an answer. */
    @Test
    public void aDirectLinkBindOfAModeTheSdkHasNotIsAnswered() {
        Dart.Call bind = dart.invokeMethod("flutterBasecore", "bindNewDirectLinkDevice",
                map("directInfo", map("deviceId", APPLIANCE, "type", "qrCode", "timeout", 60)));
        waitFor(bind::isReplied);

        assertEquals(PluginError.EXCEPTION.getErrorCode(), bind.errorCode());
    }

    @Test
    public void anUnknownDeviceIsAnswered() {
        Dart.Call read = call("uSDKDevicReadAttributePlugin", "deviceId", "no-such-device", "name", "targetTemperature");

        assertEquals("900005", read.errorCode());
    }

    /** The page writes to an appliance the device layer has connected, as the SDK's own control does. */
    @Test
    public void aPageWritesAnAttributeOfAConnectedAppliance() {
        uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(APPLIANCE);
        AtomicReference<Object> connected = new AtomicReference<>();
        device.connectNeedProperties(connected::set);
        waitFor(() -> connected.get() != null);
        try {
            Dart.Call write = call("uSDKDevicWriteAttributePlugin", "deviceId", APPLIANCE, "name", "targetTemperature",
                    "value", "25");

            assertTrue(write.toString(), write.isSuccess());
        } finally {
            // the appliance stand-in outlives the SDK: later tests find it unconnected
            AtomicReference<Object> disconnected = new AtomicReference<>();
            device.disconnect(disconnected::set);
            waitFor(() -> disconnected.get() != null);
        }
    }
}
