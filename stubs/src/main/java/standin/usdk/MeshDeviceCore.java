package standin.usdk;

import com.galdarix.library.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import standin.cloud.CloudStandIn;
import standin.cloud.CloudState;
import standin.cloud.MeshPaths;
import standin.usdk.Appliances.Appliance;
import standin.usdk.DeviceCore.Exchange;

/**
 * Part of the device core stand-in (see NativeCore): the core's BLE mesh requests. The cloud
 * session hands the signed-in user's mesh network from the cloud (ble_mesh_self_node_info: keys,
 * IV index, network id, the phone's address); the "ble_mesh" module talks to the mesh appliances
 * (link "mesh" in appliances.json): a node takes the network key it is sent (mesh_net_key_add),
 * reports its versions (device_get_version) and answers mesh commands (device_blemesh_cmd: 10 is
 * its whole-machine version and upgrade flags), and lists as online (online_mesh_device_list).
 * A connect over the module first reports the node's config file ready (config_file_ready_notify),
 * and the node's states carry its element address; attribute reads and writes go to DeviceCore's
 * handlers, as for the other links. The search library reads an unprovisioned node's device UUID
 * (SearchNative.parserDeviceUUID, see uuidInfo).
 */
final class MeshDeviceCore {

    private static final int CMD_WHOLE_VERSION = 10;

    private MeshDeviceCore() {
    }

    static void register(Map<String, DeviceCore.Handler> handlers) {
        handlers.put("ble_mesh_self_node_info", MeshDeviceCore::selfNodeInfo);
        handlers.put("mesh_net_key_add", MeshDeviceCore::netKeyAdd);
        handlers.put("device_get_version", MeshDeviceCore::version);
        handlers.put("device_blemesh_cmd", MeshDeviceCore::command);
        DeviceCore.Handler connect = handlers.get("device_connect");
        handlers.put("device_connect", x -> {
            if ("ble_mesh".equals(x.module())) {
                connect(x);
            } else {
                connect.handle(x);
            }
        });
        handlers.put("online_mesh_device_list", x -> {
            if (node(x) != null) {
                x.reply(DeviceCore.OK);
            }
        });
    }

    /**
     * The fields of a mesh device UUID as MeshDeviceUUIDInfo JSON, or null when it is not 16 bytes. Its
     * layout: company id (2 bytes, little endian), product id (the short product code, 6 ASCII
     * characters), the BLE MAC (6 bytes), then version (high 4 bits), silence (bit 3) and reserved
     * bits (bits 0-2), and a reserved byte. Company id and reserved go up as Base64 of their hex text.
     */
    static String uuidInfo(byte[] uuid) {
        if (uuid == null || uuid.length != 16) {
            return null;
        }
        Base64.Encoder base64 = Base64.getEncoder();
        String companyId = String.format("%02x%02x", uuid[1] & 0xff, uuid[0] & 0xff);
        String reserved = String.format("%02x", uuid[15] & 0xff);
        return new JSONObject(DeviceCore.fields("company_id", base64.encodeToString(companyId.getBytes(StandardCharsets.UTF_8)),
                "product_id", new String(uuid, 2, 6, StandardCharsets.US_ASCII),
                "mac", DeviceCore.hex(Arrays.copyOfRange(uuid, 8, 14)).toUpperCase(),
                "version", (uuid[14] & 0xf0) >> 4, "is_silence", (uuid[14] >> 3) & 1, "bit_reserved", uuid[14] & 7,
                "reserved", base64.encodeToString(reserved.getBytes(StandardCharsets.UTF_8)))).toJSONString();
    }

    /** The connected cloud session fetches the user's mesh network from the cloud. */
    private static void selfNodeInfo(Exchange x) {
        CloudState.User user = CloudStandIn.start().state().userById(x.req.getString("userId"));
        if (!CloudCore.connected() || user == null) {
            x.reply(DeviceCore.ERR_CLOUD_OFFLINE);
            return;
        }
        MeshPaths.Net net = MeshPaths.net(user);
        // the keys go up as hex text
        x.reply(DeviceCore.OK, DeviceCore.fields("netkey", DeviceCore.hex(net.netKey), "netkeyIndex", net.netKeyIndex,
                "appkey", DeviceCore.hex(net.appKey), "appkeyIndex", net.appKeyIndex, "elementAddr", net.phoneAddr,
                "ivIndex", net.ivIndex, "netID", net.netId, "ttl", 4));
    }

    /** The mesh appliance the request names, online; null after answering the error. */
    private static Appliance node(Exchange x) {
        Appliance a = x.appliance();
        if (a != null && !"mesh".equals(a.link)) {
            x.reply(DeviceCore.ERR_DEVICE_NOT_FOUND);
            return null;
        }
        return a;
    }

    /**
     * A connect over the mesh: the core has the node's config file (config_file_ready_notify), the node's
     * states go up with its element address, then its attributes.
     */
    private static void connect(Exchange x) {
        Appliance a = node(x);
        if (a == null) {
            return;
        }
        int elementAddr = x.req.getIntValue("elementAddr");
        // the config file of the type the connect names (the cloud's), else of the node's own
        String type = x.req.getString("uplusId");
        NativeCore.send(x.link, "config_file_ready_notify", DeviceCore.fields("uplusId", type == null || type.isEmpty() ? a.uplusId : type));
        state(x, a, elementAddr, "CONNECTING");
        a.setConnected(true);
        x.reply(DeviceCore.OK);
        state(x, a, elementAddr, "CONNECTED");
        DeviceCore.notifyAttributes(x.link, a, x.module(), a.attributes());
    }

    private static void state(Exchange x, Appliance a, int elementAddr, String state) {
        NativeCore.send(x.link, "device_state_notify", DeviceCore.fields("devId", a.devId, "module", x.module(),
                "state", state, "elementAddr", elementAddr, "errNo", DeviceCore.OK));
    }

    private static void netKeyAdd(Exchange x) {
        Appliance a = node(x);
        if (a == null) {
            return;
        }
        String netKey = x.req.getString("netKey");
        x.reply(netKey == null || !netKey.matches("[0-9a-fA-F]{32}") ? DeviceCore.ERR_INVALID_PARAM : DeviceCore.OK);
    }

    /** The node's software (its link protocol) and hardware (its product) with their versions. */
    private static void version(Exchange x) {
        Appliance a = node(x);
        if (a != null) {
            x.reply(DeviceCore.OK, DeviceCore.fields("devId", a.devId, "softType", a.linkProtocol, "softVer", a.softwareVer(),
                    "hardType", a.productCode, "hardVer", a.hardwareVer));
        }
    }

    private static void command(Exchange x) {
        Appliance a = node(x);
        if (a == null) {
            return;
        }
        if (x.req.getIntValue("cmd") != CMD_WHOLE_VERSION) {
            x.reply(DeviceCore.ERR_INVALID_PARAM);
            return;
        }
        String args = new JSONObject(DeviceCore.fields("cmd", CMD_WHOLE_VERSION, "isOta", 0,
                "whlVer", a.softwareVer(), "machineUpgrade", 0, "moduleUpgrade", 0)).toJSONString();
        x.reply(DeviceCore.OK, DeviceCore.fields("devId", a.devId, "args", args));
    }
}
