/*
 * Stand-in for the native body cipher of the analytics SDK (NativeUtil.encrypt, a JNI function of a
 * native library that is not in the tree). Its algorithm is not known, so the stand-in hands the
 * body back as it is: the event upload (TraceUploader.sendEvent) then sends the plain protobuf batch.
 */
package com.galdarix.library.encode;

public final class NativeUtil {

    private NativeUtil() {
    }

    /** The body, unchanged (secretKey and cmdType select the real cipher's key and mode). */
    public static byte[] encrypt(byte[] data, String secretKey, int cmdType) {
        return data;
    }
}
