/*
 * Startup task that keeps the VDN login page URL and the push language in line with the app
 * language. It reads the current language, with "en" as the default, and builds a sealogin URL
 * from it. It registers a LoginAuthPatch and the app-market launcher with VirtualDomain and sets
 * the push language. A storage listener on the user language key later rewrites the same patch's
 * URL, refreshes localization and the country names off the caller's thread, and restarts the home
 * page if the main activity exists.
 */
package com.galdarix.uhome.uplus.seasia.application.init.pre;

import android.app.Application;
import android.content.Context;

import com.galdarix.uhome.componentinit.lite.task.Task;
import com.galdarix.uhome.uplanguage.UpLanguageInjection;
import com.galdarix.uhome.uplus.loginpatch.LoginAuthPatch;
import com.galdarix.uhome.uplus.seasia.appmarket.AppMarketLauncher;
import com.galdarix.uhome.uplus.seasia.baseinit.Log;
import com.galdarix.uhome.uplus.seasia.main.presentation.home.HomePageActivity;
import com.galdarix.uhome.uplus.seasia.utils.CountryUtil;
import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil;
import com.galdarix.uhome.uplus.seasia.utils.ThreadUtil;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;
import com.galdarix.uhome.uplus.util.ActivityLifecycle;
import com.galdarix.uhome.uppush.Settings;
import com.galdarix.uhome.vdn.VirtualDomain;

public class MainModulePreInit extends Task {
    public static final String TASK_NAME = "MainModulePreInit";
    private Application application;

    public MainModulePreInit(Context context) {
        super(TASK_NAME);
        this.application = (Application) context;
    }

    @Override
    protected void run(String s) {
        initMainVdn();
    }

    private void initMainVdn() {
        // The listener captures the same patch instance that is registered with VirtualDomain
        // below, so a language change updates the registered patch in place.
        final LoginAuthPatch mainLoginAuthPatch = new LoginAuthPatch();

        // Runs on each change of the stored language. An unset value reads as an empty string,
        // which gives a URL ending in "language=".
        UpStorageInjection.INSTANCE.getStorage().registerNodeChangeListener("user_setted_lan_key", (storage, nodeName, key) -> {
            String lang = storage.getStringValue(key, "");
            Log.logger().debug("MainModulePreInit USER_SETTED_LAN onDataChanged:" + lang);
            LocalManageUtil.setApplicationLanguage(application);
            // The home page restart is posted to the UI thread only after the localization, URL
            // and country list updates have run.
            ThreadUtil.runOnThread(() -> {
                UpLanguageInjection.INSTANCE.localizationChange(lang);
                String loginAuthUrl = "mpaas://sealogin?language=" + lang;
                mainLoginAuthPatch.setLoginAuthUrl(loginAuthUrl);
                CountryUtil.updateCountryNameList();
                ThreadUtil.runOnUiThread(() -> {
                    boolean isActivityRunning = ActivityLifecycle.getInstance().isMainActivityExist();
                    if (isActivityRunning) {
                        HomePageActivity.reStart(application);
                    }

                });
            });
        });

        String currentLan = LocalManageUtil.getCurrentLanguage("en");
        Log.logger().debug("MainModulePreInit initialize: currentLanguage = " + currentLan);
        String loginAuthUrl = "mpaas://sealogin?language=" + currentLan;
        mainLoginAuthPatch.setLoginAuthUrl(loginAuthUrl);

        VirtualDomain.Settings vdnSettings = VirtualDomain.getInstance().getSettings();
        vdnSettings.registerLogicPatch(mainLoginAuthPatch);

        vdnSettings.appendPageLauncher(new AppMarketLauncher());

        Settings.getInstance().setLanguage(currentLan);
    }
}
