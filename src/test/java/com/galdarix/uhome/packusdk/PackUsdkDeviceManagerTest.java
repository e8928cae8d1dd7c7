package com.galdarix.uhome.packusdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galdarix.uhome.updevice.UpDeviceInjection;
import com.galdarix.uhome.updevice.UpDeviceManager;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.UpDeviceState;
import com.galdarix.uhome.updevice.entity.impl.DeviceCommand;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkit;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceNetTypeConst;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.UpUserDomainEnv;
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.foundation.UpUserDomainListener;
import com.galdarix.uhome.uplus.resource.UpResourceEnv;
import com.galdarix.uhome.uplus.resource.UpResourceInjection;
import com.galdarix.uhome.uplus.sedeviceinitkit.DeviceInjection;
import com.galdarix.uhome.uplus.sedeviceinitkit.MultiDataCenterProvider;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;

import io.reactivex.Observable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudRule;
import standin.cloud.CloudState;

/**
 * The device model over the SDK, joined by the device kit (DeviceInjection) for a signed-in user: the
 * toolkit runs on PackUsdkManager and PackUsdkDeviceManager over the SDK and its native core
 * stand-in; the user's appliance, which the SDK finds on the Wi-Fi, becomes a prepared UpDevice, and
 * an attribute written through it reaches the stand-in appliance and comes back as its attribute; so does
 * one that only the cloud reaches, listed by the cloud session as it connects, over the cloud channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PackUsdkDeviceManagerTest {

    private static final String APPLIANCE = "0007A8C1A001";
    private static final String APP_ID = "MB-UZHSH-0001";
    private static final String APP_KEY = "app-key-for-tests";
    private static final String TYPE_ID = "111c120024000810010100418000614300000000000000000000000000000000";
    /** the water dispenser, on its own mobile link: no search finds it */
    private static final String CLOUD_ONLY = "0007A8C1B040";

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void anAttributeWrittenThroughTheDeviceModelReachesTheApplianceAndComesBack() throws Exception {
        writtenThroughTheDeviceModel(APPLIANCE, TYPE_ID, "targetTemperature", "22");
    }

    @Test
    public void aCloudOnlyApplianceOfTheFamilyIsPreparedAndWrittenOverTheCloud() throws Exception {
        assertEquals(uSDKDeviceNetTypeConst.NET_REMOTE, writtenThroughTheDeviceModel(CLOUD_ONLY,
                "101c120024000810220100418000614300000000000000000000000000000000", "waterTemperature", "45"));
    }

    /** Signed in with the appliance in the family, writes it through its UpDevice; the SDK's channel to it. */
    private uSDKDeviceNetTypeConst writtenThroughTheDeviceModel(String appliance, String typeId, String name, String value) throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // the kit's stores and the signed-in user whose family has the appliance
        System.loadLibrary("rust_uplus");
        UpStorageInjection.INSTANCE.initialize(context, "_UPLUS_APP_COMMON_STORAGE_", false);
        try {
            UpCloud.getInitializer().setContext(context).initialize(() -> "client-of-test");
        } catch (IllegalStateException alreadyInitialized) {
            // one UpCloud a class loader
        }
        for (String[] config : new String[][]{{"appId", APP_ID}, {"appKey", APP_KEY},
                {"contentType", "application/json;charset=UTF-8"}, {"appVersion", "5.3.0"},
                {"uuid", "client-of-test"}, {"serviceModel", ""}}) {
            ApiServer.setDefaultConfig(config[0], config[1]);
        }
        UpUserDomainInjection.initialize(context, UpUserDomainEnv.SE_ASIA, false);
        UpResourceInjection.initialize(context, UpResourceEnv.SE_ASIA, true, false);
        CloudState state = cloud.state();
        state.registerApp(APP_ID, APP_KEY);
        CloudState.User account = state.addUser("ada@example.com", "secret");
        Map<String, Object> fields = new HashMap<>();
        fields.put("typeId", typeId);
        state.bind(account, account.families.get(0).familyId, appliance, "Appliance", fields);
        UpUserDomain domain = UpUserDomainInjection.provideUserDomain();
        await(() -> !domain.cloneUserDomainListeners().isEmpty());
        List<String> actions = new CopyOnWriteArrayList<>();
        domain.registerListener((what, d) -> actions.add(what));
        domain.logIn("ada@example.com", "secret", result -> { });
        await(() -> actions.contains(UpUserDomainListener.ON_REFRESH_COMPLETED));

        // one injection a process, as the start makes it: each test starts from a fresh one
        for (Object injection : new Object[]{UpDeviceInjection.getInstance(), DeviceInjection.getInstance()}) {
            Field initialized = injection.getClass().getDeclaredField("initialized");
            initialized.setAccessible(true);
            ((AtomicBoolean) initialized.get(injection)).set(false);
        }
        DeviceInjection.setMultiDataCenterProvider(new DataCenter());
        DeviceInjection.initialize(context);
        try {
            UpDeviceManager manager = UpDeviceInjection.getInstance().getManager();
            await(() -> manager.getDevice(WifiDeviceToolkit.PROTOCOL, appliance) != null);
            UpDevice device = manager.getDevice(WifiDeviceToolkit.PROTOCOL, appliance);
            await(() -> device.getState() == UpDeviceState.PREPARED && device.getAttributeByName(name) != null);

            UpDeviceResult<String> written = first(device.executeCommand(
                    new DeviceCommand(null, Collections.singletonMap(name, value)), 15));

            assertTrue(written.toString(), written.isSuccessful());
            await(() -> value.equals(device.getAttributeByName(name).value()));
            return uSDKDeviceManager.getSingleInstance().getDevice(appliance).getNetType();
        } finally {
            // the kit's listener goes with this test's user
            Field listener = DeviceInjection.class.getDeclaredField("upUserDomainListener");
            listener.setAccessible(true);
            domain.logOut(result -> { });
            await(() -> actions.contains(UpUserDomainListener.ON_LOG_OUT));
            domain.unregisterListener((UpUserDomainListener) listener.get(DeviceInjection.getInstance()));
            // logging out stops the SDK (DeviceInjection.stopUSDK): later tests start it afresh, not during the stop
            await(() -> !uSDKManager.getSingleInstance().isStarted());
        }
    }

    /** The data centre the start gives the device kit (its hosts are answered by the cloud stand-in). */
    private static class DataCenter implements MultiDataCenterProvider {
        public String getHaigeekDomain() { return "haigeek.example"; }
        public String getProfileDomain() { return "profile.example"; }
        public String getUserDomain() { return "user.example"; }
        public int getIdentify() { return 0; }
        public int getUserPort() { return 443; }
        public int getUplugPort() { return 443; }
        public int getCAType() { return 0; }
        public String getUplugDomain() { return "uplug.example"; }
        public String getUwsDomain() { return "uws.example"; }
        public String getUserRegisterCountryCodeIso() { return "SG"; }
        public String getAnalyticsDomain() { return "trace.cloud.example"; }
    }

    /** The first item, while the main looper runs. */
    private static <T> T first(Observable<T> observable) throws InterruptedException {
        AtomicReference<T> item = new AtomicReference<>();
        observable.firstElement().subscribe(item::set);
        await(() -> item.get() != null);
        return item.get();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
