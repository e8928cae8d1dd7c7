/*
 * Part of the cloud stand-in (see CloudStandIn): the BLE mesh network the cloud keeps for each user
 * (network and application keys, IV index, network id, the phone's unicast address and the next
 * free node address; the device core's cloud session hands it to the phone, see
 * standin.usdk.MeshDeviceCore) and the device SDK's mesh paths: a node's provisioning data by its
 * device UUID (/channel-m2m/mesh-net/device/oob/byFamilyId: its OOB, the address given to it, the
 * network it joins) and the mesh bind (/dcs/device-mesh/bind, signed with the SDK key: the node
 * goes into the user's family). A node's OOB is the one its maker gave it: the first 16 bytes of
 * SHA-256 over its device UUID (see oobOf). Also the product behind the short product code an
 * unprovisioned node's device UUID carries (/ddc/app/deviceModel/{code}/productCode, signed with the
 * app key: long product code, type id, categories; see CloudState.addProduct).
 */
package standin.cloud;

import com.galdarix.library.json.JSON;
import com.galdarix.library.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class MeshPaths {

    private static final String OOB = "/channel-m2m/mesh-net/device/oob/byFamilyId";
    private static final String BIND = "/dcs/device-mesh/bind";
    private static final String PRODUCT = "/ddc/app/deviceModel/";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicInteger NET_IDS = new AtomicInteger(1);
    private static final Map<String, Net> NETS = new ConcurrentHashMap<>();

    /** A user's mesh network. */
    public static final class Net {
        public final int netId;
        public final byte[] netKey;
        public final int netKeyIndex = 0;
        public final byte[] appKey;
        public final int appKeyIndex = 0;
        public final long ivIndex = 0;
        /** the phone's unicast address */
        public final int phoneAddr = 1;
        /** device UUID (Base64) -> the unicast address the cloud gave the node */
        final Map<String, Integer> nodes = new ConcurrentHashMap<>();
        private final AtomicInteger nextAddr = new AtomicInteger(2);

        Net(int netId) {
            this.netId = netId;
            this.netKey = random16();
            this.appKey = random16();
        }

        int addressOf(String uuid) {
            return nodes.computeIfAbsent(uuid, u -> nextAddr.getAndIncrement());
        }
    }

    private MeshPaths() {
    }

    /** The user's mesh network, made when first asked for. */
    public static Net net(CloudState.User user) {
        return NETS.computeIfAbsent(user.userId, id -> new Net(NET_IDS.getAndIncrement()));
    }

    /** The OOB the maker gave the node of this device UUID. */
    public static byte[] oobOf(byte[] uuid) {
        try {
            return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(uuid), 16);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static void register(CloudStandIn cloud) {
        CloudState state = cloud.state();

        // a node's provisioning data, for a family of the user
        cloud.on(OOB, cloud.signed(cloud.withUser("accessToken", (request, user) -> {
            JSONObject body = request.json();
            String familyId = body.getString("familyId");
            if (familyId != null && user.families.stream().noneMatch(f -> f.familyId.equals(familyId))) {
                return CloudReply.fail("403", "not a family of the user: " + familyId);
            }
            byte[] uuid;
            try {
                uuid = Base64.getDecoder().decode(String.valueOf(body.getString("uuid")));
            } catch (IllegalArgumentException e) {
                uuid = new byte[0];
            }
            if (uuid.length != 16) {
                return CloudReply.fail("400", "no device uuid");
            }
            Net net = net(user);
            Map<String, Object> netInfo = new LinkedHashMap<>();
            netInfo.put("netId", net.netId);
            netInfo.put("netKey", hex(net.netKey));
            netInfo.put("netKeyIndex", net.netKeyIndex);
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("oob", Base64.getEncoder().encodeToString(oobOf(uuid)));
            info.put("addr", net.addressOf(body.getString("uuid")));
            info.put("netInfo", netInfo);
            return CloudReply.ok("retData", JSON.toJSONString(info));
        })));

        // the product of a short product code
        cloud.onPrefix(PRODUCT, cloud.signed(request -> {
            String path = request.path();
            String code = path.endsWith("/productCode") ? path.substring(PRODUCT.length(), path.length() - "/productCode".length()) : "";
            CloudState.Product product = state.product(code);
            if (product == null) {
                return CloudReply.fail("404", "no product of short code " + code);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("productCode", product.productCode());
            data.put("typeId", product.typeId());
            data.put("appTypeCode", product.appTypeCode());
            data.put("midTypeCode", product.midTypeCode());
            return CloudReply.ok(data);
        }));

        // the mesh bind: the provisioned node goes into the user's family
        cloud.on(BIND, cloud.withUser("accessToken", (request, user) -> {
            if (!signedWithSdkKey(request, state)) {
                return CloudReply.status(401, "sign mismatch");
            }
            JSONObject body = request.json();
            String deviceId = body.getString("deviceId");
            String familyId = body.getString("familyId");
            if (deviceId == null || deviceId.isEmpty() || body.getString("meshDevKey") == null) {
                return CloudReply.fail("400", "deviceId and meshDevKey are required");
            }
            if (familyId != null && user.families.stream().noneMatch(f -> f.familyId.equals(familyId))) {
                return CloudReply.fail("403", "not a family of the user: " + familyId);
            }
            if (!String.valueOf(net(user).netId).equals(body.getString("meshNetId"))) {
                return CloudReply.fail("400", "not the user's mesh net: " + body.getString("meshNetId"));
            }
            Map<String, Object> attributes = new LinkedHashMap<>();
            attributes.put("typeId", body.getString("typeId"));
            attributes.put("productCode", body.getString("productCode"));
            attributes.put("meshNetId", body.getString("meshNetId"));
            attributes.put("meshDevKey", body.getString("meshDevKey"));
            attributes.put("upVers", body.getString("upVers"));
            state.bind(user, familyId, deviceId, body.getString("productCode"), attributes);
            return CloudReply.ok(null);
        }));
    }

    /** The SDK key sign: SHA-256 over appId, appKey, sdkType, sdkVer, timestamp, body and path. */
    private static boolean signedWithSdkKey(CloudRequest request, CloudState state) {
        String appId = request.header("appId");
        String appKey = state.appKey(appId);
        String sign = request.header("sign");
        return appKey != null && sign != null && sign.equalsIgnoreCase(CloudRequest.sha256(appId + appKey
                + request.header("sdkType") + request.header("sdkVer") + request.header("timestamp")
                + request.text() + request.path()));
    }

    private static byte[] random16() {
        byte[] key = new byte[16];
        RANDOM.nextBytes(key);
        return key;
    }

    static String hex(byte[] data) {
        StringBuilder text = new StringBuilder();
        for (byte b : data) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }
}
