package com.galdarix.library.common.util;

import com.galdarix.library.common.logger.uSDKLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Digests, signatures and decryption used by the SDK. Hex results are lower case.
 */
public class Encrypt {

    private Encrypt() {
    }

    private static String hex(byte[] data) {
        return StringUtil.binary2Hex(data).toLowerCase();
    }

    private static String digest(String algorithm, byte[] data) {
        try {
            return hex(MessageDigest.getInstance(algorithm).digest(data));
        } catch (Exception e) {
            uSDKLogger.e("%s digest failed: %s", algorithm, e);
            return null;
        }
    }

    /**
     * MD5 of the UTF-8 bytes of s as 32 hex digits; null for null.
     */
    public static String md5(String s) {
        return s == null ? null : digest("MD5", s.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The id hash of the SDK (MD5, 32 hex digits).
     */
    public static String hash(String s) {
        return md5(s);
    }

    public static String sha1(String s) {
        return s == null ? null : digest("SHA-1", s.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * SHA-256 of data as hex.
     */
    public static String digest(byte[] data) {
        return data == null ? null : digest("SHA-256", data);
    }

    /**
     * MD5 of a file's content; null when it cannot be read.
     */
    public static String fileMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            return hex(md.digest());
        } catch (Exception e) {
            uSDKLogger.e("file md5 failed: %s", e);
            return null;
        }
    }

    /**
     * Signature of a firmware file: the digest digestAlg (e.g. "SHA-256", "MD5") of its first size bytes,
     * deciphered first when a key is given (key and keyAlg as FotaManager.decodeFile hands them to
     * decipher), so it is the digest of the package the device gets. Hex, or null when it cannot be computed.
     */
    public static String sign(File file, String key, String keyAlg, long size, String digestAlg) {
        try {
            byte[] data = FileUtils.readFileToByteArray(file);
            if (StringUtil.isNotBlank(key)) {
                data = decipher(data, key, keyAlg);
            }
            int length = size > 0 ? (int) Math.min(size, data.length) : data.length;
            MessageDigest md = MessageDigest.getInstance(digestAlg);
            md.update(data, 0, length);
            return hex(md.digest());
        } catch (Exception e) {
            uSDKLogger.e("sign file failed: %s", e);
            return null;
        }
    }

    /**
     * AES/CBC/PKCS5Padding decryption with a UTF-8 key and iv; null on failure.
     */
    public static byte[] decipher(byte[] data, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return cipher.doFinal(data);
        } catch (Exception e) {
            uSDKLogger.e("decipher failed: %s", e);
            return null;
        }
    }
}
