/*
 * Routes a fresh launch to the first screen the user still needs, in a fixed order: privacy
 * consent, then the guide, then country selection, then the home page or login depending on login
 * state. Each route opens the next screen with no transition animation and finishes this one, so
 * it does not stay in the back stack. Whenever the font scale differs from 1, the resources are
 * reset to a default configuration. The base context is localized through LocalManageUtil.
 */
package com.galdarix.uhome.uplus.seasia.main.presentation.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galdarix.uhome.upbase.util.AppUtils;
import com.galdarix.uhome.uplus.seasia.main.presentation.country.SelectCountryActivity;
import com.galdarix.uhome.uplus.seasia.main.presentation.guide.GuideActivity;
import com.galdarix.uhome.uplus.seasia.main.presentation.home.HomePageActivity;
import com.galdarix.uhome.uplus.seasia.main.presentation.privacy.PrivacyActivity;
import com.galdarix.uhome.uplus.seasia.utils.CommonUtil;
import com.galdarix.uhome.uplus.seasia.utils.CountryUtil;
import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil;
import com.galdarix.uhome.uplus.seasia.utils.PrivateUtil;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;
import com.galdarix.uhome.uplus.ui.widget.MToast;
import com.galdarix.uhome.vdn.VirtualDomain;

public class WelcomeActivity extends Activity {

    /**
     * 启动页面
     *
     * @param savedInstanceState 信息
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtil.handleSystemBar(this);
        try {
            // Debug builds show a toast with the version name. Any exception here is logged and
            // swallowed so that initData still runs.
            if (AppUtils.isDebug()) {
                String versionName = AppUtils.getVersionName();
                new MToast(this, "调试模式已开启：" + versionName);
            }
        } catch (Exception error) {
            Log.e("WelcomeActivity", "onCreate error=" + error);
        }
        initData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // getResources is called only for its side effect of resetting the configuration when the
        // new font scale is not 1.
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // The resources' configuration is replaced with a default one, whose font scale is 1. A
        // user scale of 1.3, for example, is brought back to 1.0 on every lookup.
        if (resources.getConfiguration().fontScale != 1) {//非默认值
            Configuration configuration = new Configuration();
            configuration.setToDefaults();//设置默认
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    private void initData() {
        // Each check returns after routing, so a later condition is reached only when every
        // earlier one passes. For example, a user who accepted privacy and saw the guide but has
        // an empty country code goes to country selection even if logged in.
        if (!PrivateUtil.getInstance().isUserAcceptPrivate(this)) {
            gotoPrivacyPage();
            return;
        }

        // A missing "guide_showed" entry reads as false, so a first launch goes to the guide.
        boolean isShowGuide =
                UpStorageInjection.INSTANCE.getStorage().getBooleanValue(
                        "guide_showed",
                        false);
        if (!isShowGuide) {
            gotoGuidePage();
            return;
        }

        String cCode = CountryUtil.getCountryCode();
        if (TextUtils.isEmpty(cCode)) {
            gotoSelectCountryPage();
            return;
        }

        // The main page is reached only when privacy was accepted, the guide was shown, a country
        // code is set and CommonUtil reports logged in or logging in.
        if (CommonUtil.isLoginOrLoggingIn()) {
            gotoMainPage();
        } else {
            gotoLoginRegisterPage();
        }
    }

    private void gotoPrivacyPage() {
        startActivity(new Intent(this, PrivacyActivity.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void gotoGuidePage() {
        startActivity(new Intent(this, GuideActivity.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void gotoSelectCountryPage() {
        startActivity(new Intent(this, SelectCountryActivity.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void gotoLoginRegisterPage() {
        // Login opens through a VirtualDomain page URL rather than an explicit intent, and this
        // activity still finishes afterwards.
        VirtualDomain.getInstance().goToPage("mpaas://sealogin");
        overridePendingTransition(0, 0);
        finish();
    }

    private void gotoMainPage() {
        startActivity(new Intent(this, HomePageActivity.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * 附加Context，重写该Activity方法，设置App语言
     *
     * @param newBase base
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }

}
