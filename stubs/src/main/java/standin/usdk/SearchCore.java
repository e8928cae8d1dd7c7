package standin.usdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.usdk.Appliances.Appliance;

/**
 * Part of the device core stand-in (see NativeCore): the native search library behind
 * SearchNative. The network search (type 1, the SDK's "local" search) reports each appliance on the
 * Wi-Fi, the BLE search (type 2) each BLE appliance, as device_update_notify through the SearchNative
 * object (an appliance on the Wi-Fi, or a BLE-only one bound to a user, no longer configurable; one on the Wi-Fi says
 * accessoryWifi, so the SDK does not take it for a BLE-only appliance, whose BLE channel it puts first); while the BLE search
 * runs, the BLE appliances not on the Wi-Fi advertise again every 3 s. The BLE search also asks the
 * Java BLE HAL to scan (HalCore), whose results that match an appliance are reported too.
 * The unconnected-device search reports the appliances not yet on a network; the smart-link ACK
 * receiver, while open, reports the announcements of appliances that joined a network by SmartLink (ConfigCore). An appliance
 * on the network that waits for a new direct link bind says so in its reports (v_bind), and repeats
 * them every second, until it is bound; the others on the Wi-Fi answer the running network search again
 * every 3 s; one whose module restarts (after a firmware upgrade) leaves the network and is found again a second later.
 * A self-binding appliance waiting for BLE config (Appliance.selfBind)
 * advertises accessoryWifi, selfBind and bind-code protocol 2 until it is on the Wi-Fi (one that may be bound
 * without Wi-Fi: config protocol 5 and binding mode 8; one that may be configured in a batch bind: protocol 5
 * and binding mode 9). A broadcast-only appliance (link bleAdv) gives its broadcast form instead
 * (BleAdvAdverts).
 * Calls return 0, or -1 for an unknown search type.
 */
final class SearchCore {

    static final int NETWORK = 1;
    static final int BLE = 2;

    private static final boolean[] RUNNING = new boolean[3];
    private static volatile Object ackLink;
    private static volatile Object searchLink;
    /** counts the BLE searches started, so only the latest one's adverts repeat */
    private static int bleSearches;
    private static final AtomicBoolean ADVERTISING = new AtomicBoolean();

    private SearchCore() {
    }

    static Object call(String method, Object self, Object[] args) {
        switch (method) {
            case "startSearch":
                return start(self, (Integer) args[0]);
            case "stopSearch":
                return stop((Integer) args[0]);
            case "smlkOpenAck":
                ackLink = self;
                return DeviceCore.OK;
            case "smlkCloseAck":
                ackLink = null;
                return DeviceCore.OK;
            case "openWifiStateNotify":
                return args[0] == null ? -1 : DeviceCore.OK;
            case "startUnconnectedDevSearch":
                return unconnected(self, (String) args[0]);
            case "parserDeviceUUID":
                return MeshDeviceCore.uuidInfo((byte[]) args[0]);
            default:
                throw new UnsatisfiedLinkError("SearchNative." + method);
        }
    }

    private static int start(Object link, int type) {
        if (type != BLE && type != NETWORK) {
            return -1;
        }
        synchronized (RUNNING) {
            RUNNING[type] = true;
        }
        searchLink = link;
        for (Appliance a : Appliances.all()) {
            if (a.online() && (type == NETWORK ? a.configured() && !"ble".equals(a.link) : a.bleDevId != null)) {
                report(link, a, type == NETWORK ? "local" : "ble");
            }
        }
        if (type == BLE) {
            HalCore.scan();
            int search;
            synchronized (RUNNING) {
                search = ++bleSearches;
            }
            advertise(link, search);
        } else if (!ADVERTISING.getAndSet(true)) {
            advertiseOnNetwork(0);
        }
        return DeviceCore.OK;
    }

    /** While the BLE search runs, the BLE appliances not on the Wi-Fi advertise again every few seconds. */
    private static void advertise(Object link, int search) {
        NativeCore.later(3000, () -> {
            synchronized (RUNNING) {
                if (!RUNNING[BLE] || search != bleSearches) {
                    return;
                }
            }
            for (Appliance a : Appliances.all()) {
                if (a.online() && a.bleDevId != null && !a.configured()) {
                    report(link, a, "ble");
                }
            }
            advertise(link, search);
        });
    }

    private static int stop(int type) {
        if (type != BLE && type != NETWORK) {
            return -1;
        }
        synchronized (RUNNING) {
            RUNNING[type] = false;
        }
        if (type == BLE) {
            HalCore.stopScan();
        }
        return DeviceCore.OK;
    }

    static boolean running(int type) {
        synchronized (RUNNING) {
            return RUNNING[type];
        }
    }

    /** A BLE appliance the HAL's scan found while the BLE search runs. */
    static void found(Appliance a) {
        Object link = searchLink;
        if (link != null && running(BLE)) {
            report(link, a, "ble");
        }
    }

    static void report(Object link, Appliance a, String module) {
        if ("bleAdv".equals(a.link)) {
            // a broadcast-only appliance has no other adverts
            BleAdvAdverts.report(link, a);
            return;
        }
        Map<String, Object> body = DeviceCore.fields("module", module, "devId", a.devId, "uplusId", a.uplusId,
                "protocol", a.linkProtocol, "protVers", a.protVers, "softwareVer", a.softwareVer(), "softwareType", a.softwareType,
                "hardwareVer", a.hardwareVer, "mac", a.mac, "bleDevId", a.bleDevId, "productCode", a.productCode,
                "name", a.name, "isConfigurable", a.configured() || "ble".equals(a.link) && a.bound() ? 0 : 1, "isControllable", 1, "isOnline", 1,
                "APConnected", a.configured() ? 1 : 0, "selfBind", a.bound() ? 1 : 0, "isLocalkeyValid", a.localKey != null ? 1 : 0,
                "supportNetworkQuality", a.linkQuality != null ? 1 : 0, "accessoryWifi", a.configured() ? 1 : 0);
        if (a.selfBind && !a.configured() && "ble".equals(module)) {
            body.putAll(DeviceCore.fields("accessoryWifi", 1, "selfBind", 1, "protVers", "2"));
            if (a.bindWithoutWifi) {
                body.putAll(DeviceCore.fields("protVers", "5", "configureBindingMode", "8"));
            }
            if (a.batchBind) {
                body.putAll(DeviceCore.fields("protVers", "5", "configureBindingMode", "9"));
            }
        }
        if (a.apList != null && !a.configured()) {
            // waiting for config, it can report the access points it sees (not controllable yet)
            body.putAll(DeviceCore.fields("SuppGetAPList", 1, "isControllable", 0));
        }
        if (a.verificationMethod != null && !a.bound()) {
            body.putAll(directLinkWaiting(a));
        }
        if (!ConfigCore.oneKeyWaiting(a).isEmpty()) {
            body.put("isOneKeyConnect", 1);
        }
        NativeCore.send(link, "device_update_notify", body);
        if ("ble".equals(module) && "ble".equals(a.configMode) && !a.configured()) {
            BleGbAdverts.report(link, a);
        }
    }

    /**
     * While the network search runs, the appliances on the Wi-Fi answer it again every 3 s, as a LAN search repeats;
     * those that wait for a new direct link bind advertise it every second.
     */
    private static void advertiseOnNetwork(int tick) {
        NativeCore.later(1000, () -> {
            if (!running(NETWORK)) {
                ADVERTISING.set(false);
                return;
            }
            for (Appliance a : Appliances.all()) {
                boolean waiting = a.verificationMethod != null && !a.bound();
                if (a.online() && a.configured() && (waiting || tick % 3 == 2 && !"ble".equals(a.link))) {
                    report(searchLink, a, "local");
                }
            }
            advertiseOnNetwork(tick + 1);
        });
    }

    /**
     * The appliance restarts, as a module does after a firmware upgrade: it leaves the network (the running network
     * search reports it gone) and comes back a second later, when the search finds it again.
     */
    static void restart(Appliance a) {
        a.setOnline(false);
        if (running(NETWORK)) {
            NativeCore.send(searchLink, "local_device_delete_notify", DeviceCore.fields("module", "local", "devId", a.devId, "reason", 0));
        }
        NativeCore.later(1000, () -> {
            a.setOnline(true);
            if (running(NETWORK)) {
                report(searchLink, a, "local");
            }
        });
    }

    /** What an appliance waiting for a new direct link bind adds to its report (config binding mode 7). */
    private static Map<String, Object> directLinkWaiting(Appliance a) {
        return DeviceCore.fields("onlineVer", "v_bind", "devState", 2, "configureBindingMode", "7",
                "verificationMethod", a.verificationMethod, "ip4hostAddress", a.ip(), "port", 56800);
    }

    /** Appliances that are not on a network yet, as the device at host reports them. */
    private static int unconnected(Object link, String host) {
        if (host == null || host.isEmpty()) {
            return -1;
        }
        List<Map<String, Object>> infos = new ArrayList<>();
        for (Appliance a : Appliances.all()) {
            if (a.online() && !a.configured() && a.softApSsid != null) {
                infos.add(DeviceCore.fields("mac", a.mac, "ssid", "", "devAp", a.softApSsid, "configMode", 1,
                        "configState", 0, "productCode", a.productCode, "softapSSID", a.softApSsid));
            }
        }
        NativeCore.send(link, "unconnected_dev_search_notify", DeviceCore.fields("ip", host, "errNo", 0, "infos", infos));
        return DeviceCore.OK;
    }

    /**
     * An appliance joined a network by SmartLink: it announces so that many times, half a second apart, and the ACK
     * receiver, while open, reports each announcement.
     */
    static void ack(Appliance a, int configMode, int times) {
        Object link = ackLink;
        if (link != null) {
            NativeCore.send(link, "smart_config_ack_notify", DeviceCore.fields("devId", a.devId, "ip", a.ip(),
                    "uplusId", a.uplusId, "seed", 0, "secVer", 1, "configMode", configMode, "realDevId", a.devId));
        }
        if (times > 1) {
            NativeCore.later(500, () -> ack(a, configMode, times - 1));
        }
    }
}
