package com.galdarix.uhome.uplus.seasia.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galdarix.uhome.crash.monitor.tools.CrashCollectService;
import com.galdarix.uhome.upbase.util.AppUtils;
import com.galdarix.uhome.uplus.bind.presentation.model.ModelSelectionTest;
import com.galdarix.uhome.uplus.lite.hainer.Constant;
import com.galdarix.uhome.uplus.lite.hainer.activity.HainerActivity;
import com.galdarix.uhome.uplus.resource.UpResourceInjection;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;
import com.galdarix.uhome.uplus.lite.hainer.browse.BridgeWebView;
import com.galdarix.uhome.uplus.seasia.main.R;
import com.galdarix.uhome.uplus.seasia.main.presentation.about.AboutActivity;
import com.galdarix.uhome.uplus.seasia.main.presentation.country.SelectCountryActivity;
import com.galdarix.uhome.uplus.seasia.main.presentation.guide.GuideActivity;
import com.galdarix.uhome.uplus.seasia.main.presentation.home.HomePageActivity;
import com.galdarix.uhome.uplus.seasia.main.presentation.privacy.PrivacyActivity;
import com.galdarix.uhome.uplus.seasia.main.presentation.welcome.WelcomeActivity;
import com.galdarix.uhome.uplus.seasia.utils.CommonUtil;
import com.galdarix.uhome.uplus.seasia.utils.CountryUtil;
import com.galdarix.uhome.uplus.seasia.utils.PrivateUtil;
import com.galdarix.uhome.uplus.storage.UpStorage;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;
import com.galdarix.uhome.uppush.PushCenter;
import com.galdarix.uhome.uppush.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

import standin.cloud.CloudStandIn;
import standin.cloud.CloudState;

/**
 * The program's start on a fresh install, with the application the manifest names: the launcher
 * asks for consent, the user agrees, reads the guide, picks a country and reaches the login page,
 * which the H5 container loads from its package; the app's texts come from the preset language
 * package, as the resource server has none: About's version and the guide's step labels read as
 * res/values has them.
 * It runs in a JVM of its own, as a new process (the `start` execution of app/pom.xml).
 */
@RunWith(SeasiaStartTest.DeviceStart.class)
@Config(shadows = SeasiaStartTest.DefaultWalFlags.class)
public class SeasiaStartTest {

    /** Creates the manifest's content providers before the application's onCreate, as a device does. */
    public static class DeviceStart extends RobolectricTestRunner {
        public DeviceStart(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
            Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
            environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }
    }

    /**
     * Robolectric makes the application the process's one before attaching it, so the storage's
     * database, opened in attachBaseContext, would read the WAL setting through an application
     * without a base context; on a device there is no application yet then and the default holds.
     */
    @Implements(className = "android.database.sqlite.SQLiteCompatibilityWalFlags", isInAndroidSdk = false)
    public static class DefaultWalFlags {
        @Implementation
        protected static void initIfNeeded() {
        }
    }

    private static Intent next(Class<? extends Activity> screen) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void freshInstallAgreesAndReachesTheLoginPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SeasiaApplication);
        // the crash monitor binds its tools service (the manifest's), which Robolectric does not bind by itself
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CrashCollectService.class),
                Robolectric.setupService(CrashCollectService.class).onBind(null));
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        UpStorage storage = UpStorageInjection.INSTANCE.getStorage();
        assertEquals("", storage.getMemoryString("UP_DEVICE_MANGER_INIT", ""));

        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, next(PrivacyActivity.class)).setup().get();
        View agree = privacy.findViewById(R.id.txt_privacy_confirm);
        assertFalse(agree.isEnabled());
        privacy.findViewById(R.id.chk_privacy).performClick();
        assertTrue(agree.isEnabled());
        agree.performClick();
        assertTrue(PrivateUtil.getInstance().isUserAcceptPrivate(app));
        // consent starts the init tasks: the privacy-agree task's push (Firebase set up at start) and device start
        assertTrue(PushCenter.isInitialized());
        assertEquals(HomePageActivity.class, Settings.getInstance().getMainActivityClass());
        assertEquals("INIT", storage.getMemoryString("UP_DEVICE_MANGER_INIT", ""));

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next(GuideActivity.class)).setup().get();
        ((ViewPager) guide.findViewById(R.id.view_pager)).setCurrentItem(3);
        guide.findViewById(R.id.txt_next).performClick();

        SelectCountryActivity country = Robolectric.buildActivity(SelectCountryActivity.class, next(SelectCountryActivity.class))
                .setup().visible().get();
        RecyclerView list = country.findViewById(R.id.seasia_country_recyclerview);
        int thailand = CountryUtil.getIndex("66");
        list.scrollToPosition(thailand);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(thailand).itemView.findViewById(R.id.country_view).performClick();
        country.findViewById(R.id.txt_next).performClick();

        assertEquals("66", CountryUtil.getCountryCode());
        Intent login = next(HainerActivity.class);
        assertEquals("mpaas://sealogin", login.getStringExtra("h5ParamVdnUrl"));

        // the login page comes from its package on the resource server, installed and loaded from its folder
        BridgeWebView page = Robolectric.buildActivity(HainerActivity.class, login).setup().get()
                .findViewById(com.galdarix.uhome.uplus.lite.hainer.R.id.webview);
        long end = System.currentTimeMillis() + 60_000;
        while (shadowOf(page).getLastLoadedUrl() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        String loaded = shadowOf(page).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(Constant.LOCAL_VIRTUAL + "file://") && loaded.contains("sealogin"));
        WebResourceResponse html = page.getWebViewClient().shouldInterceptRequest(page, loaded);
        assertTrue(new String(html.getData().readAllBytes(), StandardCharsets.UTF_8).contains("updateOauthDataForUser"));

        SeasiaSignedInStartTest.await(() -> !CommonUtil.localization("about", "").isEmpty());
        assertTrue(UpResourceInjection.provideManager().getLatestInstalledInfo(UpResourceType.MPAAS, "uplanguage").isPreset());
        TextView version = Robolectric.buildActivity(AboutActivity.class).setup().get().findViewById(R.id.txt_app_version);
        assertEquals("Version 5.3.0（latest version）", version.getText().toString());
        CloudState cloud = CloudStandIn.start().state();
        cloud.registerApp(AppUtils.getAppId(), AppUtils.getAppKey());
        ModelSelectionTest.numberedGuideSteps(cloud);
    }
}
