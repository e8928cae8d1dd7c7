package standin.usdk;

import com.galdarix.library.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import standin.usdk.Appliances.Appliance;

/**
 * Part of the device core stand-in (see NativeCore): the core's side of the Java BLE HAL. The core
 * asks the HAL to scan through BleHalJNI.onSearch/onStopSearch (as the native core calls
 * app.ble.BleHal); the HAL's results come back through BleHalJNI's native methods. An appliance's
 * advertising carries manufacturer data (AD type 0xFF): a two-byte company id, then the six bytes
 * of its BLE device id.
 */
final class HalCore {

    private static final String BLE_HAL_JNI = "com.galdarix.uhome.ble.hal.jni.BleHalJNI";
    private static final AtomicLong SN = new AtomicLong(1);
    /** mac -> connected (by connectResp/disconnectResp/devConnectStatusResp) */
    private static final Map<String, Boolean> LINKS = new ConcurrentHashMap<>();
    private static volatile boolean bluetoothOn = true;

    private HalCore() {
    }

    static Object call(String method, Object[] args) {
        switch (method) {
            case "init":
                return null;
            case "gbIsHaierBle":
                return Appliances.find(uuidOf((byte[]) args[1])) != null ? 1 : 0;
            case "gbDecode":
                return decode((byte[]) args[4]);
            case "searchResp":
                if ((Integer) args[0] == 0) {
                    Appliance a = Appliances.find(uuidOf((byte[]) args[4]));
                    if (a != null) {
                        SearchCore.found(a);
                    }
                }
                return null;
            case "connectResp":
                LINKS.put((String) args[1], (Integer) args[0] == 0);
                return null;
            case "disconnectResp":
                LINKS.put((String) args[1], false);
                return null;
            case "devConnectStatusResp":
                LINKS.put((String) args[1], (Integer) args[0] != 0);
                return null;
            case "btStateNotifyResp":
                bluetoothOn = (Integer) args[0] != 0;
                return null;
            case "writeResp":
            case "readResp":
            case "notifyCharacteristicResp":
                return null;
            default:
                throw new UnsatisfiedLinkError("BleHalJNI." + method);
        }
    }

    /** Asks the Java HAL to scan, when it is in the app and Bluetooth is on. */
    static void scan() {
        if (!bluetoothOn) {
            return;
        }
        NativeCore.later(0, () -> hal("onSearch", new Class<?>[]{long.class, long.class}, SN.getAndIncrement(), System.currentTimeMillis()));
    }

    static void stopScan() {
        NativeCore.later(0, () -> hal("onStopSearch", new Class<?>[0]));
    }

    private static void hal(String method, Class<?>[] types, Object... args) {
        try {
            NativeCore.callStatic(BLE_HAL_JNI, method, types, args);
        } catch (IllegalStateException e) {
            // no Java HAL in this app: the core searches only its own appliances
        }
    }

    /** The device id in BLE advertising data (hex of the manufacturer data after the company id). */
    static String uuidOf(byte[] adv) {
        int i = 0;
        while (adv != null && i + 1 < adv.length) {
            int len = adv[i] & 0xff;
            if (len == 0 || i + len >= adv.length) {
                return null;
            }
            if ((adv[i + 1] & 0xff) == 0xff && len > 3) {
                byte[] id = new byte[len - 3];
                System.arraycopy(adv, i + 4, id, 0, id.length);
                return DeviceCore.hex(id).toUpperCase();
            }
            i += len + 1;
        }
        return null;
    }

    private static String decode(byte[] adv) {
        Appliance a = Appliances.find(uuidOf(adv));
        if (a == null) {
            return null;
        }
        return new JSONObject(DeviceCore.fields("devId", a.devId, "bleDevId", a.bleDevId,
                "uplusId", a.uplusId, "name", a.name, "productCode", a.productCode, "isConfigured", a.configured() ? 1 : 0))
                .toJSONString();
    }
}
