package com.galdarix.uhome.uplus.resource.presentation;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts of the resource screens.
 */
public class UpResourceToastMaker {

    private UpResourceToastMaker() {
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }
}
