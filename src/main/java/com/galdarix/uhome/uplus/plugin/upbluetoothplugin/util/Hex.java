/*
 * Converts between byte arrays and hex text. Encoding gives lowercase digits, two per byte;
 * decoding upper-cases the input first, so either case is accepted.
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.util;

/**
 * @Description 16进制工具类
 */
public class Hex {
    private static final char[] DIGITS_LOWER = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static char[] encodeHex(byte[] data) {
        int l = data.length;
        char[] out = new char[l << 1];
        int i = 0;

        for(int j = 0; i < l; ++i) {
            // The mask and unsigned shift turn the high nibble into 0..15 even for negative bytes.
            // For example, 0xA3 (-93) gives 'a' and then '3'.
            out[j++] = DIGITS_LOWER[(240 & data[i]) >>> 4];
            out[j++] = DIGITS_LOWER[15 & data[i]];
        }

        return out;
    }

    public static byte[] hexStringToBytes(String hexString) {
        if (hexString != null && !"".equals(hexString)) {
            hexString = hexString.toUpperCase();
            // Two characters form one byte; an odd trailing character is not read.
            int length = hexString.length() / 2;
            char[] hexChars = hexString.toCharArray();
            byte[] d = new byte[length];

            for(int i = 0; i < length; ++i) {
                int pos = i * 2;
                // For example, "a3" becomes "A3", giving 10<<4 | 3 = 163, which is stored as the
                // byte -93.
                d[i] = (byte)(charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
            }

            return d;
        } else {
            return null;
        }
    }

    private static byte charToByte(char c) {
        return (byte)"0123456789ABCDEF".indexOf(c);
    }
}
