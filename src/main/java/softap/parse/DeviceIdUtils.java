/*
 * Parses device hotspot names into ids, version fields and config modes by matching them against
 * the regex patterns. The patterns overlap: a bare name also matches V2, and a name such as
 * "U-ABC1234-12345" matches both V1 and V2. For that reason the callers test bare, then V1, then
 * V2. Human-sensor names that end in an extra "-1" or "--1" are matched by HUMAN_SENSOR_PATTERN.
 * fixHumanSensorSuffix strips that ending before classification, and appendSuffix adds it back.
 * parseSoftApName combines these steps to fill a ConfigDevInfo, and generateDeviceHash stores
 * MD5-derived ids in the shared, thread-safe HASH_CACHE.
 */
package softap.parse;

import app.device.session.ConfigBindingMode;
import app.device.session.ConnectionType;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.Encrypt;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.usdk.base.utils.SDKUtils;

import device.ConfigDevInfo;
import device.DiscoveryField;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceIdUtils {

    /**
     * Matches six dash-separated fields, for example "uplus-ab-12F0-00ff-v3-x". parseHexPairs
     * reads the third field and parseFunctionCodeV2 reads the fifth.
     */
    public static final Pattern UPLUS_PATTERN = Pattern.compile("^uplus-\\w{1,6}-[0-9A-Za-z]{2,4}-[0-9A-Fa-f]{4}-v\\d{1,2}-[a-z]+$");
    public static final Pattern BARE_NAME_PATTERN = Pattern.compile("^U-([A-Z]{1,6})([0-9A-F]{4})$");
    public static final Pattern V1_NAME_PATTERN = Pattern.compile("^U-([A-Z]{1,6})([0-9A-F]{4})-[0-9][0-9a-zA-Z]{0,14}$");
    /**
     * Both suffix groups are optional, so a bare name like "U-ABC1234" matches here too. The
     * 5-character group is what parseDeviceInfo later splits into version fields.
     */
    public static final Pattern V2_NAME_PATTERN = Pattern.compile("^U-([A-Z]{1,6})([0-9A-F]{4})(-[0-9a-zA-Z]{5})?(-[0-9a-zA-Z]{4})?$");
    /**
     * This is the V2 shape followed by "-1" or "--1", for example "U-ABC1234-abcde-wxyz-1" or
     * "U-ABC1234--1".
     */
    public static final Pattern HUMAN_SENSOR_PATTERN = Pattern.compile("^U-([A-Z]{1,6})([0-9A-F]{4})(-[0-9a-zA-Z]{5})?(-[0-9a-zA-Z]{4})?--?1$");
    public static final Pattern NAME_PREFIX_PATTERN = Pattern.compile("^U-([A-Z]{1,6})([0-9A-F]{4})");
    public static final String QUICK_CONNECTION_MODE = "quickConnection";
    // 缓存 "名称_设备ID" 对应的哈希结果
    public static final Map<String, String> HASH_CACHE = new ConcurrentHashMap<>();


    /**
     * Splitting "U-ABC1234-abcde-wxyz" on dashes gives 4 parts, and the fourth has 4 characters,
     * so the result is true. "U-ABC1234-abcde" gives 3 parts, so it is false. For
     * "U-ABC1234-abcde--1" the fourth part is empty, so it is also false.
     */
    public static boolean hasExtendedSuffix(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        if (!isV2Name(name)) {
            return false;
        }
        String[] parts = name.split("-");
        return parts.length > 3 && parts[3].length() >= 4;
    }

    public static boolean isV2Name(String name) {
        // Damaged human-sensor names count as V2 as well, which lets hasExtendedSuffix inspect
        // them before their suffix is stripped.
        return V2_NAME_PATTERN.matcher(name).matches() || isHumanSensorDamaged(name);
    }

    public static boolean isValidName(String name) {
        return isBareName(name) || isV1Name(name) || isV2Name(name);
    }


    /**
     * Every code of 5 or below, negatives included, maps to SmartAPV3, and anything higher maps to
     * SmartAPV4.
     */
    public static int mapSmartApVersion(int code) {
        if (code <= 5) {
            return ConfigBindingMode.SmartAPV3.getCode();
        }
        return ConfigBindingMode.SmartAPV4.getCode();
    }

    /**
     * The original must have at least 4 characters, or StringBuilder.delete throws. For example
     * "U-ABC1234" with "ABCD" gives "U-ABCABCD".
     */
    public static String replaceLast4Chars(String original, String replacement) {
        StringBuilder builder = new StringBuilder(original);
        builder.delete(original.length() - 4, original.length());
        return builder.append(replacement).toString();
    }

    /**
     * A hex string such as "1F" parses to 31. Otherwise "H" and "I" map to 0x11 and 0x12, and any
     * other unparseable value gives 0.
     */
    public static int parseFunctionCode(String hexStr) {
        try {
            return Integer.parseInt(hexStr, 16);
        } catch (NumberFormatException ignored) {
        }
        if ("H".equals(hexStr)) {
            return 0x11;
        }
        if ("I".equals(hexStr)) {
            return 0x12;
        }
        return 0;
    }

    /**
     * hasExtendedSuffix decides how much to strip. When the 4-character group is present, only
     * "-1" is removed; otherwise "--1" is removed, so "U-ABC1234-abcde--1" becomes
     * "U-ABC1234-abcde".
     */
    public static String fixHumanSensorSuffix(String name) {
        if (isHumanSensorDamaged(name)) {
            uSDKLogger.d("isNewHotSpotV2HumanSensorDamaged in:" + name);
            if (hasExtendedSuffix(name)) {
                name = removeSuffix(name, "-1");
            } else {
                name = removeSuffix(name, "--1");
            }
            uSDKLogger.d("isNewHotSpotV2HumanSensorDamaged out:" + name);
        }
        return name;
    }

    /**
     * Uses find, not matches, so any name that starts with the U-letters-hex prefix yields its 4
     * hex characters, for example "1234" from "U-ABC1234-x". Anything else gives "".
     */
    public static String extractHexPart(String input) {
        if (input == null || input.isEmpty()) {
            return "";
        }
        Matcher matcher = NAME_PREFIX_PATTERN.matcher(input);
        if (matcher.find()) {
            String letters = matcher.group(1);
            String hexPart = matcher.group(2);
            uSDKLogger.d("letters<%s> hexPart<%s>", letters, hexPart);
            return hexPart;
        }
        return "";
    }

    /**
     * Returns the characters from index 8 to 23 of the upper-cased MD5 string, the same slice that
     * generateDeviceHash takes. An empty or null id gives "".
     */
    public static String hashDeviceId(String id) {
        if (TextUtils.isEmpty(id)) {
            return "";
        }
        String upper = Encrypt.md5(id).toUpperCase();
        return upper.substring(8, 24);
    }

    /**
     * Both cases drop the 4 hex characters and everything after them. "U-ABC1234" and
     * "U-ABC1234-1x" both give "U-ABC", and any other shape gives "".
     */
    public static String trimIdSuffix(String idName) {
        if (isBareName(idName)) {
            return idName.substring(0, idName.length() - 4);
        }
        else if (isV1Name(idName)) {
            return idName.substring(0, idName.lastIndexOf('-') - 4);
        }
        return "";
    }


    public static boolean isBType(String version) {
        if (TextUtils.isEmpty(version)) {
            return false;
        }
        return "B".equalsIgnoreCase(version);
    }


    public static boolean isDamagedName(String name) {
        return isHumanSensorDamaged(name);
    }


    public static boolean isBareName(String name) {
        return BARE_NAME_PATTERN.matcher(name).matches();
    }

    public static boolean isV1Name(String name) {
        return V1_NAME_PATTERN.matcher(name).matches();
    }

    /**
     * Modes whose index is not past BindPrior never qualify. For the rest, the answer is a bit
     * test of the mode code against the WithoutWifi code, and a zero code always gives false.
     */
    public static boolean supportsWithoutWifi(String typeCode) {
        ConfigBindingMode mode = ConfigBindingMode.fromName(typeCode);
        int v = mode.getCode();
        if (mode.getIndex() <= ConfigBindingMode.BindPrior.getIndex()) {
            return false;
        }

        return v != 0 && (ConnectionType.WithoutWifi.code & v) != 0;
    }

    public static boolean isHumanSensorDamaged(String name) {
        return HUMAN_SENSOR_PATTERN.matcher(name).matches();
    }

    /**
     * Only the first two hex characters change. If bit 0x2 of that byte is set it is cleared, so
     * "0A:11:22:33:44:55" becomes "08:11:22:33:44:55". Input that is blank, too short or not hex
     * is returned unchanged.
     */
    public static String adjustBssid(String bssid) {
        if (StringUtil.isNullOrBlank(bssid) || bssid.length() <= 2) {
            uSDKLogger.d("Invalid MAC address format, macAddress = %s", bssid);
            return bssid;
        }
        String firstByte = bssid.substring(0, 2);
        try {
            int decimal = Integer.parseInt(firstByte, 16);
            if ((decimal & 0x2) > 0) {
                decimal = decimal - 2;
            }
            firstByte = String.format("%02X", decimal);
            return firstByte + bssid.substring(2);
        } catch (Exception e) {
            uSDKLogger.d("Invalid MAC address format, parseInt exception macAddress = %s", bssid);
            return bssid;
        }
    }

    /**
     * The id is the letters between "U-" and the hex digits. "U-ABC1234" gives "ABC", and
     * "U-ABC1234-1xyz" cuts at the first dash after index 2, which also gives "ABC". Names of no
     * known shape give null, not "".
     */
    public static String extractDeviceId(String deviceName) {
        if (StringUtil.isBlank(deviceName)) return "";
        if (isDamagedName(deviceName)) {
            deviceName = fixHumanSensorSuffix(deviceName);
        }
        if (isBareName(deviceName)) {
            return deviceName.substring(2, deviceName.length() - 4);
        } else if (isV1Name(deviceName) || isV2Name(deviceName)) {
            return deviceName.substring(2, deviceName.indexOf('-', 2) - 4);
        }
        return null;
    }

    public static boolean isQuickConnection(String currentName, String mode) {
        return !TextUtils.isEmpty(currentName) && QUICK_CONNECTION_MODE.equals(mode);
    }

    /**
     * For "uplus-ab-12F0-00ff-v3-x" the third field "12F0" is read by StringUtil.hex2Int from its
     * first two characters and again from index 2. A name that does not match gives {-1, -1}.
     */
    public static int[] parseHexPairs(String deviceName) {
        if (UPLUS_PATTERN.matcher(deviceName).matches()) {
            int[] values = new int[2];
            String[] parts = deviceName.split("-");
            values[0] = StringUtil.hex2Int(parts[2], 0, 2);
            values[1] = StringUtil.hex2Int(parts[2], 2);
            return values;
        }
        return new int[]{-1, -1};
    }

    /**
     * For "U-ABC1234-12A3F-wxyz" the result is protoVer "1", configVer "2", keyVer "A", hwPlatform
     * "3", hwVer "F", swShortId "3F" and modelShortId "wxyz". The caller must pass a name with at
     * least three dash-separated parts.
     */
    public static DiscoveryField parseDeviceInfo(String deviceName) {
        if (StringUtil.isBlank(deviceName)) {
            return null;
        }
        String[] parts = deviceName.split("-");
        DiscoveryField info = new DiscoveryField();
        if (parts.length > 3) {
            info.setModelShortId(parts[3]);
        }
        String levelStr = parts[2];
        // A third part shorter than 5 characters, such as "wxyz" in "U-ABC1234-wxyz", gives null,
        // so parseSoftApName then sets only the config type.
        if (levelStr.length() < 5) {
            return null;
        }
        char[] chars = levelStr.toCharArray();
        char[] trimmed = new char[5];
        System.arraycopy(chars, 0, trimmed, 0, chars.length);
        info.setProtoVer(Character.toString(trimmed[0]));
        info.setConfigVer(Character.toString(trimmed[1]));
        info.setKeyVer(Character.toString(trimmed[2]));
        info.setHwPlatform(Character.toString(trimmed[3]));
        info.setHwVer(Character.toString(trimmed[4]));
        info.setSwShortId(levelStr.substring(3, 5));
        return info;
    }

    public static int parseFunctionCodeV2(String deviceName) {
        if (!UPLUS_PATTERN.matcher(deviceName).matches()) {
            return -1;
        }
        String[] segments = deviceName.split("-");
        // The fifth field matches "v" plus one or two digits, so dropping the "v" from "v12" gives
        // 12.
        return parseIntSafe(segments[4].substring(1));
    }

    public static int parseFunctionCodeV1(String deviceName) {
        if (!isV1Name(deviceName)) {
            return -1;
        }
        int lastDash = deviceName.lastIndexOf('-');
        // The V1 pattern guarantees a digit right after the last dash, so "U-ABC1234-3ab" gives 3.
        return parseIntSafe(deviceName.substring(lastDash + 1, lastDash + 2));
    }


    public static String extractDeviceSuffix(String input) {
        if (TextUtils.isEmpty(input)) {
            uSDKLogger.e("parserSelfDiscoveryInfo name is empty");
            return "";
        }
        // The V1 test comes first. Its result, the 4 characters before the last dash, is the same
        // hex part that the V2 branch would return for a name that matches both patterns.
        if (isV1Name(input)) {
            int lastDash = input.lastIndexOf("-");
            if (lastDash >= 4) {
                return input.substring(lastDash - 4, lastDash);
            }
        }
        if (isV2Name(input)) {
            return extractHexPart(input);
        }
        if (isBareName(input)) {
            return input.length() < 4 ? "" : input.substring(input.length() - 4);
        }
        return "";
    }

    /**
     * Any parse failure, including a null input, is logged and gives -1. That is the same "no
     * function" value that parseFunctionCodeV1 and parseFunctionCodeV2 return for names that do
     * not match.
     */
    public static int parseIntSafe(String num) {
        try {
            return Integer.valueOf(num);
        } catch (Exception e) {
            uSDKLogger.e("Parse dev function from dev ap error", e);
        }
        return -1;
    }


    /**
     * The suffix is removed only when it is actually present, so removeSuffix("ab--1", "-1") gives
     * "ab-". That is why fixHumanSensorSuffix chooses the suffix before calling it.
     */
    public static String removeSuffix(String val, String suffix) {
        if (suffix == null) {
            return val;
        }
        return val != null && val.endsWith(suffix) ?
                val.substring(0, val.length() - suffix.length()) : val;
    }

    /**
     * An unknown code falls back to def, so callers can pass a default such as the SoftAp code.
     */
    public static int resolveApTypeCode(int code, int def) {
        ConfigBindingMode temp = ConfigBindingMode.fromCode(code);
        return temp == ConfigBindingMode.UnKnown ? def : temp.getCode();
    }

    public static int resolveApType(String ap, int defaultVal) {
        ConfigBindingMode temp = ConfigBindingMode.fromName(ap);
        return temp == ConfigBindingMode.UnKnown ? defaultVal : temp.getCode();
    }


    /**
     * The id is only empty when both inputs are empty. If just one is empty, the other is still
     * hashed together with "_". Results are keyed by the combined string, so repeated calls skip
     * the MD5.
     */
    public static String generateDeviceHash(String source, String bssid) {
        if (TextUtils.isEmpty(source) && TextUtils.isEmpty(bssid)) {
            return "";
        }
        // The bssid is passed through SDKUtils.trimDeviceId before it is joined, so bssid forms
        // that trim to the same value share one cache entry and one hash.
        String key = source + "_" + SDKUtils.trimDeviceId(bssid);
        String hash = HASH_CACHE.get(key);
        if (!TextUtils.isEmpty(hash)) {
            return hash;
        }
        String fullHash = Encrypt.md5(key).toUpperCase();
        String subHash = fullHash.substring(8, 24);
        HASH_CACHE.put(key, subHash);
        return subHash;
    }


    /**
     * Only damaged human-sensor names have their bssid adjusted. Every other name returns the
     * bssid unchanged.
     */
    public static String normalizeBssid(String name, String bssid) {
        if (isHumanSensorDamaged(name)) {
            uSDKLogger.d("isNewHotSpotV2HumanSensorDamaged in:" + name + "-bssid:" + bssid);
            bssid = adjustBssid(bssid);
            uSDKLogger.d("isNewHotSpotV2HumanSensorDamaged out:" + name + "-bssid:" + bssid);
        }
        return bssid;
    }

    /**
     * This is the inverse of fixHumanSensorSuffix. "U-ABC1234-abcde-wxyz" gains "-1", and
     * "U-ABC1234" gains "--1". Names that are already damaged, or are not V2, are returned as they
     * are.
     */
    public static String appendSuffix(String name) {
        if (!isV2Name(name)) {
            return name;
        }
        if (isDamagedName(name)) {
            return name;
        }
        if (hasExtendedSuffix(name)) {
            return name + "-1";
        } else {
            return name + "--1";
        }
    }

    // 按热点名称格式解析设备信息并写入 info，无法识别时返回 false
    public static boolean parseSoftApName(String name, ConfigDevInfo info) {
        // The suffix must be stripped first. Otherwise a damaged name would match none of the
        // bare, V1 or V2 tests below, and the method would return false.
        if (isDamagedName(name)) {
            name = fixHumanSensorSuffix(name);
        }
        // The bare test must come before the V2 test, because a bare name also matches V2 and has
        // no third part for parseDeviceInfo to read.
        if (isBareName(name)) {
            info.setHotSpotName(name);
            ConnectionType type = ConnectionType.SoftAp;
            info.setConfigType(type.code);
            info.setConfigMode(type.code);
            return true;
        }
        // The digit after the last dash becomes both the config version and the candidate mode
        // code. If that code is unknown, the mode falls back to SoftAp.
        if (isV1Name(name)) {
            info.setHotSpotName(SDKUtils.parserSoftApNameInfo(name));
            int function = parseFunctionCodeV1(name);
            info.setConfigVer("" + function);
            ConnectionType type = ConnectionType.SoftAp;
            info.setConfigType(type.code);
            info.setConfigMode(resolveApTypeCode(function, type.code));
            return true;
        }
        if (isV2Name(name)) {
            info.setHotSpotName(SDKUtils.parserSoftApNameV2(name));
            DiscoveryField field = parseDeviceInfo(name);
            if (field != null) {
                // The single configVer character is read as hex, with "H" and "I" accepted, and
                // then mapped to a binding mode, falling back to SoftAp when the code is unknown.
                info.setConfigMode(resolveApTypeCode(parseFunctionCode(field.getConfigVer()), ConnectionType.SoftAp.code));
                info.setProtoVer(field.getProtoVer());
                info.setConfigVer(field.getConfigVer());
                info.setKeyVer(field.getKeyVer());
                info.setHwPlatform(field.getHwPlatform());
                info.setHwVer(field.getHwVer());
                info.setSwShortID(field.getSwShortId());
                info.setModelShortID(field.getModelShortId());
            }
            info.setConfigType(ConnectionType.SoftAp.code);
            return true;
        }
        return false;
    }
}
