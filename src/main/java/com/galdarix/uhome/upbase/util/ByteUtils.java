/*
 * Converts primitives to and from byte arrays in big-endian order, most significant byte first.
 * Float and double go through their IEEE bit patterns and reuse the int and long converters.
 */
package com.galdarix.uhome.upbase.util;

public class ByteUtils {
    private ByteUtils() {

    }

    public static byte[] char2Bytes(char c) {
        byte[] b = new byte[2];
        // Example: char 0x1234 → {0x12, 0x34}.
        b[0] = (byte) ((c & 0xFF00) >> 8);
        b[1] = (byte) (c & 0x00FF);
        return b;
    }

    public static char bytes2Char(byte[] b) {
        // Bytes are signed, so each shifted byte is masked to drop sign extension. For example,
        // b[0] = (byte) 0x80 shifts to 0xFFFF8000 and masks to 0x8000. Each reader needs at least
        // 2, 4 or 8 bytes (a shorter array throws ArrayIndexOutOfBoundsException), and any extra
        // bytes are ignored.
        return (char) (((b[0] << 8) & 0xFF00) | (b[1] & 0x00FF));
    }

    public static byte[] short2Bytes(short s) {
        byte[] b = new byte[2];
        b[0] = (byte) ((s & 0xFF00) >> 8);
        b[1] = (byte) (s & 0x00FF);
        return b;
    }

    public static short bytes2Short(byte[] b) {
        return (short) (((b[0] << 8) & 0xFF00) | (b[1] & 0x00FF));
    }

    public static byte[] int2Bytes(int i) {
        byte[] b = new byte[4];
        // The >> is arithmetic, but the byte cast keeps only the low 8 bits, so the sign fill
        // never reaches the result.
        b[0] = (byte) ((i & 0xFF000000) >> 24);
        b[1] = (byte) ((i & 0x00FF0000) >> 16);
        b[2] = (byte) ((i & 0x0000FF00) >> 8);
        b[3] = (byte) (i & 0x000000FF);
        return b;
    }

    public static int bytes2Int(byte[] b) {
        return ((b[0] << 24) & 0xFF000000) | ((b[1] << 16) & 0x00FF0000) | ((b[2] << 8) & 0x0000FF00) | (b[3] & 0x000000FF);
    }

    public static byte[] long2Bytes(long l) {
        byte[] b = new byte[8];
        b[0] = (byte) ((l & 0xFF00000000000000L) >> 56);
        b[1] = (byte) ((l & 0x00FF000000000000L) >> 48);
        b[2] = (byte) ((l & 0x0000FF0000000000L) >> 40);
        b[3] = (byte) ((l & 0x000000FF00000000L) >> 32);
        b[4] = (byte) ((l & 0x00000000FF000000L) >> 24);
        b[5] = (byte) ((l & 0x0000000000FF0000L) >> 16);
        b[6] = (byte) ((l & 0x000000000000FF00L) >> 8);
        b[7] = (byte) (l & 0x00000000000000FFL);
        return b;
    }

    public static long bytes2Long(byte[] b) {
        // Each byte is widened to long before shifting. An int shift by 56 would use only 56 & 31
        // = 24 bits of distance and put the byte in the wrong place.
        return (((long) b[0] << 56) & 0xFF00000000000000L)
                | (((long) b[1] << 48) & 0x00FF000000000000L)
                | (((long) b[2] << 40) & 0x0000FF0000000000L)
                | (((long) b[3] << 32) & 0x000000FF00000000L)
                | (((long) b[4] << 24) & 0x00000000FF000000L)
                | (((long) b[5] << 16) & 0x0000000000FF0000L)
                | (((long) b[6] << 8) & 0x000000000000FF00L)
                | ((long) b[7] & 0x00000000000000FFL);
    }

    public static byte[] float2Bytes(float f) {
        // floatToIntBits collapses every NaN to one canonical pattern, so NaN payloads do not
        // round-trip. The same holds for doubleToLongBits below.
        return int2Bytes(Float.floatToIntBits(f));
    }

    public static float bytes2Float(byte[] b) {
        return Float.intBitsToFloat(bytes2Int(b));
    }

    public static byte[] double2Bytes(double d) {
        return long2Bytes(Double.doubleToLongBits(d));
    }

    public static double bytes2Double(byte[] b) {
        return Double.longBitsToDouble(bytes2Long(b));
    }

}
