package standin.usdk;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import standin.usdk.Appliances.Appliance;

/**
 * Part of the device core stand-in (see NativeCore): the Wi-Fi list an appliance waiting for config
 * reports over BLE. The core's plain GATT link (device_ble_gatt_connect/disconnect, by bleDevId)
 * connects the appliance; a ucom_gen_tt of biz type 0x2101 carrying wifi_fetch_ap_list_req_tlv
 * (TLV tag 132) is taken, and the appliance then reports the access points it sees (apList in
 * appliances.json) as ucom_gen_tt_notify of the same biz type: wifi_fetch_ap_list_resp_tlv (tag 133:
 * ap_num, one ap_info per access point, sn) in the TLV form of Tlv. Other ucom_gen_tt requests go to
 * the core's pass-through.
 */
final class WifiListCore {

    private static final int BIZ_TYPE_AP_LIST = 0x2101;
    private static final int TAG_AP_LIST_REQ = 132;

    private WifiListCore() {
    }

    static void register(Map<String, DeviceCore.Handler> handlers) {
        DeviceCore.Handler passThrough = handlers.get("ucom_gen_tt");
        handlers.put("device_ble_gatt_connect", x -> gatt(x, true));
        handlers.put("device_ble_gatt_disconnect", x -> gatt(x, false));
        handlers.put("ucom_gen_tt", x -> {
            byte[] data = x.req.getString("tt_data") == null ? new byte[0] : Base64.getDecoder().decode(x.req.getString("tt_data"));
            if (x.req.getIntValue("tt_bizType") == BIZ_TYPE_AP_LIST && data.length > 0 && (data[0] & 0xff) == TAG_AP_LIST_REQ) {
                apList(x, data);
            } else {
                passThrough.handle(x);
            }
        });
    }

    private static void gatt(DeviceCore.Exchange x, boolean connect) {
        Appliance a = Appliances.find(x.req.getString("bleDevId"));
        if (a == null || a.bleDevId == null) {
            x.reply(DeviceCore.ERR_DEVICE_NOT_FOUND);
        } else if (!a.online()) {
            x.reply(DeviceCore.ERR_DEVICE_OFFLINE);
        } else {
            a.setConnected(connect);
            x.reply(DeviceCore.OK, DeviceCore.fields("bleDevId", x.req.getString("bleDevId")));
        }
    }

    private static void apList(DeviceCore.Exchange x, byte[] req) {
        Appliance a = x.connected();
        if (a == null) {
            return;
        }
        if (a.apList == null) {
            x.reply(DeviceCore.INVALID_CMD);
            return;
        }
        x.reply(DeviceCore.OK);
        ByteArrayOutputStream resp = new ByteArrayOutputStream();
        put(resp, 1, u32(a.apList.size()));
        for (Map<String, Object> ap : a.apList) {
            ByteArrayOutputStream info = new ByteArrayOutputStream();
            put(info, 1, String.valueOf(ap.get("ssid")).getBytes(StandardCharsets.UTF_8));
            put(info, 2, Tlv.unhex(String.valueOf(ap.get("bssid"))));
            put(info, 3, u32(((Number) ap.get("rssi")).intValue()));
            put(info, 4, u32(((Number) ap.get("channel")).intValue()));
            put(info, 5, u32(((Number) ap.get("encryption_bits")).intValue()));
            put(resp, 2, info.toByteArray());
        }
        // the request's sn: tag 6 inside the request TLV (84 len [06 len value])
        put(resp, 6, req.length > 4 ? java.util.Arrays.copyOfRange(req, 4, 4 + (req[3] & 0xff)) : u32(0));
        ByteArrayOutputStream tlv = new ByteArrayOutputStream();
        put(tlv, 133, resp.toByteArray());
        NativeCore.send(x.link, "ucom_gen_tt_notify", DeviceCore.fields("module", "ble", "devId", a.devId,
                "tt_bizType", BIZ_TYPE_AP_LIST, "tt_data", Base64.getEncoder().encodeToString(tlv.toByteArray())));
    }

    private static byte[] u32(int n) {
        return new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n};
    }

    private static void put(ByteArrayOutputStream out, int tag, byte[] value) {
        out.write(tag);
        out.write(value.length);
        out.write(value, 0, value.length);
    }
}
