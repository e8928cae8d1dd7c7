package com.galdarix.uhome.packusdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galdarix.uhome.updevice.UpDeviceInjection;
import com.galdarix.uhome.updevice.UpDeviceManager;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.data.source.UpDeviceDataSource;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.UpDeviceState;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceCommand;
import com.galdarix.uhome.updevice.model.DeviceInfo;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkit;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkitImpl;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.USDKStartOptionsDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpuSDKDeviceStatusConst;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceDelegate;
import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.uplus.foundation.UpUserDomainEnv;
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKManager;

import io.reactivex.Observable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The device model over the SDK, joined as the device kit joins it: the toolkit runs on
 * PackUsdkManager and PackUsdkDeviceManager over the SDK and its native core stand-in; the
 * appliance the SDK finds on the Wi-Fi becomes a prepared UpDevice, and an attribute written
 * through it reaches the stand-in appliance and comes back as the device's attribute.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PackUsdkDeviceManagerTest {

    private static final String APPLIANCE = "0007A8C1A001";
    private static final String TYPE_ID = "111c120024000810010100418000614300000000000000000000000000000000";

    @Test
    public void anAttributeWrittenThroughTheDeviceModelReachesTheApplianceAndComesBack() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // the device manager keeps its cache in the storage over the native core
        System.loadLibrary("rust_uplus");
        UpStorageInjection.INSTANCE.initialize(context, "_UPLUS_APP_COMMON_STORAGE_", false);
        // and sorts its list by the user domain's current family (no user here)
        try {
            UpCloud.getInitializer().setContext(context).initialize(() -> "client-of-test");
        } catch (IllegalStateException alreadyInitialized) {
            // one UpCloud a class loader
        }
        UpUserDomainInjection.initialize(context, UpUserDomainEnv.SE_ASIA, false);
        uSDKManager.getSingleInstance().init(context);
        WifiDeviceToolkitImpl toolkit = new WifiDeviceToolkitImpl(context,
                new PackUsdkManager(uSDKManager.getSingleInstance(), Executors.newSingleThreadExecutor()),
                new PackUsdkDeviceManager(uSDKDeviceManager.getSingleInstance()));
        toolkit.setUSDKStartOptions(new USDKStartOptionsDelegate.Builder().setArea(uSDKManager.IDC_AREA_SOUTHEAST_ASIA).build());
        UpDeviceDataSource listed = new UpDeviceDataSource() {
            @Override
            public Observable<UpDeviceResult<List<UpDeviceInfo>>> getDeviceList(boolean refresh) {
                DeviceBaseInfo baseInfo = new DeviceBaseInfo(WifiDeviceToolkit.PROTOCOL, APPLIANCE);
                baseInfo.setTypeId(TYPE_ID);
                UpDeviceInfo info = new DeviceInfo(baseInfo);
                return Observable.just(new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS, Collections.singletonList(info)));
            }

            @Override
            public Observable<UpDeviceResult<List<UpDeviceInfo>>> getGroupMemberList(String groupId) {
                return Observable.just(new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS, new ArrayList<>()));
            }
        };
        // one injection a process, as the start makes it: this test starts from a fresh one
        Field initialized = UpDeviceInjection.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(UpDeviceInjection.getInstance())).set(false);
        UpDeviceInjection.initialize(toolkit, listed);
        UpDeviceManager manager = UpDeviceInjection.getInstance().getManager();

        assertTrue(first(manager.prepare()).isSuccessful());
        // the devices are prepared once the remote connection was tried with the user's token
        Map<String, Object> gateway = new HashMap<>();
        gateway.put(WifiDeviceToolkit.KEY_USER_ID, "user-1");
        gateway.put(WifiDeviceToolkit.KEY_ACCESS_TOKEN, "token-1");
        gateway.put(WifiDeviceToolkit.KEY_USDK_IDENTIFY, 0);
        manager.getBroker().setGatewayParams(gateway);
        // the SDK's network search finds the appliance on the Wi-Fi
        await(() -> toolkit.getUsdkDeviceManager().getDevice(APPLIANCE) != null);
        assertTrue(first(manager.updateDeviceList(true)).isSuccessful());
        UpDevice device = manager.getDevice(WifiDeviceToolkit.PROTOCOL, APPLIANCE);
        await(() -> device.getState() == UpDeviceState.PREPARED);
        UsdkDeviceDelegate usdkDevice = toolkit.getUsdkDeviceManager().getDevice(APPLIANCE);
        await(() -> usdkDevice.getStatus() == UpuSDKDeviceStatusConst.STATUS_READY);

        UpDeviceResult<String> written = first(device.executeCommand(
                new DeviceCommand(null, Collections.singletonMap("targetTemperature", "22")), 15));

        assertTrue(written.toString(), written.isSuccessful());
        await(() -> {
            UpDeviceAttribute attribute = device.getAttributeByName("targetTemperature");
            return attribute != null && "22".equals(attribute.value());
        });
        assertEquals("22", usdkDevice.getAttributeMap().get("targetTemperature").getValue());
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
