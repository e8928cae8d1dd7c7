/*
 * Holds process-wide client and router pairing state for the router service: the client id comes
 * from the device's Android ID, the router MAC found by the last environment check is kept in
 * memory, and client secrets are kept per router MAC in a map mirrored to the "iot" shared
 * preferences file. setSearchedMac must run before the secret accessors, because both read and
 * write only the entry keyed by the current MAC.
 */
package com.galdarix.uhome.usdk.base.hiwifi;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.AndroidDeviceUtil;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;

import java.util.HashMap;
import java.util.Map;

/**
 * 各种持有数据<br>
 */
public class DataStore {

    /**
     * Android ID read once in the constructor; stays null when the runtime has no context yet.
     */
    private String clientId;

    /**
     * MAC of the router most recently reported by the environment check; it is the key for every
     * secret lookup or write.
     */
    private String searchedMac;

    //key is mac
    private Map<String, String> bindedMac;

    /**
     * Backing store for the secrets; it is set only when a context exists, so the secret setter
     * needs one to have been available at construction.
     */
    private SharedPreferences preferences;

    public DataStore() {
        Context context = SDKRuntime.getInstance().getContext();
        if (context != null) {
            setClientId(AndroidDeviceUtil.getAndroidID(context));
            setPreferences(context.getSharedPreferences("iot", Context.MODE_PRIVATE));
        }
    }

    private static class SingletonFactory {

        /**
         * Built on the first getInstance call; class initialization makes this lazy and
         * thread-safe without locking.
         */
        private static DataStore sInstance = new DataStore();
    }

    public static DataStore getInstance() {
        return DataStore.SingletonFactory.sInstance;
    }

    public String getAppId() {
        return "YOUR_APP_ID";
    }

    public String getAppName() {
        return "iot-haier";
    }

    public String getAppSecret() {
        return "YOUR_APP_SECRET";
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getSearchedMac() {
        return this.searchedMac;
    }

    public void setSearchedMac(String mac) {
        uSDKLogger.d("save router mac <%s>", mac);
        this.searchedMac = mac;
    }

    /**
     * Returns the secret stored for the current router MAC, or null when nothing was loaded or no
     * entry exists for that MAC.
     */
    public synchronized String getClientSecret() {
        if (this.bindedMac == null) {
            return null;
        }
        return this.bindedMac.get(this.searchedMac);
    }

    public synchronized void setClientSecret(String clientSecret) {
        if (null == this.bindedMac) {
            this.bindedMac = new HashMap<>();
        }

        // A null or empty secret unpairs the current router: the entry is removed both in memory
        // and on disk; commit writes synchronously.
        if (TextUtils.isEmpty(clientSecret)) {
            this.bindedMac.remove(this.searchedMac);
            preferences.edit().remove(this.searchedMac).commit();
        } else {
            this.bindedMac.put(this.searchedMac, clientSecret);
            preferences.edit().putString(this.searchedMac, clientSecret).commit();
        }
    }

    public void setPreferences(SharedPreferences preferences){
        this.preferences = preferences;
        // Loads every saved entry so pairings survive restarts; the cast relies on every stored
        // value being a String.
        this.bindedMac = (Map<String, String>) preferences.getAll();
    }
}
