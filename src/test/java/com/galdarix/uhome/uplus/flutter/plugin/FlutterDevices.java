/*
 * Builds an UpDeviceManager holding one appliance of FAMILY_ID, in one of two ways. oneAppliance
 * backs WifiDeviceToolkitImpl with reflective proxies of the uSDK delegate interfaces and records
 * each group command in OPERATIONS. overTheSdk wraps the SDK singletons through packusdk and takes
 * the gateway user and token from SDKRuntime. Both first clear UpDeviceInjection's private
 * initialized flag so initialize can run again, then call prepare, set the gateway parameters and
 * update the device list, in that order. Finally both wait through FlutterPages.waitFor until the
 * device is PREPARED.
 */
package com.galdarix.uhome.uplus.flutter.plugin;

import com.galdarix.uhome.packusdk.PackUsdkDeviceManager;
import com.galdarix.uhome.packusdk.PackUsdkManager;
import com.galdarix.uhome.updevice.UpDeviceFactory;
import com.galdarix.uhome.updevice.UpDeviceInjection;
import com.galdarix.uhome.updevice.UpDeviceManager;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.data.source.UpDeviceDataSource;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.UpDeviceState;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceBaseInfo;
import com.galdarix.uhome.updevice.model.DeviceInfo;
import com.galdarix.uhome.updevice.model.DeviceRelation;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkit;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkitImpl;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.ICallbackDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.IuSdkCallbackDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.USDKStartOptionsDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpuSDKDeviceStatusConst;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpuSDKArgument;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpuSDKErrorConst;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpuSDKState;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceAttributeDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceManagerDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkManagerDelegate;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.Observable;

/**
 * The app's device manager (updevice over the uSDK toolkit) with one appliance of a family, as the
 * device layer's start sets it up; the uSDK below the toolkit is played by its delegate interfaces,
 * or (overTheSdk) is the started SDK through packusdk.
 */
public final class FlutterDevices {
    /**
     * The proxy device reports this id and the listing lists it, so manager.getDevice finds the
     * device under it.
     */
    public static final String DEVICE_ID = "DC330D000001";
    public static final String FAMILY_ID = "family-1";

    private FlutterDevices() {
    }

    /** The group commands the appliance was sent, each followed by its name=value arguments. */
    public static final List<String> OPERATIONS = new CopyOnWriteArrayList<>();

    /** The injected manager with the appliance listed and prepared, reporting the attributes. */
    public static UpDeviceManager oneAppliance(Map<String, String> attributes) throws Exception {
        // Delegates with no type id and no factory, leaving the manager's default factory in
        // place.
        return oneAppliance(attributes, null, null);
    }

    /** The same with the appliance's type and the factory of its device object (null: the default). */
    @SuppressWarnings("unchecked")
    public static UpDeviceManager oneAppliance(Map<String, String> attributes, String typeId, UpDeviceFactory factory) throws Exception {
        // Cleared on every call, so the recorded commands belong only to the appliance built now.
        OPERATIONS.clear();
        // Answers by method name; names not listed return null, which proxy turns into false or 0
        // for boolean and int returns.
        UsdkDeviceDelegate appliance = proxy(UsdkDeviceDelegate.class, (name, args) -> {
            switch (name) {
                case "getDeviceId":
                    return DEVICE_ID;
                case "getUplusId":
                    return typeId;
                // args[0] is the command, args[1] its arguments and args[3] the callback. For
                // arguments a=1 and b=2 the joined text is "a=1,b=2", because a comma goes only
                // before non-first items. Each command adds two entries, the name and then the
                // joined text, and the callback then reports success.
                case "execOperation":
                    StringBuilder arguments = new StringBuilder();
                    for (UpuSDKArgument argument : (List<UpuSDKArgument>) args[1]) {
                        arguments.append(arguments.length() == 0 ? "" : ",").append(argument.getName()).append('=').append(argument.getValue());
                    }
                    OPERATIONS.add((String) args[0]);
                    OPERATIONS.add(arguments.toString());
                    ((IuSdkCallbackDelegate) args[3]).onCallback(UpuSDKErrorConst.RET_USDK_OK);
                    return null;
                // Connecting succeeds at once through the callback in args[0].
                case "connectNeedProperties":
                    ((IuSdkCallbackDelegate) args[0]).onCallback(UpuSDKErrorConst.RET_USDK_OK);
                    return null;
                case "getStatus":
                    return UpuSDKDeviceStatusConst.STATUS_READY;
                case "getAttributeMap":
                    // A fresh map is built on every call, wrapping each given name and value
                    // through attribute().
                    HashMap<String, UsdkDeviceAttributeDelegate> map = new HashMap<>();
                    attributes.forEach((key, value) -> map.put(key, attribute(key, value)));
                    return map;
                default:
                    return null;
            }
        });
        // Starting the SDK succeeds at once through the callback in args[1], and its state reads
        // STARTED; every other call returns null.
        UsdkManagerDelegate sdk = proxy(UsdkManagerDelegate.class, (name, args) -> {
            if (name.equals("startSDKWithOptions")) {
                ((ICallbackDelegate<Void>) args[1]).onSuccess(null);
            }
            return name.equals("getSDKState") ? UpuSDKState.STARTED : null;
        });
        // Refreshing succeeds at once; getDevice returns the appliance only for DEVICE_ID;
        // getDeviceList returns a mutable list holding just the appliance.
        UsdkDeviceManagerDelegate devices = proxy(UsdkDeviceManagerDelegate.class, (name, args) -> {
            if (name.equals("refreshDeviceList")) {
                ((ICallbackDelegate<Void>) args[0]).onSuccess(null);
            }
            return name.equals("getDevice") ? (DEVICE_ID.equals(args[0]) ? appliance : null)
                    : name.equals("getDeviceList") ? new ArrayList<>(Collections.singletonList(appliance)) : null;
        });
        // The listing reports the same id and type id the proxy device has.
        UpDeviceDataSource listed = listing(DEVICE_ID, typeId);
        // one injection a process, as the start makes it: a test starts from a fresh one
        Field initialized = UpDeviceInjection.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(UpDeviceInjection.getInstance())).set(false);
        // Runs only after the flag reset above; otherwise a repeated initialize within the process
        // would not take this toolkit.
        UpDeviceInjection.initialize(new WifiDeviceToolkitImpl(RuntimeEnvironment.getApplication(), sdk, devices), listed);
        UpDeviceManager manager = UpDeviceInjection.getInstance().getManager();
        // Blocks until prepare emits, so the gateway parameters and list update below act on a
        // prepared manager.
        manager.prepare().blockingFirst();
        // A factory is set only when one is given; with null the manager's default stays.
        if (factory != null) {
            manager.setupDefaultFactory(factory);
        }
        Map<String, Object> gateway = new HashMap<>();
        gateway.put(WifiDeviceToolkit.KEY_USER_ID, "user-1");
        gateway.put(WifiDeviceToolkit.KEY_ACCESS_TOKEN, "token-1");
        gateway.put(WifiDeviceToolkit.KEY_USDK_IDENTIFY, 3);
        manager.getBroker().setGatewayParams(gateway);
        // Blocks for the refreshed list before the device is looked up by protocol and id.
        manager.updateDeviceList(true).blockingFirst();
        UpDevice device = manager.getDevice(WifiDeviceToolkit.PROTOCOL, DEVICE_ID);
        // Waits until every given attribute has been read, not just for the PREPARED state; with
        // an empty map, PREPARED alone ends the wait.
        FlutterPages.waitFor(() -> device.getState() == UpDeviceState.PREPARED
                && device.getAttributeList().size() == attributes.size());
        return manager;
    }

    /** The injected manager over the started device SDK (packusdk), listing its device of the id in the family, prepared. */
    public static UpDeviceManager overTheSdk(String deviceId) throws Exception {
        // Same flag reset as in oneAppliance, so this toolkit is the one initialize installs.
        Field initialized = UpDeviceInjection.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(UpDeviceInjection.getInstance())).set(false);
        // PackUsdkManager is given its own single-thread executor.
        WifiDeviceToolkitImpl toolkit = new WifiDeviceToolkitImpl(RuntimeEnvironment.getApplication(),
                new PackUsdkManager(uSDKManager.getSingleInstance(), Executors.newSingleThreadExecutor()),
                new PackUsdkDeviceManager(uSDKDeviceManager.getSingleInstance()));
        // The start options choose the Southeast Asia area and must be set before initialize hands
        // over the toolkit.
        toolkit.setUSDKStartOptions(new USDKStartOptionsDelegate.Builder().setArea(uSDKManager.IDC_AREA_SOUTHEAST_ASIA).build());
        // Lists the given id with no type id.
        UpDeviceInjection.initialize(toolkit, listing(deviceId, null));
        UpDeviceManager manager = UpDeviceInjection.getInstance().getManager();
        manager.prepare().blockingFirst();
        // the user the SDK is signed in with
        Map<String, Object> gateway = new HashMap<>();
        gateway.put(WifiDeviceToolkit.KEY_USER_ID, SDKRuntime.getInstance().getUserId());
        gateway.put(WifiDeviceToolkit.KEY_ACCESS_TOKEN, SDKRuntime.getInstance().getToken());
        gateway.put(WifiDeviceToolkit.KEY_USDK_IDENTIFY, 0);
        manager.getBroker().setGatewayParams(gateway);
        manager.updateDeviceList(true).blockingFirst();
        UpDevice device = manager.getDevice(WifiDeviceToolkit.PROTOCOL, deviceId);
        // Waits only for PREPARED, since the SDK's attributes are not known here.
        FlutterPages.waitFor(() -> device.getState() == UpDeviceState.PREPARED);
        return manager;
    }

    /** The device list of the family: the one device. */
    private static UpDeviceDataSource listing(String deviceId, String typeId) {
        // Ignores refresh. Every call returns one DeviceInfo with the given id, the type id (which
        // may be null) and a relation to FAMILY_ID. Group member lists are always empty and
        // successful.
        return new UpDeviceDataSource() {
            @Override
            public Observable<UpDeviceResult<List<UpDeviceInfo>>> getDeviceList(boolean refresh) {
                DeviceBaseInfo baseInfo = new DeviceBaseInfo(WifiDeviceToolkit.PROTOCOL, deviceId);
                baseInfo.setTypeId(typeId);
                DeviceInfo info = new DeviceInfo(baseInfo);
                DeviceRelation relation = new DeviceRelation();
                relation.setFamilyId(FAMILY_ID);
                info.setRelation(relation);
                return Observable.just(new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS, Collections.singletonList(info)));
            }

            @Override
            public Observable<UpDeviceResult<List<UpDeviceInfo>>> getGroupMemberList(String groupId) {
                return Observable.just(new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS, new ArrayList<>()));
            }
        };
    }

    /**
     * An attribute that always reports the given name and value.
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
     * Receives the invoked method's name and its arguments, which are null for calls without
     * parameters.
     */
    private interface Handler {
        Object handle(String method, Object[] args);
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Handler handler) {
        // Object methods never reach the handler: equals compares identity, hashCode gives the
        // identity hash, and any other Object method, toString included, returns the interface's
        // simple name. A null result for a boolean or int return becomes false or 0, because a
        // proxy returning null for a primitive throws NullPointerException.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? p == args[0] : method.getName().equals("hashCode")
                        ? System.identityHashCode(p) : type.getSimpleName();
            }
            Object result = handler.handle(method.getName(), args);
            if (result == null && method.getReturnType() == boolean.class) {
                return false;
            } else if (result == null && method.getReturnType() == int.class) {
                return 0;
            }
            return result;
        });
    }
}
