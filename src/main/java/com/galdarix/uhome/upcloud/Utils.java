/*
 * Helpers for the networking layer: hex and digest formatting, a body-level logging interceptor, a
 * wrapping sequence counter, a coarse network-quality check, reading request and response bodies
 * as text, and the sizing of UpCloud's shared connection pool.
 */
package com.galdarix.uhome.upcloud;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;
import okio.BufferedSource;

public class Utils {

    /**
     * Return codes of getNetworkState; NETWORK_NONE is returned only when no ConnectivityManager
     * is available.
     */
    public static final int NETWORK_BAD = 0;
    public static final int NETWORK_NORMAL = 1;
    public static final int NETWORK_WEAK = 2;

    public static final int NETWORK_NONE = -1;

    /**
     * Mobile subtypes that getNetworkState rates as weak.
     */
    private final static List<Integer> weakMobileNetworkSubTypeList = Arrays.asList(
            TelephonyManager.NETWORK_TYPE_GPRS,             // gprs
            TelephonyManager.NETWORK_TYPE_CDMA,             // cdma（电信2g）
            TelephonyManager.NETWORK_TYPE_EDGE,             // edge
            TelephonyManager.NETWORK_TYPE_1xRTT,            // xrtt
            TelephonyManager.NETWORK_TYPE_IDEN              // iden
    );

    /**
     * Used by UpCloud's shared ConnectionPool, with KEEP_ALIVE_DURATION read in minutes.
     */
    public static final int MAX_IDLE_CONNECTION = 32;
    public static final int KEEP_ALIVE_DURATION = 5;

    /**
     * Each byte becomes two lowercase hex digits, high nibble first; e.g. -1 promotes to an int,
     * masks to 0xf0 and 0x0f, giving 15 and 15, so "ff". An empty array gives an empty string.
     */
    public static String binaryToHexString(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();
        for (byte src : bytes) {
            char[] Buffer = new char[2];
            Buffer[0] = "0123456789abcdef".charAt((src & 0xf0) >> 4);
            Buffer[1] = "0123456789abcdef".charAt((src & 0x0f));
            hexString.append(Buffer[0]);
            hexString.append(Buffer[1]);
        }
        return hexString.toString();
    }

    public static HttpLoggingInterceptor createLoggingInterceptor() {
        // Messages are dropped until UpCloudLog is initialized, so clients built before then log
        // nothing.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> {
            if (UpCloudLog.isInitialized()) {
                UpCloudLog.logger().debug(message);
            }
        });
        // BODY level logs headers and full bodies of every request and response.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        return logging;
    }

    /**
     * Generate sequential ID with a prefix, its last 6 chars are module serial number.
     */
    private final static AtomicInteger SERIAL_NUMBER = new AtomicInteger();

    public static String generateSequenceId(String prefix) {
        // Takes the current value, then resets the counter to 0 once it reaches 1000000, so
        // numbers cycle from 0 to 999999; e.g. prefix "A" and serial 42 give "A000042".
        int serialNumber = SERIAL_NUMBER.getAndIncrement();
        SERIAL_NUMBER.compareAndSet(1000000, 0);
        return String.format(Locale.US, "%s%06d", prefix, serialNumber);
    }

    public static int getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return NETWORK_NONE;
        }
        // Kept when there is no active network or it is not connected.
        int result = NETWORK_BAD;
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Requires {@link android.Manifest.permission#ACCESS_NETWORK_STATE} permission.
        if (networkInfo != null && networkInfo.isConnected()) {
            // 2G-class mobile subtypes count as weak.
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE &&
                    weakMobileNetworkSubTypeList.contains(networkInfo.getSubtype())) {
                result = NETWORK_WEAK;
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 &&
                    networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_GSM) {
                // On API levels above N_MR1, a GSM subtype also counts as weak, whatever the
                // network type.
                result = NETWORK_WEAK;
            } else {
                // Any other connected network is normal.
                result = NETWORK_NORMAL;
            }
        }
        return result;
    }

    public static String getRequestBodyAsString(Request request) throws IOException {
        RequestBody requestBody = request.body();
        // A request without a body gives null.
        if (requestBody == null) {
            return null;
        }
        Buffer buffer = new Buffer();
        // Serializes the body into a fresh buffer, which is then decoded as UTF-8.
        requestBody.writeTo(buffer);

        return buffer.readUtf8();
    }

    public static String getResponseBodyAsString(Response response) throws IOException {
        BufferedSource source = response.body().source();
        // Requesting Long.MAX_VALUE buffers the whole body; reading a clone of the buffer leaves
        // the body unconsumed for later readers.
        source.request(Long.MAX_VALUE);
        return source.buffer().clone().readString(UpCloudConstants.UTF_8);
    }

    /**
     * e.g. null, an empty string and " \t" are blank, while " a" is not.
     */
    public static boolean isBlank(CharSequence cs) {
        if (cs == null) {
            return true;
        }
        int strLen = cs.length();
        if (strLen == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 计算某字符串的MD5
     *
     * @param content 要计算的字符串
     * @return 输入字符串的MD5 小写
     */
    public static String md5(String content) {
        StringBuffer md5StrBuff = new StringBuffer();

        try {
            MessageDigest md5;
            // Gives 32 lowercase hex digits; each byte below 0x10 gets a leading zero, e.g. 0x0a
            // becomes "0a".
            md5 = MessageDigest.getInstance("md5");
            byte[] byteArray = content.getBytes(UpCloudConstants.UTF_8);
            byte[] md5Bytes = md5.digest(byteArray);
            for (byte md5Byte : md5Bytes) {
                String hex = Integer.toHexString(0xff & md5Byte);
                if (hex.length() == 1) {
                    md5StrBuff.append("0").append(hex);
                } else {
                    md5StrBuff.append(hex);
                }
            }
        } catch (Exception e) {
            // On any exception the stack trace is printed and whatever was appended so far is
            // returned.
            e.printStackTrace();
        }
        return md5StrBuff.toString();

    }

    public static String sha256(String content) {
        StringBuffer sha256StrBuff = new StringBuffer();

        try {
            // Same hex formatting as md5, giving 64 lowercase hex digits.
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            byte[] byteArray = content.getBytes(UpCloudConstants.UTF_8);
            byte[] md5Bytes = messageDigest.digest(byteArray);
            for (byte md5Byte : md5Bytes) {
                String hex = Integer.toHexString(0xff & md5Byte);
                if (hex.length() == 1) {
                    sha256StrBuff.append("0").append(hex);
                } else {
                    sha256StrBuff.append(hex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sha256StrBuff.toString();
    }
}
