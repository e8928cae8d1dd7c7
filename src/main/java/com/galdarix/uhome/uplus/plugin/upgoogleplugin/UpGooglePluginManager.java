/*
 * Process-wide singleton that holds the AuthProvider used by the Google sign-in and sign-out
 * actions. It also holds a web client id, which it reads once from a string resource. init
 * installs AuthProviderImpl on the first call only. setAuthProvider can still replace that
 * provider later, and each action reads the current provider when it runs.
 */
package com.galdarix.uhome.uplus.plugin.upgoogleplugin;

import android.content.Context;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.upgoogleplugin.impl.AuthProviderImpl;
import com.galdarix.uhome.uplus.plugin.upgoogleplugin.log.UpGooglePluginLog;
import com.galdarix.uhome.uplus.plugin.upgoogleplugin.provider.AuthProvider;

import java.util.concurrent.atomic.AtomicBoolean;

public class UpGooglePluginManager {

    private UpGooglePluginManager() {
    }

    public static UpGooglePluginManager getInstance() {
        // Holder idiom. The nested class is loaded on the first call, and JVM class initialisation
        // creates exactly one instance without explicit locking.
        return Singleton.instance;
    }

    private AuthProvider authProvider;

    public AuthProvider getAuthProvider() {
        return authProvider;
    }

    public void setAuthProvider(AuthProvider authProvider) {
        this.authProvider = authProvider;
    }

    /**
     * GooglePlayServers 应用在 Google 开发者后台注册的 projectInfo 信息生成的 client_id
     */
    private String googleWebClientId = "";

    /**
     * Looks up the string resource "google_web_client_id" by name in the app's package and caches
     * it in the field. A null context returns the cached value unchanged. A missing resource gives
     * id 0, so the field stays empty and the next call looks again.
     */
    public String getGoogleWebClientId(Context context) {
        if (context == null) {
            return googleWebClientId;
        }
        try {
            if (TextUtils.isEmpty(googleWebClientId)) {
                int resResID = context.getResources().getIdentifier("google_web_client_id", "string", context.getPackageName());
                if (resResID > 0) {
                    googleWebClientId = context.getResources().getString(resResID);
                }
            }
        } catch (Exception e) {
            UpGooglePluginLog.logger().error("getGoogleWebClientId fail error=" + e);
        }
        return googleWebClientId;
    }

    private AtomicBoolean isInit = new AtomicBoolean(false);

    public void init() {
        // compareAndSet turns only the first call from false to true, so the provider is installed
        // once even if several threads call init at the same time.
        if (isInit.compareAndSet(false, true)) {
            UpGooglePluginLog.logger().info("UpGooglePluginManager init");
            UpGooglePluginManager.getInstance().setAuthProvider(new AuthProviderImpl());
        }
    }

    private static final class Singleton {
        private static final UpGooglePluginManager instance = new UpGooglePluginManager();
    }
}
