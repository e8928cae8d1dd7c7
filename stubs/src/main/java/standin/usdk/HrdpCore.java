package standin.usdk;

import com.galdarix.library.json.JSON;
import com.galdarix.library.json.JSONArray;
import com.galdarix.library.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.usdk.Appliances.Appliance;

/**
 * Part of the device core stand-in (see NativeCore): the HRDP local-protocol module behind
 * HRDPBaseNative. Requests are JSON {"sn": n, "data": {...}}; the answers and the appliances'
 * reports go up through HRDPBaseNative.universalBizDataUp(bizType, Base64 JSON) as the native module
 * does: 97 write, 98 operation, 99 subscribe, 100 unsubscribe, 102/103/105/106 the group calls,
 * 107 the cached attributes and alarms; 93 attribute and 94 alarm reports, 96 the connection state
 * (conn_state 1 once subscribed). Discovery: when the SDK names a device of its user (HrdpSetDeviceID), the
 * module reports it found if it reaches it on the LAN (online, on the Wi-Fi, with an HRDP model in
 * appliances.json; 91, action 0, with its device model), again every 3 s until the SDK subscribes to it.
 * The sync calls return 0 when taken, -1 before jniInit.
 */
final class HrdpCore {

    private static volatile boolean ready;
    /** the appliances the SDK subscribed to over HRDP */
    private static final Set<String> SUBSCRIBED = ConcurrentHashMap.newKeySet();

    private HrdpCore() {
    }

    static Object call(String method, Object self, Object[] args) {
        switch (method) {
            case "jniInit":
                ready = true;
                return DeviceCore.OK;
            case "HrdpSetDeviceID":
                return taken(() -> reach(self, (String) args[0]));
            case "usrDiscoveryInit":
            case "usrLocalInit":
            case "HrdpGroupServiceInit":
            case "netRefreshNotify":
            case "setLogLevel":
                return ready ? DeviceCore.OK : -1;
            case "HrdpWriteSync":
                return taken(() -> write(self, json(args[1]), false));
            case "HrdpOPSync":
                return taken(() -> write(self, json(args[1]), true));
            case "HrdpsubscribeSync":
                return taken(() -> subscribe(self, json(args[1]), 99, true));
            case "HrdpUnsubscribeSync":
                return taken(() -> subscribe(self, json(args[1]), 100, false));
            case "HrdpGetDeviceMoudle":
                return taken(() -> cache(self, json(args[0])));
            case "HrdpGroupWrite":
                return taken(() -> group(self, json(args[0]), 102));
            case "HrdpGroupOp":
                return taken(() -> group(self, json(args[0]), 103));
            case "HrdpGroupSubscribeSync":
                return taken(() -> group(self, json(args[1]), 105));
            case "HrdpGroupUnSubscribeSync":
                return taken(() -> group(self, json(args[1]), 106));
            case "HrdpGroupAddorDel":
                return ready ? DeviceCore.ERR_DEVICE_NOT_FOUND : -1;
            default:
                throw new UnsatisfiedLinkError("HRDPBaseNative." + method);
        }
    }

    private static int taken(Runnable work) {
        if (!ready) {
            return -1;
        }
        NativeCore.later(0, work);
        return DeviceCore.OK;
    }

    private static JSONObject json(Object text) {
        return JSON.parseObject((String) text);
    }

    private static void up(Object link, int bizType, Map<String, Object> body) {
        String encoded = Base64.getEncoder().encodeToString(new JSONObject(body).toJSONString().getBytes(StandardCharsets.UTF_8));
        NativeCore.callApp(link, "universalBizDataUp", new Class<?>[]{int.class, String.class}, bizType, encoded);
    }

    private static Map<String, Object> answer(JSONObject req, int errNo, Map<String, Object> data) {
        return DeviceCore.fields("sn", req.getIntValue("sn"), "errNo", errNo, "data", data);
    }

    /**
     * The appliance the SDK names is reported found if the module reaches it, and again every 3 s until the SDK
     * subscribes to it (the module's LAN discovery repeats).
     */
    private static void reach(Object link, String devId) {
        if (found(link, devId)) {
            NativeCore.later(3000, () -> {
                if (!SUBSCRIBED.contains(devId)) {
                    reach(link, devId);
                }
            });
        }
    }

    /** The appliance reported as found if the module reaches it on the LAN; false if it doesn't. */
    private static boolean found(Object link, String devId) {
        Appliance a = Appliances.find(devId);
        if (a == null || a.hrdpModel == null || !a.online() || !a.configured()) {
            return false;
        }
        up(link, 91, DeviceCore.fields("data", DeviceCore.fields("action", 0,
                "devs", List.of(DeviceCore.fields("deviceId", a.devId, "deviceModel", a.hrdpModel)))));
        return true;
    }

    /** Attribute write (name/value) or operation (op/args). */
    private static void write(Object link, JSONObject req, boolean operation) {
        JSONObject data = req.getJSONObject("data");
        String devId = data.getString("deviceId");
        Appliance a = Appliances.find(devId);
        int bizType = operation ? 98 : 97;
        Map<String, String> values = new LinkedHashMap<>();
        int errNo = a == null ? DeviceCore.ERR_DEVICE_NOT_FOUND : !a.connected() ? DeviceCore.ERR_DEVICE_NOT_CONNECTED : DeviceCore.OK;
        if (errNo == DeviceCore.OK && operation) {
            List<String> allowed = a.operations.get(data.getString("op"));
            JSONArray args = data.getJSONArray("args");
            for (int i = 0; allowed != null && args != null && i < args.size(); i++) {
                JSONObject arg = args.getJSONObject(i);
                if (!allowed.contains(arg.getString("name"))) {
                    allowed = null;
                } else {
                    values.put(arg.getString("name"), arg.getString("value"));
                }
            }
            errNo = allowed == null ? DeviceCore.ERR_INVALID_PARAM : DeviceCore.OK;
        } else if (errNo == DeviceCore.OK) {
            String name = data.getString("name");
            errNo = a.has(name) && data.getString("value") != null ? DeviceCore.OK : DeviceCore.ERR_INVALID_PARAM;
            values.put(name, data.getString("value"));
        }
        up(link, bizType, answer(req, errNo, DeviceCore.fields("deviceId", devId)));
        if (errNo == DeviceCore.OK) {
            Map<String, String> before = a.raisedAlarms();
            Map<String, String> changed = a.write(values);
            if (!changed.isEmpty()) {
                report(link, a, 93, "attrs", changed);
            }
            if (!before.equals(a.raisedAlarms())) {
                report(link, a, 94, "alarms", a.raisedAlarms());
            }
        }
    }

    private static void report(Object link, Appliance a, int bizType, String key, Map<String, String> values) {
        up(link, bizType, DeviceCore.fields("data", DeviceCore.fields("deviceId", a.devId, "vers", 1,
                "uniqueId", DeviceCore.NOTIFY_IDS.getAndIncrement(), key, DeviceCore.items(values))));
    }

    private static void subscribe(Object link, JSONObject req, int bizType, boolean connect) {
        JSONArray devs = req.getJSONObject("data").getJSONArray("devs");
        String devId = devs == null || devs.isEmpty() ? null : devs.getString(0);
        Appliance a = Appliances.find(devId);
        int errNo = a == null ? DeviceCore.ERR_DEVICE_NOT_FOUND : connect && !(a.online() && a.configured()) ? DeviceCore.ERR_DEVICE_OFFLINE : DeviceCore.OK;
        up(link, bizType, answer(req, errNo, DeviceCore.fields("deviceId", devId,
                "result", List.of(DeviceCore.fields("deviceId", devId, "errCode", errNo)))));
        if (errNo == DeviceCore.OK) {
            a.setConnected(connect);
            if (!connect) {
                SUBSCRIBED.remove(devId);
            } else {
                SUBSCRIBED.add(devId);
                up(link, 96, DeviceCore.fields("data", DeviceCore.fields("deviceId", devId, "conn_state", 1)));
                report(link, a, 93, "attrs", a.attributes());
                report(link, a, 94, "alarms", a.raisedAlarms());
            }
        }
    }

    private static void cache(Object link, JSONObject req) {
        String devId = req.getJSONObject("data").getString("deviceId");
        Appliance a = Appliances.find(devId);
        if (a == null) {
            up(link, 107, answer(req, DeviceCore.ERR_DEVICE_NOT_FOUND, DeviceCore.fields("deviceId", devId)));
            return;
        }
        up(link, 107, answer(req, DeviceCore.OK, DeviceCore.fields("deviceId", devId,
                "attrs", DeviceCore.items(a.attributes()), "alarms", DeviceCore.items(a.raisedAlarms()))));
    }

    /** The core keeps no groups: every group call names an unknown group. */
    private static void group(Object link, JSONObject req, int bizType) {
        String group = req.getString("group_devid");
        up(link, bizType, answer(req, DeviceCore.ERR_DEVICE_NOT_FOUND, DeviceCore.fields("group_devid", group,
                "result", List.of(DeviceCore.fields("deviceId", group, "errCode", DeviceCore.ERR_DEVICE_NOT_FOUND)))));
    }
}
