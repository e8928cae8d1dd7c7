package com.galdarix.uhome.uplus.seasia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's consent to the privacy terms, kept in the "seasia_main" preferences, and the hook the
 * application gives to start its modules once consent is given.
 */
public class PrivateUtil {

    private static final String SP_NAME = "seasia_main";
    private static final String KEY_PRIVATE_FIRST = "SEASIA_MAIN_PRIVATE_FIRST";
    /**
     * The stored value that means "accepted"; any other value, or none, means not accepted.
     */
    private static final String VALUE_ACCEPTED = "isFirst";

    private PrivacyCallBack privacyCallBack;

    private static class Singleton {
        private static final PrivateUtil INSTANCE = new PrivateUtil();
    }

    public static PrivateUtil getInstance() {
        return Singleton.INSTANCE;
    }

    private PrivateUtil() {
    }

    public boolean isUserAcceptPrivate(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return VALUE_ACCEPTED.equals(sp.getString(KEY_PRIVATE_FIRST, ""));
    }

    public void userAccept(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(KEY_PRIVATE_FIRST, VALUE_ACCEPTED).apply();
    }

    public void setPrivacyCallBack(PrivacyCallBack privacyCallBack) {
        this.privacyCallBack = privacyCallBack;
    }

    /**
     * Hands the consent to the application, which then starts the modules that wait for it.
     * Without a callback (consent was given at an earlier start) nothing happens.
     */
    public void startSeasiaInit() {
        if (privacyCallBack != null) {
            privacyCallBack.startSeasiaInit();
        }
    }

    public interface PrivacyCallBack {
        void startSeasiaInit();
    }
}
