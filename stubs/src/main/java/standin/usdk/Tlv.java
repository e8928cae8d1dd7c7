package standin.usdk;

import com.galdarix.library.json.JSON;
import com.galdarix.library.json.JSONArray;
import com.galdarix.library.json.JSONObject;
import com.galdarix.library.json.parser.Feature;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Part of the device core stand-in (see NativeCore): SDKBaseNative.tlv2json and json2tlv, the
 * conversion between the appliances' TLV data (Base64, as the SDK sends and gets it in tt_data) and
 * JSON (handed back Base64 too, as ApListHandler reads it), driven by the format the SDK passes
 * (utlv_tlv_tag, utlv_tlv_type_str, utlv_jsn_name, utlv_jsn_subtags). Each TLV is one tag byte, a
 * one-byte length (GetWifiListImpl's request "hAMGAQE=" is 84 03 [06 01 01]) and the value:
 * u32/s32 four bytes big-endian (read in any length), str UTF-8, au8
 * raw bytes (a hex string in JSON), obj the TLVs of its subtags, aobj one obj TLV per element of
 * the JSON array. The data of the root ("sum") is the TLVs of its subtags. Malformed data or
 * format gives null.
 */
final class Tlv {

    private Tlv() {
    }

    static String toJson(String tlv, String format) {
        try {
            JSONObject root = JSON.parseObject(format, Feature.OrderedField);
            String json = decode(Base64.getDecoder().decode(tlv), root.getJSONArray("utlv_jsn_subtags")).toJSONString();
            return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String toTlv(String json, String format) {
        try {
            JSONObject root = JSON.parseObject(format, Feature.OrderedField);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            encode(JSON.parseObject(json, Feature.OrderedField), root.getJSONArray("utlv_jsn_subtags"), out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JSONObject decode(byte[] data, JSONArray subtags) {
        JSONObject result = new JSONObject(true);
        int i = 0;
        while (i < data.length) {
            int tag = data[i] & 0xff;
            int len = data[i + 1] & 0xff;
            byte[] value = new byte[len];
            System.arraycopy(data, i + 2, value, 0, len);
            i += 2 + len;
            JSONObject schema = find(subtags, tag);
            if (schema == null) {
                continue;
            }
            String name = schema.getString("utlv_jsn_name");
            switch (schema.getString("utlv_tlv_type_str")) {
                case "u32":
                    result.put(name, toInt(value) & 0xffffffffL);
                    break;
                case "s32":
                    result.put(name, toInt(value));
                    break;
                case "str":
                    result.put(name, new String(value, StandardCharsets.UTF_8));
                    break;
                case "au8":
                    result.put(name, DeviceCore.hex(value));
                    break;
                case "obj":
                    result.put(name, decode(value, schema.getJSONArray("utlv_jsn_subtags")));
                    break;
                case "aobj":
                    JSONArray array = result.getJSONArray(name);
                    if (array == null) {
                        array = new JSONArray();
                        result.put(name, array);
                    }
                    array.add(decode(value, schema.getJSONArray("utlv_jsn_subtags")));
                    break;
                default:
                    throw new IllegalArgumentException("type " + schema.getString("utlv_tlv_type_str"));
            }
        }
        return result;
    }

    private static void encode(JSONObject json, JSONArray subtags, ByteArrayOutputStream out) {
        for (int s = 0; s < subtags.size(); s++) {
            JSONObject schema = subtags.getJSONObject(s);
            String name = schema.getString("utlv_jsn_name");
            if (!json.containsKey(name)) {
                continue;
            }
            int tag = schema.getIntValue("utlv_tlv_tag");
            switch (schema.getString("utlv_tlv_type_str")) {
                case "u32":
                case "s32":
                    long n = json.getLongValue(name);
                    put(out, tag, new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n});
                    break;
                case "str":
                    put(out, tag, json.getString(name).getBytes(StandardCharsets.UTF_8));
                    break;
                case "au8":
                    put(out, tag, unhex(json.getString(name)));
                    break;
                case "obj":
                    put(out, tag, nested(json.getJSONObject(name), schema));
                    break;
                case "aobj":
                    JSONArray array = json.getJSONArray(name);
                    for (int i = 0; i < array.size(); i++) {
                        put(out, tag, nested(array.getJSONObject(i), schema));
                    }
                    break;
                default:
                    throw new IllegalArgumentException("type " + schema.getString("utlv_tlv_type_str"));
            }
        }
    }

    private static byte[] nested(JSONObject json, JSONObject schema) {
        ByteArrayOutputStream inner = new ByteArrayOutputStream();
        encode(json, schema.getJSONArray("utlv_jsn_subtags"), inner);
        return inner.toByteArray();
    }

    private static void put(ByteArrayOutputStream out, int tag, byte[] value) {
        out.write(tag);
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    private static JSONObject find(JSONArray subtags, int tag) {
        for (int i = 0; subtags != null && i < subtags.size(); i++) {
            if (subtags.getJSONObject(i).getIntValue("utlv_tlv_tag") == tag) {
                return subtags.getJSONObject(i);
            }
        }
        return null;
    }

    private static int toInt(byte[] value) {
        int n = 0;
        for (byte b : value) {
            n = (n << 8) | (b & 0xff);
        }
        return n;
    }

    static byte[] unhex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
