package com.galdarix.library.common.util;

import android.util.Base64;

public class Base64Util {

    private Base64Util() {
    }

    /**
     * Base64 of data without line breaks.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
