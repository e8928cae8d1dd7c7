/*
 * Resolves and caches a per-device client id, and offers small device, location and permission
 * queries. getClientId runs under a lock and first returns the in-memory id. Otherwise
 * resolveClientId reuses the id stored in SharedStore under "CLIENTID", unless it fails the format
 * check or, where the serial cannot be used, equals the hash built from Build fields. If the
 * stored id is rejected, a new one is hashed from oaid, or from a random UUID plus the time. A
 * non-empty result is upper-cased, kept in RAM and written back by persistClientId, and
 * clientIdSource records which path produced it.
 */
package com.galdarix.library.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;

import java.security.SecureRandom;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

public class AndroidDeviceUtil {

    /**
     * 获取设备唯一ID
     */
    private static String clientId = null;
    private static SecureRandom secureRandom = new SecureRandom();
    /**
     * Flips to true on the first persist attempt, so later calls in this loaded class skip storing
     * even when given a different id.
     */
    private static AtomicBoolean persistGuard = new AtomicBoolean(false);
    private static String oaid = "";


    /**
     * Read once in the static block below, so isLowEndDevice reports true for 4 or fewer
     * processors as seen at class load.
     */
    private static final int processorCount;
    public static boolean isLowEndDevice() {
        return processorCount <= 4;
    }

    static {
        processorCount = Runtime.getRuntime().availableProcessors();
    }

    private static Object clientIdLock = new Object();

    private static final int UNKNOWN = -1;
    private static final int USE_CACHED = 1;
    private static final int USE_OAID = 4;

    /**
     * Written only by resolveClientId and read by getDCIDFrom; it stays UNKNOWN until the first
     * resolve.
     */
    private static int clientIdSource = UNKNOWN;

    public static String getClientId(Context ctx) {
        synchronized (clientIdLock){

            if (ctx == null) {
                throw new IllegalArgumentException("context should not be null");
            }

            // clientId is only ever assigned a non-empty value, so an empty result is not cached
            // and the next call resolves again.
            if (!TextUtils.isEmpty(clientId)) {
                uSDKLogger.i("get client id from RAM");
                return clientId;
            }
            String cid = resolveClientId(ctx);

            if (!TextUtils.isEmpty(cid)) {
                cid = cid.toUpperCase();
                clientId = cid;
                persistClientId(ctx, clientId);
            }else{
                // Turns a null or empty resolve result into "", so callers never receive null.
                cid = "";
                uSDKLogger.d("get client id fail!!!");
            }

            return cid;
        }
    }

    private static String resolveClientId(Context ctx) {

        // readCachedClientId never yields null, which matters because Pattern.matches below would
        // throw on null.
        String cachedId = readCachedClientId(ctx);
        // a cached id is only reused if it is 32 alphanumeric characters
        if (Pattern.matches("^[a-zA-Z0-9]{32}$", cachedId) && isCachedClientIdValid(ctx, cachedId)) {
            uSDKLogger.i("found cached clientId:%s", cachedId);
            clientIdSource = USE_CACHED;
            return cachedId;
        }

        // Reached when the stored id is missing, malformed or rejected; the new id is not compared
        // with the old one.
        String clientId = makeOaidClientId();
        clientIdSource = USE_OAID;
        uSDKLogger.i("generate new clientId:%s", clientId);
        return clientId;
    }

    private static String makeUuidClientId() {
        // The UUID text and the current millis are joined, upper-cased and hashed, so each call
        // gives a different id.
        return Encrypt.hash((new StringBuffer().append(UUID.randomUUID().toString()).append(System.currentTimeMillis()).toString()).toUpperCase());
    }

    private static String makeOaidClientId(){

        // An oaid made only of zeros and hyphens counts as unusable: "0000-0000" becomes
        // "00000000", which matches ^[0]+$, so the UUID path is taken.
        if (TextUtils.isEmpty(oaid) || oaid.replace("-", "").matches("^[0]+$")) {
            uSDKLogger.d("make clientId with oaid way error");
            uSDKLogger.i("make clientId with uuid way");
            return makeUuidClientId();
        }else{
            uSDKLogger.i("make clientId with oaid way");
        }
        return Encrypt.hash(oaid.toUpperCase());
    }

    private static String readCachedClientId(Context context){
        String clientId = readStoredClientId(context);
        // Maps both null and empty to "", so callers can treat "" as meaning no stored id.
        if (clientId != null && clientId.length() > 0) {
            uSDKLogger.i("found cached clientId form SharedStore:%s", clientId);
            return clientId;
        }
        return "";
    }

    private static String readStoredClientId(Context context) {
        return SharedStore.getInstance(context).getString("CLIENTID", "");
    }

    private static boolean isCachedClientIdValid(Context ctx, String clientId) {

        if (TextUtils.isEmpty(clientId)) {
            return false;
        }
        // The serial-hash comparison only runs where isSerialUsable is false; where it is true,
        // any non-empty id passes.
        if (!isSerialUsable(ctx)) {
            String clientIdWithSerialWay = makeSerialClientId();
            uSDKLogger.i("bad dcid show:"+clientIdWithSerialWay);
            // Comparison ignores case because stored ids are upper-cased, while the hash output
            // case is not controlled here.
            if (clientId.equalsIgnoreCase(clientIdWithSerialWay)) {
                uSDKLogger.i(" dcid<%s> equal to serial way, so is bad dcid", clientId);
                return false;
            }
        }
        return true;
    }

    private static void persistClientId(Context ctx, String clientId) {

        // Only the caller that changes the flag from false to true goes on; every later call
        // returns here.
        if (!persistGuard.compareAndSet(false, true)) {
            return;
        }

        storeClientId(ctx, clientId);

        // The external attempt runs only while the stored flag is false, and its boolean result is
        // written back.
        if (!SharedStore.getInstance(ctx).getBoolean("isPersistClient2ExternalSuccess", false)) {
            boolean isPersistClient2ExternalSuccess = isPersistedToExternal(ctx, clientId);
            SharedStore.getInstance(ctx).putBoolean("isPersistClient2ExternalSuccess", isPersistClient2ExternalSuccess);
        }
    }

    private static void storeClientId(Context context, String clientId) {
        SharedStore.getInstance(context).putString("CLIENTID", clientId);
    }

    private static String makeSerialClientId() {

        StringBuffer deviceUniqueSrc = new StringBuffer();
        // Serial and hardware fields are concatenated without separators, so the input is fixed
        // for a given device and build.
        deviceUniqueSrc.append(Build.SERIAL).append(Build.BOARD).append(Build.BRAND).append(Build.DEVICE).append(Build.HARDWARE).append(Build.MANUFACTURER).append(Build.PRODUCT).append(Build.MODEL);
        return Encrypt.hash(deviceUniqueSrc.toString().toUpperCase());
    }

    private static boolean isSerialUsable(Context context) {

        if (context == null) {
            return false;
        }

        // Device API above 28 rules the serial out; for example, SDK_INT 29 returns false here.
        if (Build.VERSION.SDK_INT > 28) {
            uSDKLogger.i("version SDK_INT is %d so unusable serial", Build.VERSION.SDK_INT);
            return false;
        }

        ApplicationInfo appInfo = context.getApplicationInfo();
        if (appInfo == null) {
            return false;
        }

        // Even on an older device, an app targeting above 27 is treated as unable to use the
        // serial.
        if (appInfo.targetSdkVersion > 27) {
            uSDKLogger.i("targetSdkVersion is %d so unusable serial", appInfo.targetSdkVersion);
            return false;
        }

        return true;
    }

    public static boolean hasPermission(final Context ctx, String permission) {
        boolean allowed = false;
        try {
            // Checks the permission for this app's own package; any exception leaves allowed as
            // false.
            int ret = ctx.getPackageManager().checkPermission(permission, ctx.getPackageName());
            allowed = ret == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {

        }
        return allowed;
    }

    private static boolean isPersistedToExternal(Context ctx, String clientId) {
        return false;
    }

    /**
     * Whether the app holds permission (a null ctx counts as not held).
     */
    public static boolean checkPermissions(Context ctx, String permission) {
        return ctx != null && ctx.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Android 5.x and older counts as a low platform: the SDK then uses smaller buffers and
     * slower polling.
     */
    public static boolean isLowPlatform() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Whether GPS or network location is switched on.
     */
    public static boolean isLocationEnable(Context ctx) {
        try {
            LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        } catch (Exception e) {
            return false;
        }
    }

    public static String getAndroidID(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The device client id (DCID), the same as {@link #getClientId(Context)}.
     */
    public static String getDCID(Context ctx) {
        return getClientId(ctx);
    }

    /**
     * Where the client id came from: 1 cached, 4 made anew, -1 not resolved yet.
     */
    public static int getDCIDFrom() {
        return clientIdSource;
    }

    /**
     * A freshly made client id, upper case, not stored.
     */
    public static String getNewClientId(Context ctx) {
        // Uses the same oaid-or-UUID choice as resolveClientId but leaves clientId, clientIdSource
        // and storage untouched.
        return makeOaidClientId().toUpperCase();
    }


}
