package standin.usdk;

import com.galdarix.library.json.JSON;
import com.galdarix.library.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;

import standin.cloud.CloudStandIn;
import standin.cloud.CloudState;
import standin.usdk.Appliances.Appliance;
import standin.usdk.DeviceCore.Exchange;

/**
 * Part of the device core stand-in (see NativeCore): the cloud module behind CloudControlNative.
 * The user session (userCreate, userSetToken, userStart/Stop/Delete) reports its state as
 * cloud_state_notify; connected, and again when asked for the device list, the session reports the user's appliances
 * in the cloud (stand-in) as devices_cloud_add_notify (with their groups and gateways, their channels, 1 Wi-Fi, 2 BLE, 4 BLE mesh,
 * and the cloud's isAutoConnect for BLE), and it pushes appliances bound to the user while it runs as
 * device_cloud_add_notify (a broadcast-only appliance as channel 8; the cellular appliances open their bind
 * windows in the cloud as it starts); device logins need a bound appliance or a group.
 * It keeps the version the app saves for a broadcast-only appliance before its bind and answers the device's
 * info (save_device_version, cloud_get_device_info). An online gateway asked to pair
 * (gateway_start_pairing) pairs its waiting sub-devices, which the cloud binds to the gateway's family. Binding goes over HTTP where the SDK
 * expects the core to: the core calls CloudControlNative.onHttpReq (method 0 bind, 1 bind status),
 * the app's DeviceBindingApi sends it to the cloud (the cloud stand-in in runs and tests) and
 * hands the result back through sendHttpResp, which answers the waiting request.
 */
final class CloudCore {

    private static final String CLOUD_NATIVE = "com.galdarix.uhome.control.cloud.service.CloudControlNative";
    private static final int METHOD_BINDING = 0;
    private static final int METHOD_BINDING_STATUS = 1;
    private static final String[] STATES = {"UNCONNECTED", "CONNECTING", "CONNECTED", "CONNECT_FAILED"};

    private static final AtomicLong CALLS = new AtomicLong(1);
    /** HTTP calls waiting for sendHttpResp, by the id passed as ExtPtr */
    private static final Map<Long, BiConsumer<Integer, String>> PENDING = new ConcurrentHashMap<>();

    /** counts session starts: a session's push of new binds ends when another starts */
    private static final AtomicLong SESSIONS = new AtomicLong();

    private static volatile boolean created;
    private static volatile String token;
    private static volatile int state;

    private CloudCore() {
    }

    static Object call(String method, Object self, Object[] args) {
        switch (method) {
            case "userCreate":
            case "userCreateV2":
                created = true;
                token = (String) args[4];
                return DeviceCore.OK;
            case "userSetToken":
            case "userSetTokenV2":
                token = (String) args[0];
                return created ? DeviceCore.OK : DeviceCore.ERR_MODULE_UNSTARTED;
            case "userStart":
                return start(self);
            case "userStop":
                setState(self, 0);
                return DeviceCore.OK;
            case "userDelete":
                created = false;
                token = null;
                setState(self, 0);
                return null;
            case "caeCloudState":
                return state;
            case "devLogin":
            case "devLoginV3":
                return login(self, (String) args[0]);
            case "devLogout":
                Appliance a = Appliances.find((String) args[0]);
                if (a == null) {
                    return DeviceCore.ERR_DEVICE_NOT_FOUND;
                }
                a.setConnected(false);
                return DeviceCore.OK;
            case "sendHttpResp":
            case "sendUcomHttpResp":
                BiConsumer<Integer, String> waiting = PENDING.remove((Long) args[3]);
                if (waiting != null) {
                    NativeCore.later(0, () -> waiting.accept((Integer) args[1], (String) args[2]));
                }
                return null;
            case "SignBySdkKey":
                return sign(args);
            default:
                throw new UnsatisfiedLinkError("CloudControlNative." + method);
        }
    }

    private static int start(Object link) {
        if (!created) {
            return DeviceCore.ERR_MODULE_UNSTARTED;
        }
        setState(link, 1);
        NativeCore.later(10, () -> {
            openBindWindows();
            setState(link, token == null || token.isEmpty() ? 3 : 2);
            userDevices(link);
            pushNewBinds(link, SESSIONS.incrementAndGet(), null, null);
        });
        return DeviceCore.OK;
    }

    /**
     * The appliances with their own mobile link (link cellular) are on the same cloud the session reaches:
     * each online one's module keeps its bind window open there (the cloud lists it while it is unbound).
     */
    private static void openBindWindows() {
        for (Appliance a : Appliances.all()) {
            if ("cellular".equals(a.link) && a.online()) {
                CloudStandIn.start().state().openBindWindow(new CloudState.BindWindow(a.moduleId, a.moduleType, a.devId, a.typeId));
            }
        }
    }

    /**
     * While the session runs, the cloud pushes each appliance newly bound to its user (not among
     * the ones it knew of the user a moment before; the token may change to another user's
     * meanwhile) as device_cloud_add_notify; one bound without Wi-Fi also with the temporary id its bind code
     * was issued for (by which the SDK finds the quick-connect device it bound).
     */
    private static void pushNewBinds(Object link, long session, String userId, List<String> known) {
        if (state != 2 || SESSIONS.get() != session) {
            return;
        }
        CloudState.User user = CloudStandIn.start().state().user(token);
        List<String> seen = new ArrayList<>();
        for (CloudState.Device device : user == null ? List.<CloudState.Device>of() : CloudStandIn.start().state().devices(user)) {
            seen.add(device.deviceId);
            Appliance a = Appliances.find(device.deviceId);
            if (user.userId.equals(userId) && !known.contains(device.deviceId) && a != null) {
                Map<String, Object> dev = listed(device);
                dev.putAll(DeviceCore.fields("deviceName", device.name, "bindTime", System.currentTimeMillis()));
                if (a.bindWithoutWifi && !a.configured()) {
                    // bound without Wi-Fi: named with the temporary id its bind code was issued for
                    dev.put("deviceTmpId", CloudStandIn.start().state().keyOfBoundDevice(device.deviceId));
                }
                NativeCore.send(link, "device_cloud_add_notify", dev);
            }
        }
        NativeCore.later(500, () -> pushNewBinds(link, session, user == null ? null : user.userId, seen));
    }

    /** Whether the user's session is connected. */
    static boolean connected() {
        return state == 2;
    }

    /** cloud_get_device_list_req: the session fetches the user's appliances again (the SDK reads no answer). */
    static void deviceList(Exchange x) {
        if (state == 2) {
            userDevices(x.link);
        }
    }

    /** The connected session fetches the user's appliances from the cloud and reports them. */
    private static void userDevices(Object link) {
        CloudState cloud = CloudStandIn.start().state();
        CloudState.User user = cloud.user(token);
        if (user == null) {
            return;
        }
        List<Map<String, Object>> devs = new ArrayList<>();
        for (CloudState.Device device : cloud.devices(user)) {
            devs.add(listed(device));
        }
        NativeCore.send(link, "devices_cloud_add_notify", DeviceCore.fields("devs", devs));
    }

    /** A device of the user as the cloud reports it (its appliance counts as bound from then on). */
    private static Map<String, Object> listed(CloudState.Device device) {
        Appliance a = Appliances.find(device.deviceId);
        if (a != null) {
            a.setBound(true);
        }
        // a group (see GroupCore) is online in the cloud, of its base appliance's kind
        boolean group = GroupCore.group(device.deviceId) != null;
        Appliance kind = a != null || !group ? a : Appliances.find((String) device.attributes.get("baseDeviceId"));
        // a mesh node reaches the cloud only through a mesh gateway (there is none): offline there
        return DeviceCore.fields("devId", device.deviceId, "typeId", kind != null ? kind.typeId : device.attributes.get("typeId"),
                "isOnline", (a != null ? a.online() && !"mesh".equals(a.link) : group) ? 1 : 0, "module", "cloud", "productCode", kind != null ? kind.productCode : null,
                "isGroup", group, "userGroupIds", device.attributes.get("userGroupIds"), "parentDevId", a != null ? a.gateway : null,
                "channel", a == null ? 0 : "bleAdv".equals(a.link) ? 8 : "ble".equals(a.link) ? 2 : "mesh".equals(a.link) ? 4 : a.bleDevId != null ? 3 : 1,
                "isAutoConnect", device.attributes.get("isAutoConnect"));
    }

    private static void setState(Object link, int value) {
        state = value;
        NativeCore.send(link, "cloud_state_notify", DeviceCore.fields("state", STATES[value],
                "errNo", value == 3 ? DeviceCore.ERR_CLOUD_OFFLINE : 0));
    }

    private static int login(Object link, String devId) {
        Appliance a = Appliances.find(devId);
        if (a == null) {
            return state == 2 ? GroupCore.login(link, devId) : DeviceCore.ERR_DEVICE_NOT_FOUND;
        }
        if (state != 2 || !a.bound() || "mesh".equals(a.link)) {
            return DeviceCore.ERR_CLOUD_OFFLINE;
        }
        NativeCore.later(0, () -> {
            a.setConnected(true);
            DeviceCore.notifyState(link, a, "cloud", "CONNECTED", DeviceCore.OK);
            DeviceCore.notifyAttributes(link, a, "cloud", a.attributes());
        });
        return DeviceCore.OK;
    }

    /** cloud_bind_device_req: binds the appliance to the user over HTTP. */
    static void bind(Exchange x) {
        Appliance a = Appliances.find(x.devId());
        if (a == null) {
            x.reply(DeviceCore.ERR_DEVICE_NOT_FOUND);
            return;
        }
        String name = x.req.getString("deviceName") != null ? x.req.getString("deviceName") : a.name;
        http(METHOD_BINDING, a, name, x.req, (code, body) -> {
            if (code != 0) {
                x.reply(code);
                return;
            }
            a.setBound(true);
            x.reply(DeviceCore.OK, DeviceCore.fields("devId", a.devId, "deviceName", name, "pid", a.productCode,
                    "sleepState", a.sleepState(), "df", "std", "protocol", a.protocolType));
            NativeCore.send(x.link, "device_bind_notify", DeviceCore.fields("devId", a.devId, "module", "cloud",
                    "typeId", a.typeId, "deviceName", name, "sleepState", a.sleepState()));
        });
    }

    /**
     * save_device_version_req: before the bind of a broadcast-only appliance (which can't report it
     * itself) the cloud keeps its version as the app read it from its adverts: machine id, company id and
     * (long) product code must be the appliance's.
     */
    static void saveVersion(Exchange x) {
        Appliance a = Appliances.find(x.devId());
        if (a == null || state != 2) {
            x.reply(a == null ? DeviceCore.ERR_DEVICE_NOT_FOUND : DeviceCore.ERR_CLOUD_OFFLINE);
            return;
        }
        if (!a.devId.equalsIgnoreCase(x.req.getString("machineID")) || !a.productCode.equals(x.req.getString("longProductCode"))
                || a.companyId == null || !a.companyId.equals(x.req.getString("companyId"))) {
            x.reply(DeviceCore.ERR_INVALID_PARAM);
            return;
        }
        CloudStandIn.start().state().saveVersion(a.devId, DeviceCore.fields("productCode", a.productCode,
                "typeId", x.req.getString("uplusId"), "companyId", a.companyId, "machineId", a.devId, "channel", x.req.getIntValue("channel")));
        x.reply(DeviceCore.OK);
    }

    /** cloud_get_device_info_req: the cloud's info of a device of the session's user (with the version saved for it). */
    static void deviceInfo(Exchange x) {
        CloudState cloud = CloudStandIn.start().state();
        CloudState.User user = cloud.user(token);
        CloudState.Device device = user == null || state != 2 ? null : cloud.device(user, x.devId());
        if (device == null) {
            x.reply(state != 2 ? DeviceCore.ERR_CLOUD_OFFLINE : DeviceCore.ERR_DEVICE_NOT_FOUND);
            return;
        }
        Map<String, Object> info = DeviceCore.fields("devId", device.deviceId, "deviceName", device.name, "typeId", device.attributes.get("typeId"));
        Map<String, Object> version = cloud.version(device.deviceId);
        if (version != null) {
            info.putAll(version);
        }
        x.reply(DeviceCore.OK, info);
    }

    /**
     * cloud_get_device_bind_result_req: asks the cloud whether the appliance is bound (one asked
     * for without a device id: the one that bound itself with the request's bind code).
     */
    static void bindResult(Exchange x) {
        String devId = x.devId() == null || x.devId().isEmpty()
                ? CloudStandIn.start().state().deviceBoundWith(x.req.getLongValue("bindCode")) : x.devId();
        Appliance a = Appliances.find(devId);
        if (a == null) {
            x.reply(DeviceCore.ERR_DEVICE_NOT_FOUND);
            return;
        }
        http(METHOD_BINDING_STATUS, a, a.name, x.req, (code, body) -> {
            if (code != 0) {
                x.reply(code);
                return;
            }
            JSONObject reply = body == null || body.isEmpty() ? null : JSON.parseObject(body);
            JSONObject data = reply == null ? null : reply.getJSONObject("data");
            boolean bound = data != null && a.devId.equals(data.getString("deviceId"));
            a.setBound(bound);
            x.reply(DeviceCore.OK, DeviceCore.fields("devId", a.devId, "uplusId", a.uplusId, "result", bound ? 1 : 0,
                    "bindTimeStamp", System.currentTimeMillis(), "deviceName", a.name, "pid", a.productCode));
        });
    }

    /**
     * gateway_start_pairing: the user's online gateway pairs the sub-devices waiting for it whose
     * type (upid) and product code (upCodeT) match (empty matches any; extendInfo stopbind 1 only
     * stops); the cloud binds each to the gateway's family and reports it by business_msg_notify
     * (status 1 binding, 2 bound, with the request's bindSn).
     */
    static void gatewayPairing(Exchange x) {
        Appliance gw = Appliances.find(x.devId());
        CloudState cloud = CloudStandIn.start().state();
        CloudState.Device inCloud = gw == null ? null : cloud.device(gw.devId);
        if (inCloud == null || state != 2 || !gw.online()) {
            x.reply(gw == null ? DeviceCore.ERR_DEVICE_NOT_FOUND : DeviceCore.ERR_DEVICE_OFFLINE);
            return;
        }
        x.reply(DeviceCore.OK);
        String extend = x.req.getString("extendInfo");
        if (extend != null && extend.startsWith("{") && "1".equals(JSON.parseObject(extend).getString("stopbind"))) {
            return;
        }
        String upid = x.req.getString("upid");
        String product = x.req.getString("upCodeT");
        for (Appliance sub : Appliances.all()) {
            if (gw.devId.equals(sub.gateway) && cloud.device(sub.devId) == null && (upid == null || upid.isEmpty() || upid.equals(sub.uplusId))
                    && (product == null || product.isEmpty() || product.equals(sub.productCode))) {
                NativeCore.later(100, () -> {
                    bindingReport(x, sub, 1);
                    cloud.bind(cloud.userById(inCloud.ownerId), inCloud.familyId, sub.devId, sub.name,
                            new LinkedHashMap<>(Map.of("typeId", sub.typeId, "parentDevId", gw.devId)));
                    bindingReport(x, sub, 2);
                });
            }
        }
    }

    private static void bindingReport(Exchange x, Appliance sub, int status) {
        NativeCore.send(x.link, "business_msg_notify", DeviceCore.fields("info", DeviceCore.fields("bindingReport",
                DeviceCore.fields("dev", sub.devId, "upid", sub.uplusId, "upCodeT", sub.productCode, "status", status,
                        "errNo", 0, "bindSn", x.req.getString("bindSn")))));
    }

    /** Calls CloudControlNative.onHttpReq as the native core does; the answer comes to done. */
    private static void http(int method, Appliance a, String name, JSONObject req, BiConsumer<Integer, String> done) {
        long call = CALLS.getAndIncrement();
        PENDING.put(call, done);
        int timeout = req.getIntValue("timeout") > 0 ? req.getIntValue("timeout") : 15;
        try {
            NativeCore.callStatic(CLOUD_NATIVE, "onHttpReq",
                    new Class<?>[]{int.class, String.class, String.class, String.class, long.class, int.class, int.class,
                            long.class, long.class, long.class, String.class},
                    method, a.devId, a.uplusId, name, req.getLongValue("bindCode"), req.getIntValue("bindCodeFrom"),
                    timeout, call, req.getLongValue("lastBts"), req.getLongValue("btsOffset"),
                    // the core hands its strings up as C strings: a request without a trace id gives ""
                    req.getString("traceId") == null ? "" : req.getString("traceId"));
        } catch (IllegalStateException e) {
            PENDING.remove(call);
            done.accept(DeviceCore.ERR_INTERNAL, "");
        }
    }

    /** SHA-256 over the fields the SDK signs, in order. */
    private static String sign(Object[] args) {
        StringBuilder text = new StringBuilder();
        for (Object arg : args) {
            text.append(arg == null ? "" : arg);
        }
        try {
            return DeviceCore.hex(MessageDigest.getInstance("SHA-256").digest(text.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
