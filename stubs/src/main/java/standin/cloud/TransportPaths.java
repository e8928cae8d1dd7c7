/*
 * Part of the cloud stand-in (see CloudStandIn): the paths of the device SDK's transport and control
 * part (part P3): NFC tag info of an appliance, firmware checks and upgrade reports.
 */
package standin.cloud;

import com.galdarix.library.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TransportPaths {

    private static final String DEVICE_SERVICE = "/dcs/device-service-2c";
    /** Keys of an appliance's NFC info, kept in its attributes. */
    private static final List<String> NFC_KEYS = List.of("nfcSerialNumber", "mac", "productCode", "hwProductId");

    private TransportPaths() {
    }

    static void register(CloudStandIn cloud) {
        CloudState state = cloud.state();

        // NFC info: written for one of the user's appliances, read back by the tag's serial number
        cloud.on(DEVICE_SERVICE + "/update/device/nfc/full-info", cloud.signed(cloud.withUser("accessToken", (request, user) -> {
            JSONObject body = request.json();
            CloudState.Device device = state.device(user, body.getString("deviceId"));
            if (device == null) {
                return CloudReply.fail("404", "device not bound: " + body.getString("deviceId"));
            }
            for (String key : NFC_KEYS) {
                if (body.containsKey(key)) {
                    device.attributes.put(key, body.getString(key));
                }
            }
            return CloudReply.ok(null);
        })));
        cloud.on(DEVICE_SERVICE + "/get/device/nfc/full-info", cloud.signed(cloud.withUser("accessToken", (request, user) -> {
            String serialNumber = request.json().getString("nfcSerialNumber");
            for (CloudState.Device device : state.devices(user)) {
                if (serialNumber != null && serialNumber.equals(device.attributes.get("nfcSerialNumber"))) {
                    Map<String, Object> info = new LinkedHashMap<>();
                    info.put("deviceId", device.deviceId);
                    for (String key : NFC_KEYS) {
                        info.put(key, device.attributes.get(key));
                    }
                    return CloudReply.ok(info);
                }
            }
            return CloudReply.fail("404", "no device with nfc serial number " + serialNumber);
        })));

        // firmware check: the newest "firmware" resource named as the appliance's model whose
        // version differs from the appliance's "fwVersion"
        cloud.on("/ota/v1/protected/fota/checkDevFMVersion", cloud.signed(cloud.withUser("accessToken", (request, user) -> {
            CloudState.Device device = state.device(user, request.json().getString("deviceId"));
            if (device == null) {
                return CloudReply.fail("404", "device not bound");
            }
            Object model = device.attributes.get("model");
            Object version = device.attributes.get("fwVersion");
            Map<String, Object> dto = new LinkedHashMap<>();
            dto.put("errNo", 0);
            dto.put("model", model);
            dto.put("vers", version);
            CloudState.Resource offer = null;
            for (CloudState.Resource resource : state.resources("firmware")) {
                if (resource.name().equals(model) && !resource.version().equals(version)) {
                    offer = resource;
                }
            }
            if (offer != null) {
                Map<String, Object> firmware = new LinkedHashMap<>();
                firmware.put("vers", offer.version());
                firmware.put("url", offer.url());
                firmware.put("size", offer.size());
                firmware.put("digest", offer.md5());
                firmware.put("digestAlg", "MD5");
                dto.put("firmware", firmware);
            }
            return CloudReply.ok("devFWVersionDto", dto);
        })));

        // upgrade report: the appliance keeps the last reported sn, status and error
        cloud.on("/channel-m2m/dev-rpt-gw/add/device/upgrade-status", cloud.signed(cloud.withUser("accessToken", (request, user) -> {
            JSONObject body = request.json();
            CloudState.Device device = state.device(user, body.getString("deviceId"));
            if (device == null) {
                return CloudReply.fail("404", "device not bound");
            }
            device.attributes.put("upgradeSn", body.getString("upgradeSn"));
            device.attributes.put("upgradeStatus", body.getIntValue("status"));
            device.attributes.put("upgradeErrNo", body.getIntValue("errNo"));
            return CloudReply.ok(null);
        })));
    }
}
