package com.galdarix.library.sumhttp.utils;

import com.galdarix.library.common.util.Encrypt;

import java.nio.charset.StandardCharsets;

/**
 * Request signs of the cloud: SHA-256 (lower-case hex) of the url path, the body without spaces,
 * tabs and line breaks, the app id, the app key and the timestamp header, in that order. A null
 * body signs as an empty one.
 */
public class SignUtil {

    private SignUtil() {
    }

    public static String getDeviceCenterSign(String appId, String appKey, String timestamp, String body, String path) {
        return sign(appId, appKey, timestamp, body, path);
    }

    public static String getOpenPlatformSign(String appId, String appKey, String timestamp, String body, String path) {
        return sign(appId, appKey, timestamp, body, path);
    }

    private static String sign(String appId, String appKey, String timestamp, String body, String path) {
        String content = body == null ? "" : body.replaceAll("[ \t\r\n]", "");
        String text = path + content + appId + appKey + timestamp;
        return Encrypt.digest(text.getBytes(StandardCharsets.UTF_8));
    }
}
