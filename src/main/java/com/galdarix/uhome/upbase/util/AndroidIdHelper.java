/*
 * Builds a stable device identifier. It reads ANDROID_ID, validates it, joins it as
 * brand_model_id, MD5-hashes it to hex and stores the result in private SharedPreferences. Control
 * flows getDeviceIdentifier → stored value check → getRawDeviceIdentifier → getAndroidId →
 * isValidAndroidId, then calculateMD5, then a write to prefs. Both public entry points read the
 * "isGuestMode" flag from UpStorageInjection storage, defaulting to true, and return no identifier
 * in guest mode. Whenever the raw id or its hash is unavailable, ClientId supplies the value
 * instead.
 */
package com.galdarix.uhome.upbase.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;

import java.security.MessageDigest;

public class AndroidIdHelper {
    private static final String TAG = "AndroidIdHelper";

    /**
     * Prefs file and key hold the one identifier per install. They must stay unchanged, or every
     * device gets a new identifier on its next call.
     */
    private static final String PREFS_NAME = "device_identifier_prefs";
    private static final String KEY_DEVICE_IDENTIFIER_MD5 = "device_identifier_md5";

    // 常见的无效 Android ID 值（全局统一定义）
    private static final String INVALID_ANDROID_ID_9774 = "9774d56d682e549c";
    private static final String INVALID_ANDROID_ID_UNKNOWN = "unknown";
    private static final String INVALID_ANDROID_ID_NULL_STRING = "null";
    /**
     * Compared with equals, unlike the other known values which use equalsIgnoreCase. Case makes
     * no difference for an all-digit value.
     */
    private static final String INVALID_ANDROID_ID_ZEROS = "0000000000000000";

    /**
     * Compared against the trimmed id. For example, "abc123" (6 chars) is rejected, while
     * "abc12345" (8) moves on to the value and hex checks.
     */
    private static final int MIN_VALID_LENGTH = 8;

    /**
     * Returns null for null or empty input, and also when digesting throws. getDeviceIdentifier
     * then falls back to ClientId. The bytes come from the platform default charset, so the same
     * input hashes the same only under that charset.
     */
    private static String calculateMD5(String input) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        String md5 = null;
        try {
            MessageDigest md;
            md = MessageDigest.getInstance("MD5");
            md5 = UpBaseHelper.bytes2HexStr(md.digest(input.getBytes()));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return md5;
    }

    /**
     * 验证 Android ID 是否有效。
     * 有效的 Android ID 应该是至少 8 位的十六进制字符串，且不是常见的无效值。
     *
     * @param androidId 待验证的 Android ID
     * @return 如果 Android ID 有效返回 true，否则返回 false
     */
    private static boolean isValidAndroidId(String androidId) {
        if (androidId == null || androidId.trim().isEmpty()) {
            return false;
        }

        // Only this local copy is trimmed. getAndroidId still returns the caller's original,
        // untrimmed string when it passes.
        androidId = androidId.trim();

        // 检查是否为空或过短
        if (androidId.length() < MIN_VALID_LENGTH) {
            return false;
        }

        // 检查是否为已知的无效值
        if (INVALID_ANDROID_ID_9774.equalsIgnoreCase(androidId) ||
            INVALID_ANDROID_ID_UNKNOWN.equalsIgnoreCase(androidId) ||
            INVALID_ANDROID_ID_NULL_STRING.equalsIgnoreCase(androidId) ||
            INVALID_ANDROID_ID_ZEROS.equals(androidId)) {
            return false;
        }

        // 检查是否为有效的十六进制字符串
        if (!androidId.matches("^[0-9a-fA-F]+$")) {
            return false;
        }

        return true;
    }

    public static String getAndroidId(Context context) {

        // The flag defaults to true, so an unset flag counts as guest mode and yields null here.
        if (UpStorageInjection.INSTANCE.getStorage().getBooleanValue("isGuestMode", true)) {
            return null;
        }

        if (context == null) {
            return null;
        }

        String androidId = null;
        try {
            // A null result, an invalid value, or any exception from the resolver all leave null
            // for the caller.
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // 验证 androidId 是否有效
            if (!isValidAndroidId(androidId)) {
                androidId = null;
            }
        } catch (Exception ignore) {
        }

        return androidId;
    }

    public static String getDeviceIdentifier(Context context) {

        if (context == null) {
            return null;
        }

        // Guest mode returns "" rather than null, so callers can tell it apart from a null
        // context. Nothing is stored in that case.
        if (UpStorageInjection.INSTANCE.getStorage().getBooleanValue("isGuestMode", true)) {
            Log.e(TAG, "getDeviceIdentifier isGuest = true, return empty");
            return "";
        }

        try {
            // 获取 SharedPreferences
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            String md5Hash = prefs.getString(KEY_DEVICE_IDENTIFIER_MD5, null);
            Log.e(TAG, "Has Stored Identifier = " + md5Hash);

            // 如果已存在，直接使用
            if (!TextUtils.isEmpty(md5Hash)) {
                return md5Hash;
            }

            // 获取原始设备标识符
            String rawIdentifier = getRawDeviceIdentifier(context);
            if (rawIdentifier == null) {
                Log.e(TAG, "getRawDeviceIdentifier Identifier = null");
                md5Hash = ClientId.getInstance().get();
            } else {
                // 计算 MD5
                md5Hash = calculateMD5(rawIdentifier);
                Log.e(TAG, "calculateMD5 md5Hash = " + md5Hash);

                if (md5Hash == null) {
                    md5Hash = ClientId.getInstance().get();
                }
            }

            Log.e(TAG, "Stored md5Hash = " + md5Hash);

            // 持久化到 SharedPreferences
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_DEVICE_IDENTIFIER_MD5, md5Hash);
            editor.apply();

            return md5Hash;

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            // On an exception the ClientId value is returned but not stored, so the next call
            // tries the whole computation again.
            return ClientId.getInstance().get();
        }

    }

    /**
     * 获取原始设备标识符
     * 格式：{brand}_{model}_{AndroidID}
     */
    private static String getRawDeviceIdentifier(Context context) {
        // 获取 Android ID
        String androidId = getAndroidId(context);
        // Guest mode or an invalid ANDROID_ID both end here, making the caller use ClientId.
        if (androidId == null) {
            return null;
        }

        try {
            // 获取品牌
            String brand = Build.BRAND != null ? Build.BRAND : "";

            // 获取型号
            String model = Build.MODEL != null ? Build.MODEL : "";

            // 按照格式拼接：{brand}_{model}_{AndroidID}
            StringBuilder sb = new StringBuilder();
            // For example, brand "BRAND", model "M1" and id "0123456789abcdef" give
            // "BRAND_M1_0123456789abcdef". A null Build field becomes "", as in
            // "_M1_0123456789abcdef".
            sb.append(brand)
                    .append('_')
                    .append(model)
                    .append('_')
                    .append(androidId);

            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
