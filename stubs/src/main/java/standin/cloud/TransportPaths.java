/*
 * Part of the cloud stand-in (see CloudStandIn): the paths of the device SDK's transport and control
 * part: NFC tag info of an appliance, firmware checks, firmware package details and upgrade reports.
 */
package standin.cloud;

import com.galdarix.library.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class TransportPaths {

    private static final String DEVICE_SERVICE = "/dcs/device-service-2c";
    /** Keys of an appliance's NFC info, kept in its attributes. */
    private static final List<String> NFC_KEYS = List.of("nfcSerialNumber", "mac", "productCode", "hwProductId");
    private static final SecureRandom RANDOM = new SecureRandom();

    private TransportPaths() {
    }

    /** hex text of n random bytes */
    private static String hex(int n) {
        byte[] bytes = new byte[n];
        RANDOM.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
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

        // firmware package detail (BLE FOTA): the appliance model's "firmware" package whose version is the
        // fwId, served encrypted as a "firmware-pack" (AES/CBC/PKCS5Padding under "key", with "keyAlg" as the
        // IV, as the SDK's package decoding takes them); size and MD5 digest are the plain package's
        cloud.on("/ota/v2/protected/fota/queryFWPackDetail", cloud.signed(cloud.withUser("accessToken", (request, user) -> {
            JSONObject body = request.json();
            CloudState.Device device = state.device(user, body.getString("deviceId"));
            if (device == null) {
                return CloudReply.fail("404", "device not bound");
            }
            String fwId = body.getString("fwId");
            CloudState.Resource plain = null;
            for (CloudState.Resource resource : state.resources("firmware")) {
                if (resource.name().equals(device.attributes.get("model")) && resource.version().equals(fwId)) {
                    plain = resource;
                }
            }
            if (plain == null) {
                return CloudReply.fail("404", "no firmware " + fwId);
            }
            String key = hex(16);
            String iv = hex(8);
            byte[] pack;
            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                        new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
                pack = cipher.doFinal(state.file(plain.url().substring(("https://" + CloudState.FILE_HOST).length())));
            } catch (GeneralSecurityException e) {
                return CloudReply.fail("500", e.toString());
            }
            CloudState.Resource packed = state.addResource("firmware-pack", plain.name(), fwId, "pack.bin", pack);
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("fwId", fwId);
            detail.put("url", packed.url());
            detail.put("key", key);
            detail.put("keyAlg", iv);
            detail.put("size", plain.size());
            detail.put("digest", plain.md5());
            detail.put("digestAlg", "MD5");
            detail.put("packType", 1);
            detail.put("timeout", 5);
            return CloudReply.ok(detail);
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
