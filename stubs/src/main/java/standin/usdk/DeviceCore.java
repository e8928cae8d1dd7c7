package standin.usdk;

import com.galdarix.library.json.JSON;
import com.galdarix.library.json.JSONArray;
import com.galdarix.library.json.JSONObject;
import com.galdarix.library.json.parser.Feature;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import standin.cloud.CloudStandIn;
import standin.cloud.CloudState;
import standin.usdk.Appliances.Appliance;

/**
 * Part of the device core stand-in (see NativeCore): SDKBaseNative's functions and the JSON
 * requests of the SDK ({"&lt;name&gt;_req": {..., "sn": n}}, sent through SDKBaseNative.sendRequest,
 * CloudControlNative.devControl and TalnerixControlNative.callbackString, whose requests carry the
 * prefix "talnerix_" and whose talnerix_device_req connects (type 0) or disconnects). Each request
 * is answered by "&lt;name&gt;_resp" with the same sn through the object that sent it, computed from the request
 * and the simulated appliances; writes and operations change the appliance and raise
 * device_attr_notify (and device_alarm_notify when an alarm goes up); notices name the appliance by the id the SDK
 * connected it under (its device id, or the MAC the SDK names an unbound one by). A connect over BLE reports the
 * appliance's base info (device_base_info_notify); BLE FOTA, the FOTA state query, the version report to
 * the cloud and a router's new SSID given over BLE are answered as their handlers below say. A request
 * the core does not know returns -22005 (invalid command), as the native core does.
 */
final class DeviceCore {

    static final int OK = 0;
    static final int INVALID_CMD = -22005;
    static final int ERR_INTERNAL = -10001;
    static final int ERR_MODULE_UNSTARTED = -13003;
    static final int ERR_CLOUD_OFFLINE = -13022;
    static final int ERR_CONFIG_CANCELED = -13023;
    static final int ERR_DEVICE_OFFLINE = -13041;
    static final int ERR_DEVICE_NOT_CONNECTED = -13048;
    static final int ERR_DEVICE_NOT_FOUND = -13049;
    static final int ERR_OTA_PKG_VALIDATE_FAIL = -13057;
    static final int ERR_INVALID_PARAM = -13081;

    private static final long PROFILE_HANDLE = 0x5D1C0DEL;
    private static final Map<String, Handler> HANDLERS = new HashMap<>();
    /** the ids of the appliances' attribute and alarm notices, one sequence over every module (HrdpCore's too) */
    static final AtomicLong NOTIFY_IDS = new AtomicLong(1);

    private static volatile boolean inited;
    private static volatile boolean moduleStarted;
    private static volatile int logLevel;

    static {
        HANDLERS.put("module_start", DeviceCore::moduleStart);
        HANDLERS.put("set_log_level", DeviceCore::setLogLevel);
        HANDLERS.put("device_get_protocol_type", DeviceCore::protocolType);
        HANDLERS.put("enter_sleep_mode", x -> sleep(x, 1));
        HANDLERS.put("device_wakeup", x -> sleep(x, 0));
        HANDLERS.put("device_wakeup_v2", x -> sleep(x, 0));
        HANDLERS.put("ucom_gen_tt", DeviceCore::passThrough);
        HANDLERS.put("device", x -> {
            if (x.req.getIntValue("type") == 0) {
                connect(x);
            } else {
                disconnect(x);
            }
        });
        HANDLERS.put("device_connect", DeviceCore::connect);
        HANDLERS.put("device_disconnect", DeviceCore::disconnect);
        HANDLERS.put("device_get_state", DeviceCore::state);
        HANDLERS.put("device_attr_read", DeviceCore::read);
        HANDLERS.put("device_attr_write", DeviceCore::write);
        HANDLERS.put("device_oper", DeviceCore::operate);
        HANDLERS.put("device_get_network_quality", DeviceCore::networkQuality);
        HANDLERS.put("device_get_all_property_cache", DeviceCore::propertyCache);
        HANDLERS.put("device_get_all_alarm_cache", DeviceCore::alarmCache);
        HANDLERS.put("module_start_ota", x -> ota(x, "module_ota_progress_notify"));
        HANDLERS.put("start_device_ble_ota", x -> ota(x, "device_ble_ota_progress_notify"));
        HANDLERS.put("start_device_ble_ota_v2", DeviceCore::bleFota);
        HANDLERS.put("device_get_fota_status_and_version", DeviceCore::fotaStatus);
        HANDLERS.put("update_device_version_v2", DeviceCore::reportVersion);
        HANDLERS.put("begin_update_router_ssid_password", DeviceCore::updateRouter);
        HANDLERS.put("device_start_board_fota", DeviceCore::boardFota);
        HANDLERS.put("cloud_bind_device", CloudCore::bind);
        HANDLERS.put("cloud_get_device_list", CloudCore::deviceList);
        HANDLERS.put("cloud_get_device_bind_result", CloudCore::bindResult);
        HANDLERS.put("gateway_start_pairing", CloudCore::gatewayPairing);
        HANDLERS.put("save_device_version", CloudCore::saveVersion);
        HANDLERS.put("cloud_get_device_info", CloudCore::deviceInfo);
        HANDLERS.put("subscribe_configrable_device_list", ConfigCore::oneKeySubscribe);
        HANDLERS.put("unsubscribe_configrable_device_list", x -> x.reply(OK));
        HANDLERS.put("config_device_by_one_key_connect", ConfigCore::oneKeyConfig);
        HANDLERS.put("config_device_by_ble", ConfigCore::configByBle);
        HANDLERS.put("stop_config_device_by_ble", x -> x.reply(OK));
        HANDLERS.put("new_direct_link_bind", DirectLinkCore::bind);
        MeshDeviceCore.register(HANDLERS);
        WifiListCore.register(HANDLERS);
    }

    private DeviceCore() {
    }

    /** SDKBaseNative's native methods. */
    static Object base(String method, Object self, Object[] args) {
        switch (method) {
            case "init":
                inited = true;
                return OK;
            case "unInit":
                inited = false;
                moduleStarted = false;
                return OK;
            case "getProfileHandle":
                return inited ? PROFILE_HANDLE : 0L;
            case "sendRequest":
                return inited ? request(self, (String) args[0]) : ERR_INTERNAL;
            case "ussMD5_16":
                return md5((byte[]) args[0]);
            case "ussEncryptWithSn":
                return uss(Cipher.ENCRYPT_MODE, (byte[]) args[0], (Integer) args[1], (byte[]) args[2]);
            case "ussDecryptWithSn":
                return uss(Cipher.DECRYPT_MODE, (byte[]) args[0], (Integer) args[1], (byte[]) args[2]);
            case "getLocalKey":
                return localKey((String) args[0], (int[]) args[1]);
            case "genPasswdMd5":
                return new JSONObject(args[0] == null ? fields("errNo", ERR_INVALID_PARAM) : fields("errNo", 0,
                        "password", hex(md5(((String) args[0]).getBytes(StandardCharsets.UTF_8))))).toJSONString();
            case "tlv2json":
                return Tlv.toJson((String) args[0], (String) args[1]);
            case "json2tlv":
                return Tlv.toTlv((String) args[0], (String) args[1]);
            case "epp2std":
                return Epp.toStd((String) args[0], (byte[]) args[1], (Object[]) args[2], (Object[]) args[3], (Object[]) args[4]);
            case "std2eppWrite":
                return Epp.fromStd((String) args[0], null, (String) args[1], (String) args[2], (Object[]) args[4]);
            case "std2eppOp":
                return Epp.fromStd((String) args[0], (String) args[1], null, (String) args[2], (Object[]) args[4]);
            default:
                throw new UnsatisfiedLinkError("SDKBaseNative." + method);
        }
    }

    /** One JSON request from the SDK; 0 when taken, the core's error code when not. */
    static int request(Object link, String json) {
        JSONObject packet;
        try {
            packet = JSON.parseObject(json, Feature.OrderedField);
        } catch (RuntimeException e) {
            return INVALID_CMD;
        }
        if (packet == null || packet.size() != 1) {
            return INVALID_CMD;
        }
        String protocol = packet.keySet().iterator().next();
        String prefix = protocol.startsWith("talnerix_") ? "talnerix_" : "";
        String command = protocol.substring(prefix.length());
        if (!command.endsWith("_req")) {
            return INVALID_CMD;
        }
        String name = command.substring(0, command.length() - 4);
        Handler handler = HANDLERS.get(name);
        JSONObject body = packet.getJSONObject(protocol);
        if (handler == null || body == null) {
            return INVALID_CMD;
        }
        Exchange exchange = new Exchange(link, prefix + name + "_resp", body);
        NativeCore.later(0, () -> handler.handle(exchange));
        return OK;
    }

    interface Handler {
        void handle(Exchange x);
    }

    /** One request being answered. */
    static final class Exchange {
        final Object link;
        final String response;
        final JSONObject req;

        Exchange(Object link, String response, JSONObject req) {
            this.link = link;
            this.response = response;
            this.req = req;
        }

        String devId() {
            return req.getString("devId");
        }

        String module() {
            String module = req.getString("module");
            return module == null ? "local" : module;
        }

        void reply(int errNo, Map<String, Object> fields) {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("sn", req.getIntValue("sn"));
            body.put("errNo", errNo);
            if (fields != null) {
                body.putAll(fields);
            }
            NativeCore.send(link, response, body);
        }

        void reply(int errNo) {
            reply(errNo, errNo == OK && devId() != null ? fields("devId", devId()) : null);
        }

        /**
         * The appliance the request names, online (a sub-device through the gateway the request
         * names as parent); null after answering the error.
         */
        Appliance appliance() {
            Appliance a = Appliances.find(devId());
            if (a == null || a.gateway != null && !a.gateway.equalsIgnoreCase(req.getString("parentDevId"))) {
                reply(ERR_DEVICE_NOT_FOUND);
                return null;
            } else if (!a.online()) {
                reply(ERR_DEVICE_OFFLINE);
                return null;
            }
            return a;
        }

        /** The appliance, which must also be connected. */
        Appliance connected() {
            Appliance a = appliance();
            if (a != null && !a.connected()) {
                reply(ERR_DEVICE_NOT_CONNECTED);
                return null;
            }
            return a;
        }
    }

    static Map<String, Object> fields(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static void moduleStart(Exchange x) {
        String clientId = x.req.getString("clientId");
        if (clientId == null || clientId.isEmpty()) {
            x.reply(ERR_INVALID_PARAM);
            return;
        }
        moduleStarted = true;
        x.reply(OK);
    }

    private static void setLogLevel(Exchange x) {
        Integer level = x.req.getInteger("logLevel");
        if (level == null || level < 0) {
            x.reply(ERR_INVALID_PARAM);
            return;
        }
        logLevel = level;
        x.reply(OK);
    }

    private static void protocolType(Exchange x) {
        Appliance a = Appliances.find(x.req.getString("uplusId"));
        if (a == null) {
            x.reply(ERR_DEVICE_NOT_FOUND);
            return;
        }
        x.reply(OK, fields("deviceProtocolType", a.protocolType));
    }

    private static void sleep(Exchange x, int state) {
        Appliance a = x.appliance();
        if (a == null) {
            return;
        }
        if (!a.bound()) {
            x.reply(ERR_CLOUD_OFFLINE);
            return;
        }
        a.setSleepState(state);
        x.reply(OK, fields("devId", a.devId, "sleepState", state, "deviceName", a.name, "pid", a.productCode, "df", "std"));
    }

    private static void passThrough(Exchange x) {
        Appliance a = x.connected();
        if (a == null) {
            return;
        }
        String data = x.req.getString("tt_data_v2") != null ? x.req.getString("tt_data_v2") : x.req.getString("tt_data");
        x.reply(data == null || data.isEmpty() ? ERR_INVALID_PARAM : OK);
    }

    private static void connect(Exchange x) {
        Appliance a = Appliances.find(x.devId());
        if (a == null) {
            x.reply(ERR_DEVICE_NOT_FOUND);
            return;
        }
        boolean reachable = a.online() && ("local".equals(x.module()) ? a.configured() : "cloud".equals(x.module()) ? a.bound() : true);
        if (!reachable) {
            x.reply(ERR_DEVICE_OFFLINE);
            notifyState(x.link, a, x.module(), "CONNECT_FAILED", ERR_DEVICE_OFFLINE);
            return;
        }
        a.connectedAs(x.module(), x.devId());
        notifyState(x.link, a, x.module(), "CONNECTING", OK);
        a.setConnected(true);
        x.reply(OK);
        notifyState(x.link, a, x.module(), "CONNECTED", OK);
        if ("ble".equals(x.module())) {
            // connected over BLE, the core reads the appliance's base info (its type id among it)
            NativeCore.send(x.link, "device_base_info_notify", fields("devId", a.linkId(x.module()), "uplusId", a.uplusId,
                    "swType", a.productCode, "swVer", a.softwareVer(), "hwType", a.productCode, "hwVer", a.hardwareVer,
                    "mac", a.mac, "productCode", a.productCode, "isQcBindSupport", 0));
        }
        notifyAttributes(x.link, a, x.module(), a.attributes());
        notifyAlarms(x.link, a, x.module());
    }

    private static void disconnect(Exchange x) {
        Appliance a = Appliances.find(x.devId());
        if (a == null) {
            x.reply(ERR_DEVICE_NOT_FOUND);
            return;
        }
        a.setConnected(false);
        x.reply(OK);
    }

    private static void state(Exchange x) {
        Appliance a = x.appliance();
        if (a != null) {
            x.reply(a.connected() ? OK : ERR_DEVICE_NOT_CONNECTED);
        }
    }

    private static void read(Exchange x) {
        Appliance a = x.connected();
        if (a == null) {
            return;
        }
        String name = x.req.getString("name");
        String value = name == null ? null : a.attribute(name);
        if (value == null) {
            x.reply(ERR_INVALID_PARAM);
            return;
        }
        x.reply(OK, fields("devId", a.devId, "module", x.module(), "value", value, "traceId", x.req.getString("traceId")));
    }

    /** The network quality the connected appliance measures; one that measures none refuses. */
    private static void networkQuality(Exchange x) {
        Appliance a = x.connected();
        if (a == null) {
            return;
        }
        if (a.linkQuality == null) {
            x.reply(INVALID_CMD);
            return;
        }
        Map<String, Object> body = fields("devId", a.devId, "module", x.module());
        body.putAll(a.linkQuality);
        x.reply(OK, body);
    }

    private static void write(Exchange x) {
        if (Appliances.find(x.devId()) == null && GroupCore.write(x)) {
            return;
        }
        Appliance a = x.connected();
        if (a == null) {
            return;
        }
        String name = x.req.getString("name");
        String value = x.req.getString("value");
        if (name == null || value == null || !a.has(name)) {
            x.reply(ERR_INVALID_PARAM);
            return;
        }
        Map<String, String> values = new LinkedHashMap<>();
        values.put(name, value);
        change(x, a, values);
    }

    private static void operate(Exchange x) {
        Appliance a = x.connected();
        if (a == null) {
            return;
        }
        List<String> allowed = a.operations.get(x.req.getString("op"));
        JSONArray args = x.req.getJSONArray("args");
        if (allowed == null) {
            x.reply(ERR_INVALID_PARAM);
            return;
        }
        Map<String, String> values = new LinkedHashMap<>();
        for (int i = 0; args != null && i < args.size(); i++) {
            JSONObject arg = args.getJSONObject(i);
            String name = arg.getString("name");
            String value = arg.getString("value");
            if (!allowed.contains(name) || value == null) {
                x.reply(ERR_INVALID_PARAM);
                return;
            }
            values.put(name, value);
        }
        change(x, a, values);
    }

    /** Applies the values, answers, and reports what changed (and the alarms that went up). */
    private static void change(Exchange x, Appliance a, Map<String, String> values) {
        Map<String, String> before = a.raisedAlarms();
        Map<String, String> changed = a.write(values);
        x.reply(OK, fields("devId", a.linkId(x.module()), "module", x.module(), "traceId", x.req.getString("traceId")));
        if (!changed.isEmpty()) {
            notifyAttributes(x.link, a, x.module(), changed);
        }
        if (!before.equals(a.raisedAlarms())) {
            notifyAlarms(x.link, a, x.module());
        }
    }

    private static void propertyCache(Exchange x) {
        Appliance a = x.appliance();
        if (a == null) {
            return;
        }
        x.reply(OK);
        notifyAttributes(x.link, a, x.module(), a.attributes());
    }

    private static void alarmCache(Exchange x) {
        Appliance a = x.appliance();
        if (a == null) {
            return;
        }
        x.reply(OK);
        notifyAlarms(x.link, a, x.module());
    }

    /**
     * Module or BLE OTA: the package must exist; the new version of a module package is the version
     * of the cloud's "module" package it is (by its MD5), that of a BLE one its file name (without
     * extension). Progress goes up as the given notify, a quarter at a time (the BLE one with its
     * session and result); the module then restarts on its new firmware (SearchCore.restart).
     */
    private static void ota(Exchange x, String progressNotify) {
        Appliance a = x.connected();
        if (a == null) {
            return;
        }
        String path = x.req.getString("otaFilePath");
        File file = path == null ? null : new File(path);
        String version = file == null || !file.isFile() || file.length() == 0 ? null
                : "module_ota_progress_notify".equals(progressNotify) ? modulePackageVersion(file)
                : file.getName().replaceFirst("\\.[^.]*$", "");
        if (version == null) {
            x.reply(ERR_OTA_PKG_VALIDATE_FAIL);
            return;
        }
        x.reply(OK);
        for (int step = 1; step <= 4; step++) {
            final float progress = step / 4f;
            NativeCore.later(step * 20L, () -> {
                if (progress == 1f) {
                    a.setSoftwareVer(version);
                }
                Map<String, Object> body = fields("devId", a.devId, "progress", progress);
                if (x.req.containsKey("bleOTASession")) {
                    body.putAll(fields("bleOTASession", x.req.getIntValue("bleOTASession"), "result", 0, "reason", ""));
                }
                NativeCore.send(x.link, progressNotify, body);
                if (progress == 1f && "module_ota_progress_notify".equals(progressNotify)) {
                    SearchCore.restart(a);
                }
            });
        }
    }

    /** The version of the cloud's "module" package the file is (by its MD5); null if it is none. */
    private static String modulePackageVersion(File file) {
        try {
            String md5 = hex(md5(java.nio.file.Files.readAllBytes(file.toPath())));
            for (CloudState.Resource resource : CloudStandIn.start().state().resources("module")) {
                if (resource.md5().equalsIgnoreCase(md5)) {
                    return resource.version();
                }
            }
        } catch (java.io.IOException e) {
            // unreadable: no package
        }
        return null;
    }

    /**
     * Board firmware upgrade: the board takes the package the cloud serves at the request's URL
     * (size and MD5 digest must match), reports its download by quarters as
     * device_board_fota_status_notify (status 1), then status 0 with the package's version, which
     * it now runs and reports to the cloud.
     */
    private static void boardFota(Exchange x) {
        Appliance a = x.connected();
        if (a == null) {
            return;
        }
        String url = x.req.getString("upgradePackageURL");
        CloudState cloud = CloudStandIn.start().state();
        CloudState.Resource firmware = null;
        for (CloudState.Resource resource : cloud.resources("firmware")) {
            if (resource.url().equals(url) && resource.size() == x.req.getLongValue("size")
                    && resource.md5().equalsIgnoreCase(String.valueOf(x.req.getString("digest")))) {
                firmware = resource;
            }
        }
        if (firmware == null) {
            x.reply(ERR_OTA_PKG_VALIDATE_FAIL);
            return;
        }
        x.reply(OK);
        String version = firmware.version();
        String traceId = x.req.getString("traceId");
        for (int step = 1; step <= 5; step++) {
            final int progress = Math.min(step, 4) * 25;
            final int status = step == 5 ? 0 : 1;
            NativeCore.later(step * 20L, () -> {
                if (status == 0) {
                    a.setSoftwareVer(version);
                    CloudState.Device device = cloud.device(a.devId);
                    if (device != null) {
                        device.attributes.put("fwVersion", version);
                    }
                }
                NativeCore.send(x.link, "device_board_fota_status_notify", fields("devId", a.devId, "upgradeErrNo", 0,
                        "upgradeStatus", status, "traceId", traceId, "downloadProgress", progress));
            });
        }
    }

    /**
     * BLE FOTA (v2): the package at otaFilePath must have the request's size and digest (by its digestAlg) and
     * be one of the cloud's "firmware" packages (by its MD5). The appliance answers canOTA 1, then reports
     * device_report_ota_status_and_get_ota_data_notify as it takes the package by quarters (isOTAing 1) and
     * once it runs the package's version (isOTAing 0).
     */
    private static void bleFota(Exchange x) {
        Appliance a = x.connected();
        if (a == null) {
            return;
        }
        String path = x.req.getString("otaFilePath");
        byte[] data;
        try {
            data = path == null ? null : java.nio.file.Files.readAllBytes(new File(path).toPath());
        } catch (java.io.IOException e) {
            data = null;
        }
        CloudState.Resource firmware = null;
        if (data != null && data.length == x.req.getIntValue("size")
                && hex(digest(x.req.getString("digestAlg"), data)).equalsIgnoreCase(String.valueOf(x.req.getString("digest")))) {
            for (CloudState.Resource resource : CloudStandIn.start().state().resources("firmware")) {
                if (resource.md5().equalsIgnoreCase(hex(md5(data)))) {
                    firmware = resource;
                }
            }
        }
        if (firmware == null) {
            x.reply(ERR_OTA_PKG_VALIDATE_FAIL);
            return;
        }
        x.reply(OK, fields("devId", a.devId, "canOTA", 1));
        String version = firmware.version();
        int size = data.length;
        for (int step = 1; step <= 5; step++) {
            final int offset = Math.min(step, 4) * size / 4;
            final boolean done = step == 5;
            NativeCore.later(step * 20L, () -> {
                if (done) {
                    a.setSoftwareVer(version);
                }
                NativeCore.send(x.link, "device_report_ota_status_and_get_ota_data_notify", fields("devId", a.devId,
                        "isOTAing", done ? 0 : 1, "errNo", 0, "offset", offset, "size", size));
            });
        }
    }

    /** The appliance's FOTA state (not upgrading) and the versions it runs. */
    private static void fotaStatus(Exchange x) {
        Appliance a = x.connected();
        if (a != null) {
            x.reply(OK, fields("devId", a.devId, "upgradeStatus", 0, "upgradeErrNo", 0, "fwType", a.productCode,
                    "fwVersion", a.softwareVer(), "hwType", a.productCode, "hwVersion", a.hardwareVer,
                    "swType", a.productCode, "swVersion", a.softwareVer(), "traceId", x.req.getString("traceId")));
        }
    }

    /** A version report to the cloud: the user's appliance keeps the software and hardware versions reported. */
    private static void reportVersion(Exchange x) {
        CloudState.Device device = CloudStandIn.start().state().device(x.devId());
        if (device == null) {
            x.reply(ERR_DEVICE_NOT_FOUND);
            return;
        }
        device.attributes.put("softwareVers", x.req.getString("softwareVers"));
        device.attributes.put("hardwareVers", x.req.getString("hardwareVers"));
        x.reply(OK);
    }

    /**
     * A router's new SSID and password given to a bound appliance over BLE: it takes them (config version
     * and SSID given), reports update_router_ssid_password_notify as it connects, configures and updates,
     * and then is on that Wi-Fi (state 1, code 1000).
     */
    private static void updateRouter(Exchange x) {
        Appliance a = x.appliance();
        if (a == null) {
            return;
        }
        String ssid = x.req.getString("ssid");
        if (!a.bound() || a.bleDevId == null) {
            x.reply(ERR_DEVICE_NOT_CONNECTED);
            return;
        } else if (ssid == null || ssid.isEmpty() || x.req.getIntValue("cfgVer") <= 0) {
            x.reply(ERR_INVALID_PARAM);
            return;
        }
        x.reply(OK);
        for (int progress = 1; progress <= 3; progress++) {
            final int step = progress;
            NativeCore.later(progress * 20L, () -> {
                if (step == 3) {
                    a.joinWifi(ssid);
                }
                NativeCore.send(x.link, "update_router_ssid_password_notify", fields("devId", a.devId,
                        "bleDevId", a.bleDevId, "progress", step, "result", 0, "state", step == 3 ? 1 : 0,
                        "stateCode", step == 3 ? 1000 : 0));
            });
        }
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm == null ? "" : algorithm).digest(data);
        } catch (GeneralSecurityException e) {
            return new byte[0];
        }
    }

    static void notifyState(Object link, Appliance a, String module, String state, int errNo) {
        NativeCore.send(link, "device_state_notify", fields("devId", a.linkId(module), "module", module, "state", state, "errNo", errNo));
    }

    static void notifyAttributes(Object link, Appliance a, String module, Map<String, String> values) {
        NativeCore.send(link, "device_attr_notify", fields("devId", a.linkId(module), "module", module,
                "attrs", items(values), "uniqueId", String.valueOf(NOTIFY_IDS.getAndIncrement()), "version", 1));
    }

    static void notifyAlarms(Object link, Appliance a, String module) {
        NativeCore.send(link, "device_alarm_notify", fields("devId", a.linkId(module), "module", module,
                "alarms", items(a.raisedAlarms()), "uniqueId", NOTIFY_IDS.getAndIncrement(), "version", 1));
    }

    /** name/value pairs as the SDK's KeyValueItem list. */
    static List<Map<String, Object>> items(Map<String, String> values) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, String> e : values.entrySet()) {
            list.add(fields("name", e.getKey(), "value", e.getValue()));
        }
        return list;
    }

    private static String localKey(String devType, int[] keyId) {
        Appliance a = Appliances.find(devType);
        if (a == null || a.localKey == null) {
            return null;
        }
        if (keyId != null && keyId.length > 0) {
            keyId[0] = 1;
        }
        return a.localKey;
    }

    static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data == null ? new byte[0] : data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** The uss cipher: AES-128-CTR under MD5(key), the counter block starting from the sn. */
    private static byte[] uss(int mode, byte[] data, int sn, byte[] key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            byte[] iv = new byte[16];
            for (int i = 0; i < 4; i++) {
                iv[i] = (byte) (sn >>> (24 - 8 * i));
            }
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(mode, new SecretKeySpec(md5(key), "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
