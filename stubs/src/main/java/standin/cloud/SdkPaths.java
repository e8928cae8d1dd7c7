/*
 * Part of the cloud stand-in (see CloudStandIn): the paths of the device SDK (its uws domain and its
 * HTTP-DNS service), among them the network quality the cloud keeps for an appliance and the module
 * firmware it offers.
 */
package standin.cloud;

import com.galdarix.library.json.JSON;
import com.galdarix.library.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

final class SdkPaths {

    private static final String DEVICE_SERVICE = "/dcs/device-service-2c";

    private SdkPaths() {
    }

    static void register(CloudStandIn cloud) {
        CloudState state = cloud.state();
        registerQr(cloud);

        // HTTP-DNS (edge.wshttpdns.com and the service's fixed addresses): every name is this machine
        cloud.on("/", request -> {
            String name = request.query("ws_domain");
            if (name == null) {
                return CloudReply.status(404, "no such path: /");
            }
            return CloudReply.json(Map.of("data", Map.of(name, Map.of("ips", List.of("127.0.0.1"), "ttl", 300))));
        });

        // bind: the appliance goes into the user's current family
        cloud.on(DEVICE_SERVICE + "/add/user/device/binding/other", cloud.withUser("accessToken", (request, user) -> {
            JSONObject body = request.json();
            Map<String, Object> attributes = new LinkedHashMap<>();
            attributes.put("typeId", body.getString("upid"));
            CloudState.Device device = state.bind(user, null, body.getString("deviceId"), body.getString("deviceName"), attributes);
            return CloudReply.ok(bindResult(device));
        }));
        cloud.on(DEVICE_SERVICE + "/protected/bindDevice", accountBind(cloud));
        cloud.on(DEVICE_SERVICE + "/get/device/binding/status", cloud.withUser("accessToken", (request, user) -> {
            String deviceId = request.json().getString("deviceId");
            CloudState.Device device = state.device(user, deviceId);
            if (device != null) {
                return CloudReply.ok(bindResult(device));
            }
            return CloudReply.fail("404", "device not bound: " + deviceId);
        }));

        // unbind (/uds/v1/protected/{deviceId}/unbindDevice): the user's appliance leaves its family
        cloud.onPrefix("/uds/v1/protected/", cloud.withUser("accessToken", (request, user) -> {
            String[] parts = request.path().split("/");
            String deviceId = parts.length == 6 && "unbindDevice".equals(parts[5]) ? parts[4] : null;
            CloudState.Device device = deviceId == null ? null : state.device(user, deviceId);
            if (device == null) {
                return CloudReply.fail("404", "device not bound: " + deviceId);
            }
            state.unbind(deviceId);
            return CloudReply.ok(null);
        }));

        // bind code of a device about to be bound (by its temporary id, or for a SmartLink bind
        // (type 0) by the digest of the Wi-Fi password it sends): one code per user and device or
        // password, with the token the bind goes on with
        cloud.on(DEVICE_SERVICE + "/get/device/binding/bindCode", cloud.signed(cloud.withUser("accessToken", (request, user) -> {
            JSONObject body = request.json();
            String deviceTmpId = body.getString("deviceTmpId");
            if (deviceTmpId == null && body.getIntValue("type") == 0) {
                deviceTmpId = body.getString("password");
            }
            if (deviceTmpId == null) {
                return CloudReply.fail("400", "no deviceTmpId");
            }
            Map<String, Object> code = new LinkedHashMap<>();
            code.put("bindCode", state.issueBindCode(user, deviceTmpId));
            code.put("accessToken", request.header("accessToken"));
            return CloudReply.ok("payload", code);
        })));

        // bind code and session key of an appliance to be bound over BLE without Wi-Fi (by its MAC): the
        // user's bind code, a session key and factor for the BLE session, and the token the bind goes on with
        cloud.on(DEVICE_SERVICE + "/get/device/binding/bindCode-sessionKey", cloud.signed(cloud.withUser("accessToken", (request, user) -> {
            String mac = request.json().getString("mac");
            if (mac == null || mac.isEmpty()) {
                return CloudReply.fail("400", "no mac");
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("bindCode", state.issueBindCode(user, mac));
            info.put("sessionKey", state.newSessionKey());
            info.put("factor", String.valueOf(ThreadLocalRandom.current().nextInt(1, 10000)));
            info.put("token", request.header("accessToken"));
            return CloudReply.ok("payload", info);
        })));

        // bind codes of a batch bind: the body lists the devices' temporary ids ([{tempId}]); one code per device
        cloud.on(DEVICE_SERVICE + "/get/device/binding/bindCode/batch", cloud.signed(cloud.withUser("accessToken", (request, user) -> {
            List<Map<String, Object>> codes = new ArrayList<>();
            for (JSONObject entry : JSON.parseArray(request.text()).toJavaList(JSONObject.class)) {
                String tempId = entry.getString("tempId");
                codes.add(new LinkedHashMap<>(Map.of("deviceTmpId", tempId, "bindCode", state.issueBindCode(user, tempId))));
            }
            return CloudReply.ok(codes);
        })));

        // bind status of a batch: for each of the user's bind codes given ([code, ...]) that an appliance has bound
        // itself with, that appliance (result 00000) and the temporary id the code was issued for
        cloud.on(DEVICE_SERVICE + "/get/device/binding/status/batch", cloud.signed(cloud.withUser("accessToken", (request, user) -> {
            List<Map<String, Object>> results = new ArrayList<>();
            for (String text : JSON.parseArray(request.text()).toJavaList(String.class)) {
                long code = Long.parseLong(text);
                String deviceId = state.deviceBoundWith(code);
                CloudState.Device device = deviceId == null || state.userOfBindCode(code) != user ? null : state.device(user, deviceId);
                if (device != null) {
                    results.add(new LinkedHashMap<>(Map.of("bindResult", "00000", "bindCode", text, "deviceId", deviceId,
                            "deviceTmpId", state.keyOfBindCode(code), "typeId", String.valueOf(device.attributes.get("typeId")))));
                }
            }
            return CloudReply.ok(results);
        })));

        // key and auth info of an unbound appliance the phone sees (by its MAC, or the device id): a session key
        // for its BLE session and, for one that may be bound without Wi-Fi (supportQC), proximity auth with the
        // RSSI thresholds of the appliance and the phone
        cloud.on(DEVICE_SERVICE + "/get/device/binding/appCodeType-sessionKey", cloud.signed(request -> {
            JSONObject body = request.json();
            String mac = body.containsKey("mac") ? body.getString("mac") : body.getString("deviceId");
            if (mac == null || mac.isEmpty()) {
                return CloudReply.fail("400", "no mac");
            }
            Map<String, Object> auth = new LinkedHashMap<>();
            auth.put("sessionKey", state.newSessionKey());
            auth.put("proxAuth", body.getBooleanValue("supportQC"));
            auth.put("deviceRssiThreshold", "-70");
            auth.put("phoneRssiThreshold", "-70");
            return CloudReply.ok(Map.of("keyDevAuthInfo", auth));
        }));

        // the bind windows open under a cellular module (its id, and its type when given): the appliances
        // waiting there to be bound
        cloud.on(DEVICE_SERVICE + "/get/cloud-device/module/device-info/open-window", cloud.signed(cloud.withUser("accessToken", (request, user) -> {
            JSONObject body = request.json();
            String moduleType = body.getString("moduleType");
            List<Map<String, Object>> devices = new ArrayList<>();
            for (CloudState.BindWindow window : state.openWindows(body.getString("moduleId"))) {
                if (moduleType == null || moduleType.equals(window.moduleType())) {
                    devices.add(new LinkedHashMap<>(Map.of("deviceId", window.deviceId(), "typeId", window.typeId(),
                            "moduleType", window.moduleType())));
                }
            }
            return CloudReply.ok(devices);
        })));

        // the user's appliances, as the SDK's cloud device entries
        cloud.on(DEVICE_SERVICE + "/get/user/device-list", cloud.signed(cloud.withUser("accessToken", (request, user) -> {
            List<Map<String, Object>> devices = new ArrayList<>();
            for (CloudState.Device device : state.devices(user)) {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("devId", device.deviceId);
                entry.put("deviceName", device.name);
                entry.putAll(device.attributes);
                devices.add(entry);
            }
            return CloudReply.ok("payload", devices);
        })));

        // the network quality the cloud keeps for the user's appliance (what its module last reported: the
        // device's attributes of those names)
        cloud.on(DEVICE_SERVICE + "/get/device/net/quality", cloud.signed(cloud.withUser("accessToken", (request, user) -> {
            CloudState.Device device = state.device(user, request.json().getString("deviceId"));
            if (device == null) {
                return CloudReply.fail("404", "device not bound");
            }
            Map<String, Object> quality = new LinkedHashMap<>();
            for (String key : new String[]{"isOnLine", "netType", "ssid", "rssi", "prssi", "signalLevel", "ilostRatio",
                    "its", "lanIP", "machineId", "moduleVersion", "statusLastChangeTime"}) {
                if (device.attributes.containsKey(key)) {
                    quality.put(key, device.attributes.get(key));
                }
            }
            return CloudReply.ok("payload", quality);
        })));

        // module firmware: a "module" package of the module's software type whose version differs from the one
        // it runs (versions compared after their prefix, e_1.0.4 as 1.0.4) is offered, with its MD5 as the sign
        cloud.on("/ota/v2/protected/module/localupgrade/check", cloud.signed(request -> {
            JSONObject body = request.json();
            String running = body.getString("softVer").replaceFirst(".*_", "");
            CloudState.Resource offer = null;
            for (CloudState.Resource resource : state.resources("module")) {
                if (resource.name().equals(body.getString("softType")) && !resource.version().replaceFirst(".*_", "").equals(running)) {
                    offer = resource;
                }
            }
            Map<String, Object> check = new LinkedHashMap<>();
            check.put("need", offer != null);
            check.put("deviceId", body.getString("deviceId"));
            check.put("macAddress", body.getString("macAddress"));
            if (offer != null) {
                Map<String, Object> pack = new LinkedHashMap<>();
                pack.put("moduleType", body.getString("moduleType"));
                pack.put("hardType", body.getString("hardType"));
                pack.put("hardVer", body.getString("hardVer"));
                pack.put("softType", offer.name());
                pack.put("softVer", offer.version().replaceFirst(".*_", ""));
                pack.put("fileSign", offer.md5());
                pack.put("url", offer.url());
                check.put("packInfo", pack);
            }
            return CloudReply.ok(check);
        }));
    }

    /**
     * QR codes the cloud issued (CloudState.issueQrCode): a Nahui code names its appliance, which
     * the app then binds with the account bind; an auth code is read, scanned, confirmed (a bind
     * code binds its appliance to the confirming user) or cancelled.
     */
    static void registerQr(CloudStandIn cloud) {
        CloudState state = cloud.state();
        cloud.on("/dcs/device-info/get/nahui/info", cloud.signed(cloud.withUser("accessToken", (request, user) -> {
            CloudState.QrCode code = state.qrCode(request.json().getString("urlEncode"));
            if (code == null || !"NAHUI".equals(code.type)) {
                return CloudReply.fail("404", "unknown QR code");
            }
            return CloudReply.ok(Map.of("deviceId", code.deviceId, "typeId", code.typeId));
        })));
        // the account bind (DeviceBindingManager.BIND_DEVICE_PATH)
        cloud.on("/uds/v1/protected/bindDevice", accountBind(cloud));
        cloud.on("/ucs/uia/get/qrcode-status", cloud.signed(cloud.withUser("accessToken", (request, user) -> {
            CloudState.QrCode code = state.qrCode(request.json().getString("token"));
            if (code == null || "NAHUI".equals(code.type)) {
                return CloudReply.fail("404", "unknown QR code");
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("qrCodeType", code.type);
            info.put("status", code.status);
            info.put("deviceId", code.deviceId);
            info.put("deviceTypeId", code.typeId);
            info.put("deviceName", code.deviceName);
            return CloudReply.ok("payload", info);
        })));
        // the last 4 digits of the phone number of the user an appliance is bound to (the app sends its device id as token)
        cloud.on("/ucs/uia/get/bind-user/phone-suffix", cloud.withUser("accessToken", (request, user) -> {
            CloudState.Device device = state.device(request.json().getString("token"));
            CloudState.User owner = device == null ? null : state.userById(device.ownerId);
            if (owner == null || owner.phone == null) {
                return CloudReply.fail("404", "no bound user with a phone number");
            }
            return CloudReply.ok(owner.phone.substring(Math.max(0, owner.phone.length() - 4)));
        }));
        cloud.on("/ucs/uia/scan/qrcode", qrStep(cloud, 0, 1));
        cloud.on("/ucs/uia/confirm/qrcode", qrStep(cloud, 1, 2));
        cloud.on("/ucs/uia/cancel/qrcode", qrStep(cloud, 1, 3));
    }

    /** Moves an auth code from a status up to from to the status to; a confirmed bind code binds its appliance. */
    private static CloudStandIn.Handler qrStep(CloudStandIn cloud, int from, int to) {
        CloudState state = cloud.state();
        return cloud.signed(cloud.withUser("accessToken", (request, user) -> {
            CloudState.QrCode code = state.qrCode(request.json().getString("token"));
            if (code == null || "NAHUI".equals(code.type) || code.status > from) {
                return CloudReply.fail("404", "no such QR code waiting");
            }
            code.status = to;
            if (to == 2 && code.type.endsWith("BIND")) {
                state.bind(user, null, code.deviceId, code.deviceName, new LinkedHashMap<>(Map.of("typeId", code.typeId)));
            }
            return CloudReply.ok(null);
        }));
    }

    /** The account bind: the appliance goes into the user's current family; data is the bind token. */
    private static CloudStandIn.Handler accountBind(CloudStandIn cloud) {
        CloudState state = cloud.state();
        return cloud.withUser("accessToken", (request, user) -> {
            JSONObject body = request.json();
            Map<String, Object> attributes = new LinkedHashMap<>();
            attributes.put("data", body.getString("data"));
            CloudState.Device device = state.bind(user, null, body.getString("deviceId"), body.getString("name"), attributes);
            return CloudReply.ok(bindResult(device));
        });
    }

    private static Map<String, Object> bindResult(CloudState.Device device) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("deviceId", device.deviceId);
        result.put("familyId", device.familyId);
        result.put("userId", device.ownerId);
        return result;
    }
}
