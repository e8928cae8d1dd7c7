/*
 * Every test runs a real UpDeviceManager over WifiDeviceToolkitImpl. The toolkit's uSDK manager,
 * device manager and device are java.lang.reflect.Proxy objects built by proxy(); each answers by
 * method name and records what it was given in the test's fields. setUp prepares storage, the
 * cloud client and the user domain. preparedManager then builds and prepares the manager, and
 * listedAndPrepared feeds it one device through a data source, sets the gateway params and waits
 * until that device is PREPARED. Tests then push changes through the captured device listener or
 * read the recorded operations, while await and first drive the main looper.
 */
package com.galdarix.uhome.updevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.data.source.UpDeviceDataSource;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.logic.engine.UpEngineDevice;
import com.galdarix.uhome.updevice.device.UpDeviceListener;
import com.galdarix.uhome.updevice.device.UpDeviceState;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceBaseInfo;
import com.galdarix.uhome.updevice.model.DeviceBasic;
import com.galdarix.uhome.updevice.model.DeviceInfo;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkit;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkitImpl;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.DeviceListenerDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.ICallbackDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.IuSdkCallbackDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpuSDKDeviceStatusConst;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpuSDKErrorConst;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpuSDKState;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpuSDKUserInfo;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceAlarmDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceAttributeDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceManagerDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkManagerDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpuSDKArgument;
import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.UpUserDomainEnv;
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.foundation.UpUserDomainListener;
import com.galdarix.uhome.uplus.sedeviceinitkit.source.UpDeviceRepository;
import com.galdarix.uhome.uplus.logic.common.Log;
import com.galdarix.uhome.uplus.logic.engine.LogicEngine;
import com.galdarix.uhome.uplus.logic.model.Command;
import com.galdarix.uhome.uplus.resource.UpResourceEnv;
import com.galdarix.uhome.uplus.resource.UpResourceInjection;
import com.galdarix.uhome.uplus.resource.UpResourceManager;
import com.galdarix.uhome.uplus.resource.UpResourceResult;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;

import io.reactivex.Observable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudRule;
import standin.cloud.CloudState;

/**
 * The device manager over the uSDK toolkit: the uSDK is reached through its delegate interfaces,
 * played here by a small in-test uSDK with one appliance (PackUsdkDeviceManagerTest runs it over the
 * SDK through packusdk).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpDeviceManagerTest {

    /**
     * DEVICE_ID is what the proxied device reports and what getDevice matches; TYPE_ID is its
     * uplus id and also the type under which the logic-engine test registers its config resource.
     */
    private static final String DEVICE_ID = "DC330D000001";
    private static final String TYPE_ID = "201c120000118674061800418000000000000000000000000000000000000040";
    /**
     * Set as the client's default config in cloudClient and registered with the cloud state in
     * logIn; the two places must carry the same pair.
     */
    private static final String APP_ID = "MB-UZHSH-0001";
    private static final String APP_KEY = "app-key-for-tests";

    /** What the in-test uSDK saw and holds. */
    private final AtomicReference<UpuSDKUserInfo> userInfo = new AtomicReference<>();
    /**
     * Captured from setDeviceListener during preparation; tests call it to report attribute
     * changes and alarms as the SDK would.
     */
    private final AtomicReference<DeviceListenerDelegate> deviceListener = new AtomicReference<>();
    /**
     * Backs getAttributeMap, which builds a fresh map from it on each call, so a value put here is
     * what later reads of the device's attributes return.
     */
    private final Map<String, String> attributes = new HashMap<>();
    /**
     * Two entries per execOperation call, the operation name and then its joined arguments, so
     * get(0) and get(1) describe the first call.
     */
    private final List<String> operations = new CopyOnWriteArrayList<>();
    private UsdkDeviceDelegate usdkDevice;
    /**
     * Set by preparedManager; the operation test reads it after listedAndPrepared has run.
     */
    private UpDeviceManager manager;
    /** The business channel in the gateway params; null leaves it out, as without a data center provider. */
    private Integer identify = 3;

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        System.loadLibrary("rust_uplus");
        UpStorageInjection.INSTANCE.initialize(RuntimeEnvironment.getApplication(), "_UPLUS_APP_COMMON_STORAGE_", false);
        // the device manager reads the current family from the user domain
        cloudClient();
        UpUserDomainInjection.initialize(RuntimeEnvironment.getApplication(), UpUserDomainEnv.SE_ASIA, false);
        // The appliance starts switched off; the attribute test reads false first and then true.
        attributes.put("onOffStatus", "false");
        // Every call on the device delegate lands in this switch by method name; unlisted methods
        // return null, which proxy turns into false or 0 for boolean and int results.
        usdkDevice = proxy(UsdkDeviceDelegate.class, (name, args) -> {
            switch (name) {
                case "getDeviceId":
                    return DEVICE_ID;
                case "getUplusId":
                    return TYPE_ID;
                case "setDeviceListener":
                    deviceListener.set((DeviceListenerDelegate) args[0]);
                    return null;
                case "connectNeedProperties":
                    ((IuSdkCallbackDelegate) args[0]).onCallback(UpuSDKErrorConst.RET_USDK_OK);
                    return null;
                case "execOperation":
                    // args[0] is the operation name, args[1] the argument list and args[3] the
                    // callback; for onOffStatus=true and targetTemperature=26 the text is
                    // onOffStatus=true,targetTemperature=26, with no leading comma because the
                    // first append adds an empty separator.
                    StringBuilder arguments = new StringBuilder();
                    for (UpuSDKArgument argument : (List<UpuSDKArgument>) args[1]) {
                        arguments.append(arguments.length() == 0 ? "" : ",").append(argument.getName()).append('=').append(argument.getValue());
                    }
                    operations.add((String) args[0]);
                    operations.add(arguments.toString());
                    ((IuSdkCallbackDelegate) args[3]).onCallback(UpuSDKErrorConst.RET_USDK_OK);
                    return null;
                case "getStatus":
                    return UpuSDKDeviceStatusConst.STATUS_READY;
                case "getAttributeMap":
                    HashMap<String, UsdkDeviceAttributeDelegate> map = new HashMap<>();
                    for (Map.Entry<String, String> e : attributes.entrySet()) {
                        map.put(e.getKey(), attribute(e.getKey(), e.getValue()));
                    }
                    return map;
                default:
                    return null;
            }
        });
    }

    @Test
    public void theDeviceListComesFromTheLoggedInUsersDevices() throws Exception {
        CloudState state = cloud.state();
        CloudState.User account = state.addUser("ada@example.com", "secret");
        Map<String, Object> fields = new HashMap<>();
        fields.put("typeId", TYPE_ID);
        state.bind(account, account.families.get(0).familyId, DEVICE_ID, "Living room AC", fields);
        UpUserDomain domain = logIn("ada@example.com", "secret");

        // The repository reads the logged-in user's devices, so the list depends on the binding
        // above; first is used because the answer needs the main looper run, which blockingFirst
        // would leave idle.
        UpDeviceManager manager = preparedManager(new UpDeviceRepository(domain));
        UpDeviceResult<List<UpDevice>> listResult = first(manager.updateDeviceList(true));

        assertTrue(listResult.isSuccessful());
        assertEquals(1, manager.getDeviceList().size());
        UpDevice device = manager.getDevice(WifiDeviceToolkit.PROTOCOL, DEVICE_ID);
        assertEquals(TYPE_ID, device.getInfo().typeId());
        // The display name comes from the binding and is read through the DeviceInfo's basic
        // record.
        assertEquals("Living room AC", ((DeviceInfo) device.getInfo()).getBasic().getDisplayName());
    }

    @Test
    public void anAttributeChangeReportedByTheSdkReachesTheDevicesListeners() throws Exception {
        UpDevice device = listedAndPrepared();
        // The token and identify come from the gateway params set in listedAndPrepared and reach
        // the SDK through setUserInfo.
        assertEquals("token-1", userInfo.get().getAccessToken());
        assertEquals(3, userInfo.get().getIdentify());
        // Attributes arrive after preparation, so the value is awaited before it is read.
        await(() -> device.getAttributeByName("onOffStatus") != null);
        assertEquals("false", device.getAttributeByName("onOffStatus").value());

        List<Integer> events = new CopyOnWriteArrayList<>();
        device.attach((event, upDevice) -> events.add(event));
        // The backing map is updated before the listener fires, so any re-read through
        // getAttributeMap agrees with the reported change.
        attributes.put("onOffStatus", "true");
        deviceListener.get().onDeviceAttributeChange(usdkDevice,
                Collections.singletonList(attribute("onOffStatus", "true")));

        await(() -> events.contains(UpDeviceListener.EVENT_ATTRIBUTES_CHANGE));
        assertEquals("true", device.getAttributeByName("onOffStatus").value());
    }

    @Test
    public void theApplianceIsPreparedWhenTheGatewayParamsHaveNoIdentify() throws Exception {
        // With no identify in the gateway params, the SDK user info is expected to carry -1 while
        // the token is still passed.
        identify = null;

        listedAndPrepared();

        assertEquals("token-1", userInfo.get().getAccessToken());
        assertEquals(-1, userInfo.get().getIdentify());
    }

    @Test
    public void aListenerAttachedBeforeTheFirstListGetsTheListedDevices() throws Exception {
        CloudState state = cloud.state();
        CloudState.User account = state.addUser("ada@example.com", "secret");
        Map<String, Object> fields = new HashMap<>();
        fields.put("typeId", TYPE_ID);
        state.bind(account, account.families.get(0).familyId, DEVICE_ID, "Living room AC", fields);
        UpUserDomain domain = logIn("ada@example.com", "secret");
        UpDeviceManager manager = preparedManager(new UpDeviceRepository(domain));
        List<List<UpDevice>> lists = new CopyOnWriteArrayList<>();

        // Attached with true before any list has been fetched; the test never calls
        // updateDeviceList, yet expects the listener to receive the listed device.
        manager.attach(lists::add, true);

        await(() -> !lists.isEmpty());
        assertNotNull(lists.get(0));
        assertEquals(DEVICE_ID, lists.get(0).get(0).deviceId());
    }

    @Test
    public void anOperationReachesTheApplianceAsOneGroupCommand() throws Exception {
        listedAndPrepared();
        // A LinkedHashMap keeps insertion order, which the joined argument text checked below
        // depends on.
        Map<String, String> action = new LinkedHashMap<>();
        action.put("onOffStatus", "true");
        action.put("targetTemperature", "26");

        // The group command name is passed through as the operation name, with the action's pairs
        // as its arguments.
        UpDeviceResult<String> result = manager.executeOperation(DEVICE_ID, action, null, "grSetPowerOnTemp").blockingFirst();

        assertTrue(result.isSuccessful());
        assertEquals("grSetPowerOnTemp", operations.get(0));
        assertEquals("onOffStatus=true,targetTemperature=26", operations.get(1));
    }

    @Test
    public void theLogicEngineComputesDisplayCommandsAndCautionsFromTheDevicesConfigResource() throws Exception {
        // The config resource maps onOffStatus codes to display data (true to on, false to off),
        // ties the caution filterAlarm to alarm code F1, and defines the group command grPower
        // over onOffStatus.
        cloud.state().addResource("config", TYPE_ID, "1.0.0", "config.json", (""
                + "{\"attributes\":[{\"name\":\"onOffStatus\",\"operationType\":\"G\",\"valueRange\":{\"type\":\"LIST\","
                + "  \"dataList\":[{\"data\":\"on\",\"code\":\"true\"},{\"data\":\"off\",\"code\":\"false\"}]}}],"
                + " \"cautions\":[{\"name\":\"filterAlarm\",\"code\":\"F1\",\"desc\":\"clean the filter\"}],"
                + " \"groupCommands\":[{\"name\":\"power\",\"code\":\"grPower\",\"attrNameList\":[\"onOffStatus\"]}]}")
                .getBytes(StandardCharsets.UTF_8));
        // Made before the device, so the factory below can hand it to each engine device.
        UpResourceManager resources = resourceManager();
        // as the device kit does at start
        Log.initialize();

        // The factory replaces the default one, so the device is an UpEngineDevice that is given
        // the resource manager before it is returned.
        UpDevice device = listedAndPrepared((id, info, broker, factory, scheduler) -> {
            UpEngineDevice engineDevice = new UpEngineDevice(id, info, broker, factory, scheduler);
            engineDevice.setResourceManager(resources);
            return engineDevice;
        });
        await(() -> ((UpEngineDevice) device).getLogicEngine() != null);
        LogicEngine engine = ((UpEngineDevice) device).getLogicEngine();
        // the engine may be made before the appliance's attributes arrive
        await(() -> "off".equals(device.getEngineAttributeList().get(0).getValue()));

        // The alarm named F1 is matched against the caution codes, so the caution expected is the
        // one named filterAlarm.
        deviceListener.get().onDeviceAlarm(usdkDevice, Collections.singletonList(alarm("F1")));
        await(() -> !device.getEngineCautionList().isEmpty());
        assertEquals("filterAlarm", device.getEngineCautionList().get(0).getName());

        // Calculating the display value on and then operating sends grPower with onOffStatus=true:
        // the engine turns the data on back into the code true.
        assertTrue(first(engine.calculate(Collections.singletonList(new Command("onOffStatus", "on")), true)).isSuccessful());
        assertTrue(first(engine.operate()).isSuccessful());
        assertEquals("grPower", operations.get(0));
        assertEquals("onOffStatus=true", operations.get(1));
    }

    private UpDevice listedAndPrepared() throws Exception {
        return listedAndPrepared(null);
    }

    /** The in-test appliance listed and prepared, created by the given factory (or the default one). */
    private UpDevice listedAndPrepared(UpDeviceFactory factory) throws Exception {
        // Emits at once, through Observable.just, one device under the toolkit's protocol with
        // TYPE_ID and no group members, so updateDeviceList needs neither the cloud nor the user
        // domain.
        UpDeviceDataSource dataSource = new UpDeviceDataSource() {
            @Override
            public Observable<UpDeviceResult<List<UpDeviceInfo>>> getDeviceList(boolean refresh) {
                DeviceBaseInfo baseInfo = new DeviceBaseInfo(WifiDeviceToolkit.PROTOCOL, DEVICE_ID);
                baseInfo.setTypeId(TYPE_ID);
                DeviceInfo info = new DeviceInfo(baseInfo);
                return Observable.just(new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS, Collections.singletonList(info)));
            }

            @Override
            public Observable<UpDeviceResult<List<UpDeviceInfo>>> getGroupMemberList(String groupId) {
                return Observable.just(new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS, new ArrayList<>()));
            }
        };
        preparedManager(dataSource);
        // A null factory keeps the manager's default one.
        if (factory != null) {
            manager.setupDefaultFactory(factory);
        }
        // The user id and token become the SDK user info; the identify key is left out altogether
        // when identify is null.
        Map<String, Object> gateway = new HashMap<>();
        gateway.put(WifiDeviceToolkit.KEY_USER_ID, "user-1");
        gateway.put(WifiDeviceToolkit.KEY_ACCESS_TOKEN, "token-1");
        if (identify != null) {
            gateway.put(WifiDeviceToolkit.KEY_USDK_IDENTIFY, identify);
        }
        manager.getBroker().setGatewayParams(gateway);
        // blockingFirst runs no looper; it works here because the data source above emits at once.
        UpDeviceResult<List<UpDevice>> listResult = manager.updateDeviceList(true).blockingFirst();

        assertTrue(listResult.isSuccessful());
        UpDevice device = manager.getDevice(WifiDeviceToolkit.PROTOCOL, DEVICE_ID);
        assertNotNull(device);
        assertEquals(Collections.singletonList(device), manager.getDeviceList());
        // Preparation finishes asynchronously; callers need both the PREPARED state and the
        // captured device listener.
        await(() -> device.getState() == UpDeviceState.PREPARED && deviceListener.get() != null);
        return device;
    }

    @SuppressWarnings("unchecked")
    private UpDeviceManager preparedManager(UpDeviceDataSource dataSource) {
        // startSDKWithOptions reports success through its callback at args[1] and getSDKState
        // answers STARTED; every other call returns null.
        UsdkManagerDelegate usdkManager = proxy(UsdkManagerDelegate.class, (name, args) -> {
            if (name.equals("startSDKWithOptions")) {
                ((ICallbackDelegate<Void>) args[1]).onSuccess(null);
            } else if (name.equals("getSDKState")) {
                return UpuSDKState.STARTED;
            }
            return null;
        });
        UsdkDeviceManagerDelegate usdkDeviceManager = proxy(UsdkDeviceManagerDelegate.class, (name, args) -> {
            switch (name) {
                case "setUserInfo":
                    userInfo.set((UpuSDKUserInfo) args[0]);
                    return null;
                case "refreshDeviceList":
                    ((ICallbackDelegate<Void>) args[0]).onSuccess(null);
                    return null;
                case "getDevice":
                    // Only DEVICE_ID finds the proxied device; any other id gets null.
                    return DEVICE_ID.equals(args[0]) ? usdkDevice : null;
                case "getDeviceList":
                    // A new mutable list on each call, holding the single proxied device.
                    return new ArrayList<>(Collections.singletonList(usdkDevice));
                default:
                    return null;
            }
        });
        // Stored in the field as well as returned, since listedAndPrepared and the operation test
        // use the field.
        manager = new UpDeviceManager(new UpAndroidScheduler(),
                new WifiDeviceToolkitImpl(RuntimeEnvironment.getApplication(), usdkManager, usdkDeviceManager), dataSource);
        // Preparation has to report success here, or the test fails at once.
        assertTrue(manager.prepare().blockingFirst().isSuccessful());
        return manager;
    }

    /** The cloud client as the app sets it up, pointed at the cloud stand-in. */
    private static void cloudClient() {
        try {
            UpCloud.getInitializer().setContext(RuntimeEnvironment.getApplication()).initialize(() -> "client-of-test");
        } catch (IllegalStateException alreadyInitialized) {
            // one UpCloud a class loader
        }
        // Default config for every request the cloud client makes; appId and appKey must match
        // what logIn registers with the cloud state.
        for (String[] config : new String[][]{{"appId", APP_ID}, {"appKey", APP_KEY},
                {"contentType", "application/json;charset=UTF-8"}, {"appVersion", "5.3.0"},
                {"uuid", "client-of-test"}, {"serviceModel", ""}}) {
            ApiServer.setDefaultConfig(config[0], config[1]);
        }
    }

    private static UpResourceManager resourceManager() throws Exception {
        // After initialising, the local resource data is cleaned, and the method waits up to 10
        // seconds for the cleaning to report success before returning the manager.
        UpResourceInjection.initialize(RuntimeEnvironment.getApplication(), UpResourceEnv.SE_ASIA, true, false);
        UpResourceManager resources = UpResourceInjection.provideManager();
        CompletableFuture<UpResourceResult<Void>> cleaned = new CompletableFuture<>();
        resources.cleanLocalData(cleaned::complete);
        assertTrue(cleaned.get(10, TimeUnit.SECONDS).isSuccessful());
        return resources;
    }

    private UpUserDomain logIn(String account, String password) throws InterruptedException {
        cloud.state().registerApp(APP_ID, APP_KEY);
        UpUserDomain domain = UpUserDomainInjection.provideUserDomain();
        // the token updater registers itself from its own thread
        await(() -> !domain.cloneUserDomainListeners().isEmpty());
        List<String> actions = new CopyOnWriteArrayList<>();
        domain.registerListener((what, d) -> actions.add(what));
        // The login callback is ignored; success is judged by the ON_REFRESH_COMPLETED action
        // awaited next.
        domain.logIn(account, password, result -> { });
        await(() -> actions.contains(UpUserDomainListener.ON_REFRESH_COMPLETED));
        return domain;
    }

    /**
     * A fixed name and value, used both by getAttributeMap and in attribute-change reports.
     */
    private static UsdkDeviceAttributeDelegate attribute(String name, String value) {
        return new UsdkDeviceAttributeDelegate() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getValue() {
                return value;
            }
        };
    }

    /**
     * An alarm with the given name, a value of 1 and a fixed time.
     */
    private static UsdkDeviceAlarmDelegate alarm(String name) {
        return new UsdkDeviceAlarmDelegate() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getValue() {
                return "1";
            }

            @Override
            public String getTime() {
                return "12:00";
            }
        };
    }

    /**
     * Receives the invoked method's name and its arguments; args is null for methods without
     * parameters, as Proxy passes it.
     */
    private interface Handler {
        Object handle(String method, Object[] args);
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Handler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, method, args) -> {
            // Object methods are answered here: equals by identity, hashCode by identity hash, and
            // toString, the only other one a proxy forwards, with the interface's simple name.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? p == args[0] : method.getName().equals("hashCode")
                        ? System.identityHashCode(p) : type.getSimpleName();
            }
            Object result = handler.handle(method.getName(), args);
            // A null result for a primitive return type would throw a NullPointerException when
            // unboxed, so null becomes false for boolean and 0 for int; only these two types are
            // mapped.
            if (result == null && method.getReturnType() == boolean.class) {
                return false;
            } else if (result == null && method.getReturnType() == int.class) {
                return 0;
            }
            return result;
        });
    }

    @Test
    public void hashingARecordKeepsItsSubDeviceIdsAsGiven() {
        // The null in the middle goes through hashing and equality in the set below.
        DeviceBasic basic = new DeviceBasic();
        basic.setSubDevIds(new String[]{"b", null, "a"});
        DeviceBasic reordered = new DeviceBasic();
        reordered.setSubDevIds(new String[]{"a", null, "b"});
        DeviceInfo info = new DeviceInfo(new DeviceBaseInfo(WifiDeviceToolkit.PROTOCOL, DEVICE_ID));
        info.setBasic(basic);

        // Three distinct elements: the two records differ only in id order, and the DeviceInfo is
        // not equal to either DeviceBasic.
        assertEquals(3, new HashSet<>(List.of(basic, reordered, info)).size());
        // The getter returns the ids in the order they were set, null included, so hashing does
        // not reorder them.
        assertArrayEquals(new String[]{"b", null, "a"}, basic.getSubDevIds());
        assertNotEquals(basic, reordered);
    }

    /** The first item, while the main looper runs (the user domain answers on it). */
    private static <T> T first(Observable<T> observable) throws InterruptedException {
        AtomicReference<T> item = new AtomicReference<>();
        // Only the first element counts; an Observable that completes without one never sets item,
        // and the await below then fails after 10 seconds.
        observable.firstElement().subscribe(item::set);
        await(() -> item.get() != null);
        return item.get();
    }

    /**
     * Polls every 20 ms for up to 10 seconds, idling the main looper each round; the final
     * assertTrue checks the condition once more, so a timeout fails without a message.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
