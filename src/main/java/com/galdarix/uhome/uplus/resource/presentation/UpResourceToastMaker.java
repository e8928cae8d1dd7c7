package com.galdarix.uhome.uplus.resource.presentation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts of the resource screens, shown on the main thread: the download screen's outcomes
 * arrive on the resource manager's io thread.
 */
public class UpResourceToastMaker {

    private UpResourceToastMaker() {
    }

    public static void showToast(Context context, String message) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
    }

    public static void showToast(Context context, int messageId) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show());
    }
}
