package standin.usdk;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galdarix.library.json.JSON;
import com.galdarix.library.json.JSONObject;
import com.galdarix.library.json.parser.Feature;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import standin.cloud.CloudStandIn;
import standin.cloud.CloudState;
import standin.usdk.Appliances.Appliance;

/**
 * Part of the device core stand-in (see NativeCore): the config library behind ConfigNative. The
 * appliance being configured joins the Wi-Fi it is given (Appliance.joinWifi), after which the LAN
 * search finds it. Answers go up through the ConfigNative object that asked:
 * <ul>
 * <li>BLE config (startBleConfig, found by its BLE device id): ble_config_progress_notify steps,
 * then ble_config_resp with the appliance's id (a self-binding appliance given its user's bind code binds itself
 * in the cloud once on the Wi-Fi); startBleSimpleConfig answers
 * ble_config_set_simple_param_resp with the appliance's ids;</li>
 * <li>SmartLink (startSmartConfig) and no-password config (startRxAck): every Wi-Fi appliance not
 * yet on a network and waiting in SmartLink mode (configMode) joins and announces so for a minute (the longest the
 * app sends its config and listens), which the search library's ACK receiver reports while open;</li>
 * <li>soft-AP (sAInit/sAConfig/sAUninit): the JSON request given to sAConfig is answered as
 * softap_get_config_info_resp or softap_config_resp by the appliance whose soft AP the phone is on
 * (the appliance not yet on a network whose soft-AP SSID is that of the phone's Wi-Fi; none on another access point).</li>
 * <li>BLE config of a self-binding appliance (SDKBaseNative's config_device_by_ble_req, with or without Wi-Fi);</li>
 * <li>one-key connect (SDKBaseNative requests to a router on the LAN): subscribing to the router's
 * configurable devices reports each appliance waiting for it (one_key_connect_device_add_notify, by
 * MAC); configuring them puts each on the router's Wi-Fi and the cloud binds it to the router's
 * family, reported by one_key_connect_progress_notify (0 configuring, 1 binding, 2 bound).</li>
 * </ul>
 */
final class ConfigCore {

    private static final AtomicLong HANDLES = new AtomicLong(0x5A0001);
    /** soft-AP handle -> its ConfigNative */
    private static final Map<Long, Object> SOFT_AP = new ConcurrentHashMap<>();
    private static volatile boolean bleCancelled;

    private ConfigCore() {
    }

    static Object call(String method, Object self, Object[] args) {
        switch (method) {
            case "init":
            case "bleConfigInit":
                bleCancelled = false;
                return null;
            case "startBleConfig":
                return bleConfig(self, (Integer) args[0], (String) args[1], (String) args[2], (Long) args[8]);
            case "startBleSimpleConfig":
                return simpleConfig(self, (Integer) args[0], (String) args[2]);
            case "stopBleAllConfig":
                bleCancelled = true;
                return null;
            case "startSmartConfig":
                return joinAll((String) args[0], 1);
            case "startRxAck":
                return joinAll((String) args[1], 2);
            case "stopSmartConfig":
            case "stopRxAck":
                return DeviceCore.OK;
            case "sAInit":
                long handle = HANDLES.getAndIncrement();
                SOFT_AP.put(handle, self);
                return handle;
            case "sAUninit":
                return SOFT_AP.remove((Long) args[0]) != null ? DeviceCore.OK : -1;
            case "sAConfig":
                return softAp((Long) args[0], (String) args[1]);
            case "getDeviceBindInfo":
                return bindInfo((String) args[0], (String) args[1]);
            default:
                throw new UnsatisfiedLinkError("ConfigNative." + method);
        }
    }

    private static int bleConfig(Object link, int sn, String bleDevId, String ssid, long bindCode) {
        Appliance a = Appliances.find(bleDevId);
        if (a == null || ssid == null || ssid.isEmpty()) {
            return DeviceCore.ERR_INVALID_PARAM;
        }
        bleCancelled = false;
        for (int state = 1; state <= 3; state++) {
            final int step = state;
            NativeCore.later(step * 10L, () -> NativeCore.send(link, "ble_config_progress_notify",
                    DeviceCore.fields("sn", sn, "state", step, "error", bleCancelled ? DeviceCore.ERR_INTERNAL : 0)));
        }
        NativeCore.later(40, () -> {
            if (bleCancelled) {
                NativeCore.send(link, "ble_config_resp", DeviceCore.fields("sn", sn,
                        "errNo", DeviceCore.ERR_CONFIG_CANCELED, "error", DeviceCore.ERR_CONFIG_CANCELED));
                return;
            }
            a.joinWifi(ssid);
            if (a.selfBind) {
                bindItself(a, bindCode);
            }
            NativeCore.send(link, "ble_config_resp", DeviceCore.fields("sn", sn, "errNo", 0, "error", 0,
                    "deviceId", a.devId, "hwType", a.productCode, "hwVersion", a.hardwareVer, "isModuleTypeValid", true,
                    "isOtaAble", true, "isChannelValid", true));
        });
        return DeviceCore.OK;
    }

    private static int simpleConfig(Object link, int sn, String bleDevId) {
        Appliance a = Appliances.find(bleDevId);
        NativeCore.send(link, "ble_config_set_simple_param_resp", a == null
                ? DeviceCore.fields("sn", sn, "errNo", DeviceCore.ERR_DEVICE_NOT_FOUND)
                : DeviceCore.fields("sn", sn, "errNo", 0, "deviceId", a.devId, "uplusId", a.uplusId, "productCode", a.productCode));
        return DeviceCore.OK;
    }

    /**
     * config_device_by_ble_req (SDKBaseNative): the self-binding appliance named by its BLE device id gets its
     * config over BLE: the Wi-Fi (withWifi) or, bound without Wi-Fi (withoutWifi), none; it binds itself to the
     * user of the request's bind code and reports its progress (config_progress_notify: configuring, binding) and
     * state (module_config_state_notify: 1000 bound on the Wi-Fi, 1004 bound without Wi-Fi).
     */
    static void configByBle(DeviceCore.Exchange x) {
        Appliance a = Appliances.find(x.req.getString("BLEDevID"));
        JSONObject withWifi = x.req.getJSONObject("withWifi");
        if (a == null || !a.selfBind || withWifi == null && !a.bindWithoutWifi) {
            x.reply(a == null ? DeviceCore.ERR_DEVICE_NOT_FOUND : DeviceCore.ERR_INVALID_PARAM);
            return;
        }
        x.reply(DeviceCore.OK);
        String wifiMac = x.req.getString("wifiMAC");
        NativeCore.later(20, () -> {
            NativeCore.send(x.link, "config_progress_notify", DeviceCore.fields("wifiMAC", wifiMac, "uplusID", a.uplusId,
                    "progress", "beginConfigDevice"));
            if (withWifi != null) {
                a.joinWifi(withWifi.getString("ssid"));
            }
            NativeCore.send(x.link, "config_progress_notify", DeviceCore.fields("wifiMAC", wifiMac, "uplusID", a.uplusId,
                    "progress", "beginBindDevice"));
            if (bindItself(a, x.req.getLongValue("bindCode"))) {
                NativeCore.send(x.link, "module_config_state_notify", DeviceCore.fields("wifiMAC", x.req.getString("wifiMAC"),
                        "uplusID", a.uplusId, "code", withWifi != null ? 1000 : 1004, "bindChannelType", 0));
            }
        });
    }

    /** A self-binding appliance binds itself in the cloud to the user of the bind code; false for a code no user has. */
    private static boolean bindItself(Appliance a, long bindCode) {
        CloudState cloud = CloudStandIn.start().state();
        CloudState.User user = cloud.userOfBindCode(bindCode);
        if (user == null) {
            return false;
        }
        cloud.bindWithCode(bindCode, a.devId, a.name, new LinkedHashMap<>(Map.of("typeId", a.typeId)));
        a.setBound(true);
        return true;
    }

    /** SmartLink / no-password: the Wi-Fi appliances waiting in SmartLink mode join ssid. */
    private static int joinAll(String ssid, int configMode) {
        if (ssid == null || ssid.isEmpty()) {
            return DeviceCore.ERR_INVALID_PARAM;
        }
        for (Appliance a : Appliances.all()) {
            if (a.online() && !a.configured() && "wifi".equals(a.link) && "smartlink".equals(a.configMode)) {
                NativeCore.later(20, () -> {
                    a.joinWifi(ssid);
                    SearchCore.ack(a, configMode, 120);
                });
            }
        }
        return DeviceCore.OK;
    }

    /** The appliance whose soft AP is the access point of that SSID: one not on a network yet; null if none. */
    private static Appliance softApDevice(String ssid) {
        for (Appliance a : Appliances.all()) {
            if (a.online() && !a.configured() && a.softApSsid != null && a.softApSsid.equals(ssid)) {
                return a;
            }
        }
        return null;
    }

    /** The SSID of the Wi-Fi the phone is on, where the config packets go (without quotes); "" if none. */
    private static String phoneSsid() {
        Application app = ActivityThread.currentApplication();
        WifiInfo wifi = app == null ? null : ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        return wifi == null || wifi.getSSID() == null ? "" : wifi.getSSID().replace("\"", "");
    }

    private static int softAp(long handle, String json) {
        Object link = SOFT_AP.get(handle);
        if (link == null) {
            return -1;
        }
        JSONObject packet = JSON.parseObject(json, Feature.OrderedField);
        String protocol = packet.keySet().iterator().next();
        JSONObject req = packet.getJSONObject(protocol);
        int sn = req.getIntValue("sn");
        Appliance a = softApDevice(phoneSsid());
        switch (protocol) {
            case "softap_get_config_info_req":
                NativeCore.send(link, "softap_get_config_info_resp", a == null
                        ? DeviceCore.fields("sn", sn, "errNo", DeviceCore.ERR_DEVICE_NOT_FOUND, "apList", List.of())
                        : DeviceCore.fields("sn", sn, "errNo", 0, "mode", 1, "softapConfigMode", 1, "uplusId", a.uplusId,
                        "devId", a.devId, "ip", "192.168.10.1", "eProtocolVer", "2.0", "capability", 1,
                        "apList", List.of()));
                return DeviceCore.OK;
            case "softap_config_req":
                String ssid = req.getString("ssid");
                if (a == null || ssid == null || ssid.isEmpty()) {
                    NativeCore.send(link, "softap_config_resp", DeviceCore.fields("sn", sn, "errNo",
                            a == null ? DeviceCore.ERR_DEVICE_NOT_FOUND : DeviceCore.ERR_INVALID_PARAM));
                    return DeviceCore.OK;
                }
                a.joinWifi(ssid);
                NativeCore.send(link, "softap_config_resp", DeviceCore.fields("sn", sn, "errNo", 0, "last_err", 0,
                        "last_match", 0, "softapConfigMode", 1));
                return DeviceCore.OK;
            default:
                return DeviceCore.INVALID_CMD;
        }
    }

    /** The bind info of the appliance named by its bind key, as JSON; null for an unknown one. */
    private static String bindInfo(String userId, String key) {
        Appliance a = Appliances.find(key);
        if (a == null || userId == null) {
            return null;
        }
        return new JSONObject(DeviceCore.fields("devId", a.devId, "typeId", a.typeId, "uplusId", a.uplusId,
                "deviceName", a.name, "bound", a.bound())).toJSONString();
    }

    /** The appliances waiting for one-key connect through this router. */
    static List<Appliance> oneKeyWaiting(Appliance router) {
        List<Appliance> waiting = new ArrayList<>();
        for (Appliance a : Appliances.all()) {
            if ("onekey".equals(a.configMode) && router.devId.equals(a.gateway) && !a.configured() && a.online()) {
                waiting.add(a);
            }
        }
        return waiting;
    }

    /** subscribe_configrable_device_list_req: the router reports the appliances waiting for it. */
    static void oneKeySubscribe(DeviceCore.Exchange x) {
        Appliance router = Appliances.find(x.req.getString("deviceID"));
        if (router == null || !router.connected()) {
            x.reply(router == null ? DeviceCore.ERR_DEVICE_NOT_FOUND : DeviceCore.ERR_DEVICE_NOT_CONNECTED);
            return;
        }
        x.reply(DeviceCore.OK);
        int sn = 1;
        for (Appliance a : oneKeyWaiting(router)) {
            NativeCore.send(x.link, "one_key_connect_device_add_notify", DeviceCore.fields("configurable", DeviceCore.fields(
                    "sn", sn++, "hotspotName", "U-" + a.productCode, "hostname", a.name, "MAC", a.mac, "configVer", "1",
                    "state", 0, "productID", a.productCode, "fromDevice", router.devId)));
        }
    }

    /** config_device_by_one_key_connect_req: the router configures the devices (MACs) given; the cloud binds each. */
    static void oneKeyConfig(DeviceCore.Exchange x) {
        Appliance router = Appliances.find(x.req.getString("routerDeviceID"));
        CloudState cloud = CloudStandIn.start().state();
        CloudState.Device routerInCloud = router == null ? null : cloud.device(router.devId);
        if (router == null || routerInCloud == null || !router.connected()) {
            x.reply(router == null ? DeviceCore.ERR_DEVICE_NOT_FOUND : DeviceCore.ERR_DEVICE_NOT_CONNECTED);
            return;
        }
        x.reply(DeviceCore.OK);
        List<Appliance> waiting = oneKeyWaiting(router);
        for (String mac : x.req.getJSONArray("devices").toJavaList(String.class)) {
            Appliance a = Appliances.find(mac);
            if (a == null || !waiting.contains(a)) {
                continue;
            }
            NativeCore.later(100, () -> {
                progress(x, mac, 0);
                a.joinWifi(router.ssid());
                progress(x, mac, 1);
                cloud.bind(cloud.userById(routerInCloud.ownerId), routerInCloud.familyId, a.devId, a.name,
                        new LinkedHashMap<>(Map.of("typeId", a.typeId)));
                progress(x, mac, 2);
            });
        }
    }

    private static void progress(DeviceCore.Exchange x, String devId, int step) {
        NativeCore.send(x.link, "one_key_connect_progress_notify", DeviceCore.fields("devId", devId, "progress", step));
    }
}
