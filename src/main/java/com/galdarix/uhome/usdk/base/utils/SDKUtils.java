/*
 * Static helpers shared by the SDK. They decode device type and identifier fields from uplusId
 * strings, check Wi-Fi SSID and password lengths, and normalize MAC, BSSID and soft-AP names. They
 * also read the app version and cache path, and produce random and time values.
 * parseDeviceTypeAndSpecialId checks the id's format and picks one of two decoders by its first
 * character. Both decoders pull bytes out of the hex text through parseTypeIdByte and turn them
 * into characters with transform. The only shared state is a process-wide gateway id held in a
 * static field with a plain getter and setter.
 */
package com.galdarix.uhome.usdk.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.usdk.base.api.DeviceType;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SDKUtils {

    /**
     * String.matches requires the whole id to fit one alternative: 32 word characters starting
     * with '0', or 64 starting with a digit 1-9. Word characters include non-hex letters, so an id
     * that passes here can still fail later in Integer.parseInt.
     */
    private static final String PATTERN_UPLUS_ID = "^(0\\w{31})|([1-9]\\w{63})$";

    /**
     * Consulted only after the '0' prefix test fails. PATTERN_UPLUS_ID already forces a leading
     * digit, so every valid id takes one of the two decoders.
     */
    private static final String PATTERN_SECOND_GENERATION_WIFI_DEV = "^[1-9].*$";

    private static final String FIRST_GENERATION_WIFI_DEV_PREFIX = "0";

    private static final String PATTERN_BLE_MAC_SEPARATOR = ":";

    private static final int DEFAULT_START_OFFSET = 14;

    private static final int HEX_RADIX = 16;

    private static final String DEFAULT_SDK_CACHE_DIR_NAME = "com.galdarix.uhome.usdk";

    /**
     * Six colon-separated pairs of hex digits, such as "aa:BB:01:02:03:04". It is used with
     * matcher.matches, so the whole string must fit.
     */
    private static final Pattern MAC_PATTERN = Pattern.compile("([A-Fa-f0-9]{2}:){5}[A-Fa-f0-9]{2}");

    /**
     * Written by setGatewayId and read by getGatewayId with no synchronization or volatile; it
     * stays null until set.
     */
    private static String mGatewayId;

    /**
     * 从 uplusId 中获得三级分类信息和id
     */
    public static DeviceTypeInfo parseDeviceTypeAndSpecialId(String uplusId) {
        // Empty or badly shaped ids return null rather than an empty DeviceTypeInfo, so callers
        // must null-check.
        if (TextUtils.isEmpty(uplusId) || !uplusId.matches(PATTERN_UPLUS_ID)) {
            uSDKLogger.e("parse %s type and specialId failed.", uplusId);
            return null;
        }
        // A non-hex character inside a decoded field makes Integer.parseInt throw
        // NumberFormatException, which the catch below turns into null.
        try {
            DeviceTypeInfo deviceTypeInfo = new DeviceTypeInfo();
            if (uplusId.startsWith(FIRST_GENERATION_WIFI_DEV_PREFIX)) {
                parseGen1Dev(uplusId, deviceTypeInfo);
            } else if (uplusId.matches(PATTERN_SECOND_GENERATION_WIFI_DEV)) {
                parseGen2Dev(uplusId, deviceTypeInfo);
            }
            return deviceTypeInfo;
        } catch (Exception ex) {
            uSDKLogger.e("Invalid uplusId:%s -> %s", uplusId, ex);
            return null;
        }
    }

    private static void parseGen1Dev(String uplusId, DeviceTypeInfo deviceTypeInfo) {
        // Gen1 fields sit 2 bits off the byte grid, so each call reads two overlapping hex pairs
        // with shifts 2 and 6, and consecutive calls step by one pair. The main type comes from
        // characters 14-17 and the middle type from 16-19.
        deviceTypeInfo.mainType = DeviceType.getInstance(parseTypeIdByte(uplusId, 14, 2, 2, 6));
        deviceTypeInfo.middleType = parseTypeIdByte(uplusId, 16, 2, 2, 6);
        int int0 = parseTypeIdByte(uplusId, 18, 2, 2, 6);
        // The bytes read at offsets 18, 20, 22 and 24 are packed big-endian into one 32-bit int,
        // which is printed as a decimal zero-padded to ten digits. For example, bytes 0, 0, 4, 210
        // give 1234 and "0000001234".
        int0 = (int0 << 8) + parseTypeIdByte(uplusId, 20, 2, 2, 6);
        int0 = (int0 << 8) + parseTypeIdByte(uplusId, 22, 2, 2, 6);
        int0 = (int0 << 8) + parseTypeIdByte(uplusId, 24, 2, 2, 6);
        // The last two bytes straddle nibble boundaries (shifts 4 and 4) and are appended as
        // characters via transform.
        int byte2 = parseTypeIdByte(uplusId, 26, 2, 4, 4);
        int byte3 = parseTypeIdByte(uplusId, 28, 2, 4, 4);
        deviceTypeInfo.specialId = String.format(Locale.ENGLISH, "%010d%s%s", int0, transform(byte2), transform(byte3));
    }

    private static void parseGen2Dev(String uplusId, DeviceTypeInfo deviceTypeInfo) {
        // Gen2 fields are byte-aligned: size 1 with shifts 4 and 0 turns two hex characters into
        // one byte, so "3A" gives 58.
        deviceTypeInfo.mainType = DeviceType.getInstance(parseTypeIdByte(uplusId, 16, 1, 4, 0));
        deviceTypeInfo.middleType = parseTypeIdByte(uplusId, 18, 1, 4, 0);
        // 从位 byte 中获取是否屏蔽识别码
        int option = parseTypeIdByte(uplusId, 62, 1, 4, 0);
        if ((option & 0x80) == 0) { // 最高位是 0
            int byte0 = parseTypeIdByte(uplusId, 30, 1, 4, 0);
            int byte1 = parseTypeIdByte(uplusId, 32, 1, 4, 0);
            int byte2 = parseTypeIdByte(uplusId, 34, 1, 4, 0);
            // The visible id is the ten raw characters at 20-29 followed by three bytes decoded
            // from 30-35. When the option byte's top bit is set, the id stays empty.
            deviceTypeInfo.specialId = String.format("%s%s%s%s", uplusId.substring(20, 30), transform(byte0), transform(byte1), transform(byte2));
        } else {
            deviceTypeInfo.specialId = "";
        }
    }

    /**
     * 判断WiFi名称是否符合要求（长度及utf-8编码均不超过32字节）.
     *
     * @param ssid ssid
     * @return 是否符合要求（长度及utf-8编码均不超过32字节）
     */
    public static boolean isAvailableSSID(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        // The character count is a quick bound, but the UTF-8 byte count is the real limit. For
        // example, 11 three-byte characters pass this check but encode to 33 bytes and fail below.
        if (ssid.length() > 32) {
            return false;
        }
        try {
            byte[] bytesSSID = ssid.getBytes("utf-8");
            if (bytesSSID.length > 32) {
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 were unavailable, the byte check is skipped and the SSID is accepted.
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns true when the password is unacceptable: 1 to 7 characters, or more than 64. Null or
     * empty returns false, so it is not flagged.
     */
    public static boolean validateIllegalPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        if (password.length() > 64) {
            return true;
        }
        if (password.length() < 8) {
            return true;
        }
        return false;
    }

    /**
     * 整理添加需要的设备列表，去除其中uplusId格式错误的设备
     *
     * @param uplusIdList 需要整理的设备列表
     * @return 整理后的列表
     */
    public static List<String> reorganizeConfigUplusIdList(List<String> uplusIdList) {
        // Null or blank input yields a new empty list. Otherwise the caller's own list is filtered
        // in place, so it must be mutable; iterator.remove throws on fixed-size or unmodifiable
        // lists.
        if (ListUtil.isNullOrBlank(uplusIdList)) {
            return new ArrayList<>();
        }

        Iterator<String> iterator = uplusIdList.iterator();
        while (iterator.hasNext()) {
            String uplusId = iterator.next();
            if (TextUtils.isEmpty(uplusId) || !uplusId.matches(PATTERN_UPLUS_ID)) {
                uSDKLogger.e("reorganizeConfigUplusIdList uplusId[%s] is invalid ", uplusId);
                iterator.remove();
            }
        }
        return uplusIdList;
    }

    /**
     * "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF", and null or blank input gives an empty string.
     */
    public static String trimDeviceId(String name) {
        // 如果是 BLE 从 MAC 地址剥离冒号
        if (StringUtil.isNullOrBlank(name)) {
            return "";
        }
        if (name.contains(PATTERN_BLE_MAC_SEPARATOR)) {
            name = name.replaceAll(PATTERN_BLE_MAC_SEPARATOR, "");
        }
        return name;
    }

    /**
     * Result holder whose fields default to UNKNOWN, 0 and empty. Only the outer class's decoders
     * write them, since they can reach these private fields.
     */
    public static class DeviceTypeInfo {

        private DeviceType mainType = DeviceType.UNKNOWN;
        private int middleType;
        private String specialId = "";

        public DeviceType getMainType() {
            return mainType;
        }

        public int getMiddleType() {
            return middleType;
        }

        public String getSpecialId() {
            return specialId;
        }

        @Override
        public String toString() {
            return "DeviceTypeInfo{" +
                    "mainType=" + mainType +
                    ", middleType=" + middleType +
                    ", specialId=" + specialId +
                    '}';
        }

    }

    /**
     * Inputs come from parseTypeIdByte and lie in 0..255. A positive value becomes the character
     * with that code (65 gives "A"), and only 0 becomes the digit "0".
     */
    private static String transform(int intChar) {
        return intChar > 0 ? String.format("%c", intChar) : "0";
    }

    private static int parseTypeIdByte(String id, int start, int size, int leftShift, int rightShift) {
        // 取两段相邻的十六进制数，移位相加后截取为 1 字节的数值
        int value1 = Integer.parseInt(id.substring(start, start += size), HEX_RADIX) << leftShift;
        int value2 = Integer.parseInt(id.substring(start, start += size), HEX_RADIX) >> rightShift;
        int value = value1 + value2;
        return value & 0xFF;
    }

    /**
     * Colons are removed only when the whole string is a MAC in colon form. Any other non-blank
     * text is returned unchanged, and blank input gives null.
     */
    public static String parse2DeviceId(String mac) {
        if (StringUtil.isNullOrBlank(mac)) {
            return null;
        }
        Matcher matcher = MAC_PATTERN.matcher(mac);
        return matcher.matches() ? mac.replaceAll(PATTERN_BLE_MAC_SEPARATOR, "") : mac;
    }

    public static String parse2MacAddress(String bssid) {
        //去掉bssid中的非字母数字字符，每两个字符加：
        String mac = bssid.replaceAll("[^a-zA-Z0-9]", "");
        // Anything other than 12 remaining characters returns the input untouched. Otherwise
        // "aa-bb-cc-dd-ee-ff" becomes "aa:bb:cc:dd:ee:ff:" after the regex, and substring(0, 17)
        // drops the trailing colon; case is kept. bssid must not be null.
        if (mac.length() != 12) {
            return bssid;
        }
        mac = mac.replaceAll("(.{2})", "$1:");
        return mac.substring(0, 17);
    }

    /**
     * Falls back to "0.0.0" for a null context or a failed package lookup; otherwise returns the
     * package's versionName as reported.
     */
    public static String getAppVersionName(Context srcContext) {
        if (srcContext == null) {
            return "0.0.0";
        }
        PackageManager packageManager = srcContext.getPackageManager();
        PackageInfo packInfo;
        String version = "0.0.0";
        try {
            packInfo = packageManager.getPackageInfo(srcContext.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            uSDKLogger.w("to string for get activity Version name fail! -> %s", e);
        }
        return version;
    }

    public static File getSDKCacheFile(Context context) {
        return getSDKCacheFile(context, DEFAULT_SDK_CACHE_DIR_NAME);
    }

    /**
     * Builds the path filesDir/name without creating anything on disk; a null context throws
     * IllegalArgumentException.
     */
    public static File getSDKCacheFile(Context context, String internPkgName) {
        if (context == null) {
            throw new IllegalArgumentException("Context should not be null");
        }
        return new File(String.format("%s/%s", context.getFilesDir().getAbsolutePath(), internPkgName));//模块对应内部包名
    }

    /**
     * Unparseable or null input becomes 0, so a result of 0 does not tell a real zero from a
     * failure.
     */
    public static int convert2Int(String data) {
        int num;
        try {
            num = Integer.parseInt(data);
        } catch (NumberFormatException e) {
            num = 0;
            uSDKLogger.w("convert <%d> to  Int get exception,", data);
        }
        return num;
    }

    /**
     * Blank input and an encoding failure both give an empty array, never null.
     */
    public static byte[] parse2Bytes(String data) {
        if (StringUtil.isNullOrBlank(data)) {
            return new byte[]{};
        }
        byte[] dataBytes;

        try {
            dataBytes = data.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            dataBytes = new byte[]{};
            uSDKLogger.e("");
        }

        return dataBytes;
    }

    /**
     * 无符号32位整型
     */
    public static long getUnsigned32() {
        SecureRandom random = new SecureRandom();
        int randomInt = random.nextInt();
        // Widening keeps the sign, so the mask recovers the unsigned value: -1 becomes 4294967295.
        return ((long) randomInt) & 0xFFFFFFFFL;
    }

    /**
     * 无符号16位整型
     */
    public static int getUnsigned16() {
        SecureRandom random = new SecureRandom();
        // Keeps the low 16 bits, giving 0..65535.
        return random.nextInt() & 0xFFFF;
    }

    /**
     * Both values are divided by 1000. remaining is rounded up when below timeout and down
     * otherwise, then capped at timeout/1000. For example, 2500 and 10000 give min(3, 10) = 3, and
     * 12500 and 10000 give min(12, 10) = 10.
     */
    public static int getReqtime(long remaining, long timeout) {
        return Math.min(remaining < timeout ? (int) Math.ceil(remaining / 1000.0) : (int) (remaining / 1000), (int) timeout / 1000);
    }

    public static String getTimeString() {
        Date dt = new Date();
        // Returns the current time as 17 digits from year to milliseconds. A new formatter per
        // call avoids sharing SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
        return dateFormat.format(dt);
    }

    public static String parserSoftApNameInfo(String ssid){
        if (TextUtils.isEmpty(ssid)) {
            uSDKLogger.e("parserSelfDiscoveryInfo name is empty");
            return null;
        }
        // Only names with one of three fixed prefixes are parsed; empty or other names give null.
        if (!ssid.startsWith("U-") && !ssid.startsWith("GE-") && !ssid.startsWith("Haier-u")) {
            uSDKLogger.e("parserSelfDiscoveryInfo illegal format, name = %s", ssid);
            return null;
        }
        // With exactly two dash-separated parts, the second part is returned. With three or more,
        // it returns the third part minus its first character, so "U-ABC-X1234" gives "1234".
        String[] infos = ssid.split("-");

        if (infos.length < 3) {
            String softApName = infos[1];//预留接口
            uSDKLogger.d("parserSelfDiscoveryInfo illegal format, name = %s  softApName = %s", ssid, softApName);
            return softApName;
        }
        String selfDiscoveryInfo = infos[2].substring(1);
        uSDKLogger.d("parserSelfDiscoveryInfo  name = %s  selfDiscoveryInfo = %s", ssid, selfDiscoveryInfo);
        return selfDiscoveryInfo;

    }

    public static String parserSoftApNameV2(String ssid){
        if(StringUtil.isBlank(ssid)){
            return "";
        }
        // Cuts at the first '-' found from index 2 on, which skips a dash at index 1. "U-ABC-123"
        // becomes "U-ABC", a name with no later dash is returned whole, and blank input gives an
        // empty string.
        if(ssid.length()>2 && ssid.indexOf('-', 2) >= 0){
            ssid = ssid.substring(0, ssid.indexOf('-', 2));
        }

        return ssid;
    }

    /**
     * Same split rules as parserSoftApNameInfo, except that an unknown prefix returns the name
     * unchanged instead of null; empty input still gives null.
     */
    public static String parserSoftApName(String ssid){
        if (TextUtils.isEmpty(ssid)) {
            uSDKLogger.w("parserSoftApName name is empty");
            return null;
        }
        if (!ssid.startsWith("U-") && !ssid.startsWith("GE-") && !ssid.startsWith("Haier-u")) {
            uSDKLogger.e("parserSoftApName illegal format, name = %s", ssid);
            return ssid;
        }
        String[] infos = ssid.split("-");

        if (infos.length < 3) {
            String softApName = infos[1];
            uSDKLogger.d("parserSoftApName illegal format, name = %s  softApName = %s", ssid, softApName);
            return softApName;
        }
        String softApName = infos[2].substring(1);
        uSDKLogger.d("parserSoftApName  name = %s  selfDiscoveryInfo = %s", ssid, softApName);
        return softApName;
    }

    public static String getGatewayId() {
        return mGatewayId;
    }

    public static void setGatewayId(String mGatewayId) {
        SDKUtils.mGatewayId = mGatewayId;
    }
}
