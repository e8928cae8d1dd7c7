/*
 * Process-wide singleton that queues Runnables on the main looper through one Handler, created
 * when getInstance first loads the holder class.
 */
package app.thread;

import android.os.Handler;
import android.os.Looper;

public class MainThreadHandler {
    private Handler handler;

    private static class InstanceHolder {
        private static MainThreadHandler INSTANCE = new MainThreadHandler();
        public static MainThreadHandler get() {
            return INSTANCE;
        }
    }

    public static MainThreadHandler getInstance() {
        return InstanceHolder.get();
    }

    private MainThreadHandler() {
        handler = new Handler(Looper.getMainLooper());
    }

    public void post(Runnable runnable) {
        // A zero delay still queues behind waiting messages, so the runnable never runs inline,
        // even when called on the main thread.
        postDelayed(runnable, 0L);
    }

    public void postDelayed(Runnable r, long delayMillis) {
        if(r == null) {
            return;
        }

        handler.postDelayed(r, delayMillis);
    }
}
