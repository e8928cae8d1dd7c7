/*
 * Switches the app logger between DEBUG and ERROR, forwarding the change to any registered
 * DebugProvider, and opens DebugActivity after ten quick taps. Each tap cancels the pending reset
 * and schedules a new one two seconds later, so the count reaches ten only when no gap between
 * taps reaches two seconds.
 */
package com.galdarix.uhome.uplus.seasia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.galdarix.uhome.uplog.UpLoggerInjection;
import com.galdarix.uhome.uplog.core.UpLogLevel;
import com.galdarix.uhome.uplus.seasia.main.presentation.debug.DebugActivity;

public class DebugUtils {
    public static final String DEBUG_DEV_MODE_STATE = "debug/dev_mode_state";

    public static DebugProvider provider;

    /**
     * The app level changes regardless; the provider is skipped when unset or when context is
     * null.
     */
    public static void setLogDebug(Context context, boolean debug){
        setAppLogDebug(debug);

        if (provider != null && context != null) {
            provider.setLogDebug(context, debug);
        }
    }

    private static void setAppLogDebug(boolean debug) {
        UpLoggerInjection.setLoggerLevel(debug ? UpLogLevel.DEBUG : UpLogLevel.ERROR);
    }

    //=================================  点击进入调试界面  ===================================
    private static ResetHandler resetHandler;

    public static void gotoDebugPage(Activity act) {
        // The no-argument Handler binds to the calling thread's looper, so the first tap must come
        // from a looper thread such as the main one.
        if (resetHandler == null) {
            resetHandler = new ResetHandler();
        }
        resetHandler.removeMessages(0);

        ++count;
        // An exact match opens the page once per streak; an eleventh quick tap does not open it
        // again.
        if (count == 10) {
            Intent intent = new Intent(act, DebugActivity.class);
            act.startActivity(intent);
        }
        resetHandler.sendEmptyMessageDelayed(0, 2000);
    }

    private static int count = 0;

    public static void resetCount() {
        count = 0;
    }

    private static class ResetHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            DebugUtils.resetCount();
        }
    }
}
