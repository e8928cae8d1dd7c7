package standin.usdk;

import com.galdarix.library.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the device SDK's native core (liball-in-one.so with libOSDK.so) and for the mesh
 * core libcoreMesh.so. The C files of this module (all-in-one.c, coreMesh.c) hand every JNI call
 * here as invoke("Class.method", receiver, arguments); this class routes it to the part of the core
 * that does the work:
 * <ul>
 * <li>{@link DeviceCore}: the JSON requests of SDKBaseNative.sendRequest,
 * CloudControlNative.devControl and TalnerixControlNative.callbackString, and SDKBaseNative's
 * helpers (init, keys, uss cipher, TLV and EPP conversion);</li>
 * <li>{@link SearchCore}: SearchNative (network and BLE search, smart-link ACK, unconnected devices);</li>
 * <li>{@link ConfigCore}: ConfigNative (BLE, SmartLink, no-password and soft-AP config);</li>
 * <li>{@link DirectLinkCore}: the new direct link bind with verification (for DeviceCore);</li>
 * <li>{@link CameraAppliance}: the camera of an appliance waiting for a camera QR bind;</li>
 * <li>{@link CloudCore}: CloudControlNative's user session, login and HTTP answers;</li>
 * <li>{@link HalCore}: BleHalJNI, the Java BLE HAL's results;</li>
 * <li>{@link HrdpCore}: HRDPBaseNative;</li>
 * <li>{@link MeshCore}: CoreMesh;</li>
 * <li>{@link GroupCore}: the cloud's user groups (their log-in and writes, for CloudCore and DeviceCore).</li>
 * <li>{@link MeshDeviceCore}: the core's BLE mesh requests (the user's mesh net, the ble_mesh module), for DeviceCore.</li>
 * <li>{@link WifiListCore}: the plain GATT link and the AP list an appliance waiting for config reports, for DeviceCore.</li>
 * <li>{@link BleGbAdverts}: the BLE search's decoded adverts the scanner v2 takes, for SearchCore.</li>
 * </ul>
 * Answers and notifications go up as the native library sends them: a JSON packet
 * {"&lt;protocol&gt;": {...}} through the receiving object's onReceive(String) (BaseNative), later,
 * on the core's own thread.
 */
public final class NativeCore {

    private static final ScheduledExecutorService WORKER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "usdk_core");
        t.setDaemon(true);
        return t;
    });

    private NativeCore() {
    }

    /** Called by the C stand-ins with one JNI call. */
    public static Object invoke(String name, Object self, Object[] args) {
        int dot = name.indexOf('.');
        String lib = name.substring(0, dot);
        String method = name.substring(dot + 1);
        switch (lib) {
            case "SDKBaseNative":
                return DeviceCore.base(method, self, args);
            case "CloudControlNative":
                return "devControl".equals(method) ? DeviceCore.request(self, (String) args[0]) : CloudCore.call(method, self, args);
            case "TalnerixControlNative":
                return DeviceCore.request(self, (String) args[0]);
            case "SearchNative":
                return SearchCore.call(method, self, args);
            case "ConfigNative":
                return ConfigCore.call(method, self, args);
            case "BleHalJNI":
                return HalCore.call(method, args);
            case "HRDPBaseNative":
                return HrdpCore.call(method, self, args);
            case "CoreMesh":
                return MeshCore.call(method, args);
            default:
                throw new UnsatisfiedLinkError("no native core for " + name);
        }
    }

    /** Runs work on the core's thread after delayMs. */
    static void later(long delayMs, Runnable work) {
        WORKER.schedule(() -> {
            try {
                work.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    /** Sends one packet {"protocol": body} up through link.onReceive, on the core's thread. */
    static void send(Object link, String protocol, Map<String, Object> body) {
        JSONObject packet = new JSONObject(true);
        packet.put(protocol, body);
        String json = packet.toJSONString();
        later(0, () -> callApp(link, "onReceive", new Class<?>[]{String.class}, json));
    }

    /** Calls a method of the app (an object, or a class for a static method) as native code would. */
    static Object callApp(Object target, String method, Class<?>[] types, Object... args) {
        try {
            Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
            Method m = findMethod(type, method, types);
            m.setAccessible(true);
            return m.invoke(target instanceof Class ? null : target, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("call of " + method + " failed", e);
        }
    }

    /** Calls a static method of an app class by name (the class loader of this core's caller). */
    static Object callStatic(String className, String method, Class<?>[] types, Object... args) {
        try {
            return callApp(Class.forName(className, true, NativeCore.class.getClassLoader()), method, types, args);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(className + " is not in the app", e);
        }
    }

    private static Method findMethod(Class<?> type, String name, Class<?>[] types) throws NoSuchMethodException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, types);
            } catch (NoSuchMethodException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }
}
