/*
 * Lets another module register, through setProvider, a hook that DebugUtils.setLogDebug calls
 * after changing the log level.
 */
package com.galdarix.uhome.uplus.seasia.utils;

import android.content.Context;

public abstract class DebugProvider {
    public abstract void setLogDebug(Context context, boolean debug);

    public static void setLogDebug(boolean debug, Context context) {
        DebugUtils.setLogDebug(context, debug);
    }

    public static void setProvider(DebugProvider provider) {
        DebugUtils.provider = provider;
    }
}
