/*
 * Stand-in for the Realtek BLE mesh SDK (com.realsil.sdk, not served by any registry): DataConverter, the
 * SDK's byte helpers.
 */
package com.realsil.sdk.core.utility;

public final class DataConverter {
    private DataConverter() {
    }

    public static String bytes2Hex(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static String bytes2HexWithSeparate(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }

    public static int littleEndianByteArrayToInt(byte[] data) {
        int value = 0;
        for (int i = Math.min(data.length, 4) - 1; i >= 0; i--) {
            value = (value << 8) | (data[i] & 0xFF);
        }
        return value;
    }
}
