/*
 * Stand-in for the Realtek BLE mesh SDK (com.realsil.sdk, not served by any registry): MeshUtils; mesh
 * messages are little-endian.
 */
package com.realsil.sdk.mesh.utils;

public final class MeshUtils {
    private MeshUtils() {
    }

    public static short toShort(byte[] data, int offset) {
        return (short) ((data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8));
    }
}
