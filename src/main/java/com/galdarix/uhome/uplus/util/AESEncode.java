/*
 * AES string helpers plus hex conversion utilities. encryptCbc and decryptCBC form a pair: both
 * build the key from the raw bytes of a fixed string and the IV from a fixed string, and
 * ciphertext travels as hex, written lowercase and read in either case by parseHexStr2Byte.
 * decrypt uses the ECB transformation with a key that initSecretKey derives from a fixed seed in a
 * way that depends on the Android version. Every public cipher method catches all exceptions,
 * prints the stack trace and returns null.
 */
package com.galdarix.uhome.uplus.util;

import android.os.Build;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密解密
 */

public class AESEncode {
    private static final String KEY_PREFERECE = "KEY_PLACEHOLDER1";
    private static final String KEY_ALGORITHM = "AES";
    private static final String CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";
    private static final String HEX = "0123456789ABCDEF";

    /**以下就是 CBC模式 (加入向量IV,增强安全性)*/
    private static final String KEY_PREFERECE_CBC = "KEY_PLACEHOLDER2";
    //AES/CBC/PKCS5Padding 加密转换，其中cbc就是加入向量
    private static final String CIPHER_ALGORITHM_CBC = "AES/CBC/PKCS5Padding";
    //向量iv
    private static final String IV_CBC = "0102030405060708";
    /**
     * From Android P on, the key is 32 bytes from InsecureSHA1KeyDerivator (AES-256); below P,
     * KeyGenerator draws 128 bits (AES-128) from a SHA1PRNG SecureRandom obtained from
     * CryptoProvider and seeded with the string, so key length depends on the running version.
     */
    private static Key initSecretKey(String seed) throws NoSuchAlgorithmException, NoSuchProviderException {

        SecretKeySpec keySpec = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            byte[] dataBytes = InsecureSHA1KeyDerivator.deriveInsecureKey(seed.getBytes(),32);
            keySpec = new SecretKeySpec(dataBytes, KEY_ALGORITHM);
        }else {
            KeyGenerator keyGen = KeyGenerator.getInstance(KEY_ALGORITHM);
            SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", new CryptoProvider());
            sr.setSeed(seed.getBytes());
            // 初始化为128位，不同平台生成的key可能不一样
            keyGen.init(128, sr);
            byte[] encodeFormat = keyGen.generateKey().getEncoded();

            //返回基本编码格式的密钥
            keySpec = new SecretKeySpec(encodeFormat, KEY_ALGORITHM);
        }

        return keySpec;
    }

    /**
     * The string's bytes are used directly as the key, so their length must be 16, 24 or 32 or
     * cipher.init throws, which the callers turn into a null result.
     */
    private static Key initSecretKeyCbc(String key) throws NoSuchAlgorithmException, NoSuchProviderException {
        return new SecretKeySpec(key.getBytes(), KEY_ALGORITHM);
    }

    public static String encryptCbc(String content) {
        try {
            //生成密钥和IV参数
            Key secretKey = initSecretKeyCbc(KEY_PREFERECE_CBC);
            AlgorithmParameterSpec paramSpec = new IvParameterSpec(getIv());
            //实例化
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM_CBC);
            //使用密钥初始化，设置为加密模式
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, paramSpec);
            // 执行操作
            byte[] result = cipher.doFinal(content.getBytes("utf-8"));
            // 返回加密后的16进制字符串
            return parseByte2HexStrLowerCase(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static byte[] getIv(){
        // The IV must be exactly 16 bytes, one AES block, or CBC init fails; IV_CBC holds 16 ASCII
        // characters.
        byte[] iv = IV_CBC.getBytes();
        return  iv;
    }
    /**
     * Expects uppercase or lowercase hex; an empty string makes parseHexStr2Byte return null,
     * doFinal then throws on the null input, and the method returns null.
     */
    public static String decrypt(String content) {
        try {
            //实例化
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            //使用密钥初始化，设置为解密模式
            cipher.init(Cipher.DECRYPT_MODE, initSecretKey(KEY_PREFERECE));
            // 执行操作
            byte[] result = cipher.doFinal(parseHexStr2Byte(content));
            return new String(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decryptCBC(String content) {
        try {
            Key secretKey = initSecretKeyCbc(KEY_PREFERECE_CBC);
            AlgorithmParameterSpec paramSpec = new IvParameterSpec(getIv());
            //实例化
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM_CBC);
            //使用密钥初始化，设置为解密模式
            cipher.init(Cipher.DECRYPT_MODE, secretKey, paramSpec);
            // 执行操作
            byte[] result = cipher.doFinal(parseHexStr2Byte(content));
            // Decoded with the platform default charset, while encryptCbc encodes with UTF-8;
            // Android's default is UTF-8, so a round trip gives back the same text.
            return new String(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * bytes转换成十六进制字符串
     */
    public static String parseByte2HexStr(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            // & 0xFF maps the signed byte onto 0 to 255, e.g. byte -1 gives 255 and hex "ff";
            // single digits get a leading zero so every byte yields two characters.
            String hex = Integer.toHexString(b[i] & 0xFF);
            if(hex.length() == 1){
                hex = '0' + hex;
            }
            // Upper-casing turns e.g. byte 10 into "0A".
            sb.append(hex.toUpperCase() );
        }
        return sb.toString();
    }

    /**
     * bytes转换成小写的十六进制字符串
     */
    public static String parseByte2HexStrLowerCase(byte[] b) {
        // Same as parseByte2HexStr without upper-casing; encryptCbc uses this, so its output is
        // lowercase.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if(hex.length() == 1){
                hex = '0' + hex;
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * 十六进制字符串转换成bytes
     */
    public static byte[] parseHexStr2Byte(String hexStr) {
        // Empty input gives null rather than an empty array, and a null string throws; an odd
        // length drops the last character, e.g. "ABC" gives the single byte 0xAB.
        if (hexStr.length() < 1){
            return null;
        }
        byte[] result = new byte[hexStr.length()/2];
        for (int i = 0;i< hexStr.length()/2; i++) {
            int high = Integer.parseInt(hexStr.substring(i*2, i*2+1), 16);
            int low = Integer.parseInt(hexStr.substring(i*2+1, i*2+2), 16);
            // high*16+low spans 0 to 255 and the cast wraps values above 127, e.g. "FF" gives 255,
            // stored as -1.
            result[i] = (byte) (high * 16 + low);
        }
        return result;
    }


    /**
     * Parses two characters per byte; an odd trailing character is ignored, and byteValue wraps
     * large values, e.g. "C8" gives 200, stored as -56.
     */
    public static byte[] toByte(String hexString) {
        int len = hexString.length()/2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2), 16).byteValue();
        return result;
    }

    /**
     * Null gives an empty string; output is uppercase, matching parseByte2HexStr.
     */
    public static String toHex(byte[] buf) {
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2*buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }
    private static void appendHex(StringBuffer sb, byte b) {
        // The shift sign-extends negative bytes, but the 0x0f mask keeps only the high nibble,
        // e.g. byte -1 gives "FF".
        sb.append(HEX.charAt((b>>4)&0x0f)).append(HEX.charAt(b&0x0f));
    }

}
