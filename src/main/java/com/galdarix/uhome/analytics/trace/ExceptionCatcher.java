/*
 * Installs a process-wide uncaught-exception handler that saves each crash through
 * AnalyticsManager and then hands it to the default handler it replaced. applyConfig reads a
 * preference, on by default, and either wraps the current default handler or unwraps it.
 */
package com.galdarix.uhome.analytics.trace;

import android.content.Context;

import com.galdarix.uhome.analytics.util.PrefsStore;
import com.galdarix.library.common.logger.uSDKLogger;

/**
 * Default uncaught exception handler that records crashes and then hands them on
 * to the handler it replaced.
 */
public class ExceptionCatcher implements Thread.UncaughtExceptionHandler {
    /**
     * The default handler in place when this one was installed; may be null.
     */
    private Thread.UncaughtExceptionHandler previousHandler;

    public static void applyConfig(Context context) {
        setExceptionCatchEnabled(PrefsStore.getInstance(context).getBoolean("local_set_exception", true));
    }

    private static void setExceptionCatchEnabled(boolean enabled) {
        uSDKLogger.d("setExceptionCatchEnabled:" + enabled);
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (enabled) {
            // The exact class match stops repeated enabling from stacking wrappers.
            if (currentHandler != null && currentHandler.getClass() == ExceptionCatcher.class) {
                return;
            }
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionCatcher(currentHandler));
        } else {
            // Unwrapping only works while this catcher is still the top default handler; if
            // another handler was set over it, disabling does nothing.
            if (currentHandler == null || currentHandler.getClass() != ExceptionCatcher.class) {
                return;
            }
            Thread.setDefaultUncaughtExceptionHandler(((ExceptionCatcher) currentHandler).previousHandler);
        }
    }

    private ExceptionCatcher(Thread.UncaughtExceptionHandler previousHandler) {
        this.previousHandler = previousHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        AnalyticsManager.saveException(SdkConfig.getInstance().getContext(), throwable);

        // With no previous handler, the exception ends here once it has been saved.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
