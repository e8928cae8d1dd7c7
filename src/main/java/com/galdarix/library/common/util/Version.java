/*
 * Tells whether the device runs Android 6.0, API level 23, or newer.
 */
package com.galdarix.library.common.util;

import android.os.Build;

public class Version {

    private Version() {
    }

    public static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
