/*
 * Static helpers that forward to native cipher and MD5 routines, converting between Base64 text
 * and raw bytes.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.usdk.base.service.SDKBaseNativeService;

public class UWTSecurity {

    public static byte[] decrypt(String key, byte[] buffer) {
        // The key arrives as Base64 text and is decoded to raw bytes before the native call;
        // encrypt does the same.
        byte[] ukey = StringUtil.decodeByBase64(key);
        return SDKBaseNativeService.getInstance().ussDecrypt(ukey, buffer);
    }

    public static byte[] encrypt(String key, byte[] buffer) {
        byte[] ukey = StringUtil.decodeByBase64(key);
        return SDKBaseNativeService.getInstance().ussEncrypt(ukey, buffer);
    }

    public static String md5(byte[] buffer) {
        // The digest bytes are returned as Base64 text, not hex.
        byte[] bytes = SDKBaseNativeService.getInstance().ussMD5(buffer);
        return StringUtil.encodeByBase64(bytes);
    }
}
