/*
 * Part of the cloud stand-in (see CloudStandIn): the device SDK's discovery lookup
 * /dcs/device-service-2c/get/device/find/info (app-signed, no user). The scanner v2 asks what a device
 * it found is: the answer names its temporary id as the SDK forms one (the upper-case MD5 of
 * "Wifi_<netAddr>" or "Ble_<netAddr>", characters 8 to 24), its product code and name as the device
 * reported them, and the config the discovery method points to (Ble for BLE discoveries, else SoftAp,
 * as the SDK names config types).
 */
package standin.cloud;

import com.galdarix.library.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class FindPaths {

    private FindPaths() {
    }

    static void register(CloudStandIn cloud) {
        cloud.on("/dcs/device-service-2c/get/device/find/info", cloud.signed(request -> {
            JSONObject body = request.json();
            String netAddr = body.getString("netAddr");
            if (netAddr == null || netAddr.isEmpty()) {
                return CloudReply.fail("400", "no netAddr");
            }
            boolean ble = String.valueOf(body.getString("discoverMethod")).startsWith("BLE");
            String source = "Wifi".equalsIgnoreCase(body.getString("netType")) ? "Wifi" : "Ble";
            Map<String, Object> found = new LinkedHashMap<>();
            found.put("deviceTmpId", md5(source + "_" + netAddr.replace(":", "")).substring(8, 24));
            found.put("productCode", body.getString("productCode"));
            found.put("nickName", body.getString("name"));
            found.put("configType", ble ? "Ble" : "SoftAp");
            found.put("configTypeAll", List.of(ble ? "Ble" : "SoftAp"));
            return CloudReply.ok("payload", found);
        }));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
