/*
 * Static helpers for a device plugin. They keep two pieces of shared static state: the app version
 * flavour and a flag for adapting device ids. They turn device type codes into decimal or
 * zero-padded hex strings, pull main and middle type codes out of long hex type-id strings, read
 * the server environment from manifest meta-data, and fetch the storage instance. Call
 * setAppVersion first; until then both version checks return false because the field is null.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.config.ServerEnv;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.AppVersion;
import com.galdarix.uhome.uplus.storage.UpStorage;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;
import com.galdarix.uhome.usdk.api.uSDKDeviceTypeConst;

public class UsdkPluginUtils {

    private static AppVersion appVersion;
    /**
     * When true, getDiscoveryDeviceId shortens ids to their last four characters. While false, ids
     * pass through unchanged.
     */
    private static boolean isNeedAdapterDeviceId = false;
    public static AppVersion getAppVersion() {
        return appVersion;
    }

    public static void setAppVersion(AppVersion appVersion) {
        UsdkPluginUtils.appVersion = appVersion;
    }

    public static boolean isLiteVersion(){
        return appVersion == AppVersion.CHINA_LITE_VERSION;
    }

    public static boolean isOutSeaPlatform(){
        return appVersion == AppVersion.OUT_SEA_VERSION;
    }

    /**
     * Returns "" for a null type, otherwise the decimal text of its id.
     */
    public static String getBigClass(uSDKDeviceTypeConst bigType) {
        UsdkPluginLog.logger().info("DiscoverManager getBigClass bigType is {}", bigType);
        String bigClass = "";

        if (bigType != null) {
            bigClass = convertIntToString(bigType.getId());
        }
        UsdkPluginLog.logger().info("DiscoverManager getBigClass bigClass is {}", bigClass);
        return bigClass;
    }

    public static String getMiddleClass(int middleType) {
        UsdkPluginLog.logger().info("DiscoverManager getMiddleClass middleType is {}", middleType);

        return convertIntToString(middleType);

    }

    /**
     * Gives the decimal text of the value, for example 12 becomes "12". The empty default is
     * returned only if conversion throws.
     */
    public static String convertIntToString(int bigClass) {
        String bigClassStr = "";
        try {
            bigClassStr = String.valueOf(bigClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bigClassStr;
    }

    /**
     * Produces lowercase hex padded to two digits, so 10 gives "a" then "0a". Longer values stay
     * unpadded, so 300 gives "12c". The unknown id yields "".
     */
    public static String getBigClassStr(int bigType) {
        UsdkPluginLog.logger().info("DiscoverManager getBigClassStr bigType is {}", bigType);
        if(bigType == uSDKDeviceTypeConst.UNKNOWN.getId()) {
            return "";
        }

        String bigClassStr = Integer.toHexString(bigType);
        if (bigClassStr.length() == 1) {
            bigClassStr = ("0" + bigClassStr);
        }
        return bigClassStr;
    }

    /**
     * Pads hex to three digits, so 5 gives "005" and 26 gives "1a" then "01a". Values of three or
     * more digits are left as they are.
     */
    public static String getMiddleClassStr(int middleType) {
        UsdkPluginLog.logger().info("DiscoverManager getBigClassStr midType is {}", middleType);
        if(middleType == uSDKDeviceTypeConst.UNKNOWN.getId()) {
            return "";
        }
        String bigClassStr = Integer.toHexString(middleType);
        if(bigClassStr.length() == 1){
            bigClassStr = ("00" + bigClassStr);
        }else if(bigClassStr.length() == 2){
            bigClassStr = ("0" + bigClassStr);
        }
        return bigClassStr;
    }

    /**
     * Needs a hex-only id of at least 30 characters, otherwise returns -1. Ids starting with "0"
     * read two hex characters at index 14 and the next two. Other ids read one character at index
     * 16 and the one after it.
     */
    public static int parseMainTypeCodeFromTypeId(String deviceTypeId) {
        if (isLetterDigit(deviceTypeId)
                && deviceTypeId != null
                && !deviceTypeId.isEmpty()
                && deviceTypeId.length() >= 30) {
            return deviceTypeId.startsWith("0") ? parseTypeIdByte(deviceTypeId, 14, 2, 2, 6) : parseTypeIdByte(deviceTypeId, 16, 1, 4, 0);
        }
        return -1;
    }

    public static int parseMiddleTypeCodeFromTypeId(String deviceTypeId) {
        if (isLetterDigit(deviceTypeId)
                && deviceTypeId != null
                && !deviceTypeId.isEmpty()
                && deviceTypeId.length() >= 30){
                // Reads two positions later than the main code. In the "0" form, its high byte is
                // the same pair the main code shifts into its low bits.
                return deviceTypeId.startsWith("0") ? parseTypeIdByte(deviceTypeId, 16, 2, 2, 6) : parseTypeIdByte(deviceTypeId, 18, 1, 4, 0);
            }
        return -1;
    }

    public static boolean isLetterDigit (String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // Accepts one or more hex digits in either case and nothing else.
        String regex = "^[a-f0-9A-F]+$";
        return str.matches(regex);
    }

    public static String getDiscoverDeviceWifiName(String deviceName) {
        return "U-" + deviceName;
    }

    /**
     * Any other platform, including null, gives "".
     */
    public static String getPlatformName(PluginPlatform platform) {
        if (platform == PluginPlatform.Flutter) {
            return "Flutter";
        } else if(platform == PluginPlatform.Nebula) {
            return "H5";
        }
        return "";
    }

    private static int parseTypeIdByte(String typeId, int pos, int length, int bigTypeMove, int midMove) {
        int samePart = Integer.parseInt(typeId.substring(pos, pos + length), 16);
        // Addition binds tighter than the bitwise AND, so this computes ((high << bigTypeMove) +
        // (low >> midMove)) & 255. For example, "12" and "c0" give 72 + 3 = 75, and one-character
        // 'a' and '3' give 160 + 3 = 163.
        return (samePart << bigTypeMove) + (Integer.parseInt(typeId.substring(pos + length, pos + 2 * length), 16) >> midMove) & 255;
    }

    public static ServerEnv getServerEnv(Context appContext) {
        try {
            ApplicationInfo appInfo = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            // A manifest without meta-data makes metaData null. The resulting NullPointerException
            // is caught and EV_UNKNOWN returned.
            String env = appInfo.metaData.getString("SVR_ENVIRONMENT");
            for (ServerEnv serverEnv: ServerEnv.values()) {
                if (TextUtils.equals(env, serverEnv.getType())) {
                    return serverEnv;
                }
            }
        } catch (Exception e) {
            UsdkPluginLog.logger().warn("get meta error, exception = {}", e);
        }
        // Reached both after an exception and when no enum type equals the stored value.
        UsdkPluginLog.logger().debug("get Environment error please check AndroidManifest has defined meta-data SVR_ENVIRONMENT");
        return ServerEnv.EV_UNKNOWN;
    }

    public static String getDiscoveryDeviceId(String deviceId) {
        UsdkPluginLog.logger().warn("DiscoverManager getDiscoveryDeviceId, deviceId = {}, isNeedAdapterDeviceId = {}", deviceId,isNeedAdapterDeviceId);
        if(deviceId == null || deviceId.isEmpty()) {
            return "";
        }
        if(!isNeedAdapterDeviceId){
            return deviceId;
        }
        // Ids of four or more characters keep only their last four, so "ABCDEF12" becomes "EF12".
        // Shorter ids are returned whole.
        String id = deviceId;
        int length = deviceId.length();
        if(length >= 4) {
            id = deviceId.substring(length - 4);
        }
        UsdkPluginLog.logger().warn("DiscoverManager getDiscoveryDeviceId, id = {}", id);
        return id;
    }

    /**
     * Returns null if the injection throws, so callers must check for null.
     */
    public static UpStorage getUpStorage() {
        try {
            return  UpStorageInjection.INSTANCE.getStorage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
