package com.galdarix.uhome.uplus.flutter.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.galdarix.uhome.upbase.AppContext;
import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.UpUserDomainEnv;
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.foundation.UpUserDomainListener;
import com.galdarix.uhome.uplus.foundation.UpUserLoginState;
import com.galdarix.uhome.uplus.plugin.upfamily.UpFamilyPluginManager;
import com.galdarix.uhome.uplus.plugin.upuserplugin.UpPluginUserManager;
import com.galdarix.uhome.uplus.flutter.plugin.multi_engines_vdn.MultiEnginesContainer;
import com.galdarix.uhome.upconfig.UpConfigManager;
import com.galdarix.uhome.uplus.flutter.plugin.vdn.FlutterBoostInit;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.UpPluginStorageManager;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;
import com.galdarix.uhome.vdn.VirtualDomain;

import io.flutter.embedding.engine.FlutterEngine;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudRule;
import standin.flutter.Dart;

/**
 * What a Flutter page needs in the tests: the app's context and storage as its start sets them up,
 * an engine with the app's plugins, and calls from "Dart" answered on the main looper.
 */
public final class FlutterPages {
    private static final List<ActivityController<?>> OPEN_PAGES = new ArrayList<>();
    private static final String APP_ID = "MB-UZHSH-0001";
    private static final String APP_KEY = "app-key-for-tests";

    private FlutterPages() {
    }

    /** The start's context and a fresh default store for this test's application. */
    public static void startApp(Application app) throws Exception {
        // as the app's start does: initApplication alone keeps a context set by an earlier test
        AppContext.initContext(app);
        AppContext.initApplication(app);
        Field initialized = UpStorageInjection.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(null)).set(false);
        UpStorageInjection.INSTANCE.initialize(app, "pw", false);
        UpPluginStorageManager.getInstance().setStorage(UpStorageInjection.INSTANCE.getStorage());
    }

    /**
     * Opens a flutter:// page through the VDN router with the launchers the container's start
     * registers, and runs the container the launcher started.
     */
    public static MultiEnginesContainer openPage(Application app, String url) {
        Intent started = goToPage(app, url);
        return run(started, MultiEnginesContainer.class);
    }

    /**
     * Asks the VDN router for a page from a screen of this test, as a page does; the intent of what
     * it started. The router starts pages from the top activity of its process-wide page stack, and
     * under Robolectric that stack still holds the activities earlier tests built and never
     * destroyed (each test has a new Application, the router stays): a page started from one of
     * those goes to that test's instrumentation, so a test asks from a screen of its own.
     */
    public static Intent goToPage(Application app, String url) {
        UpConfigManager.getInstance().init(app);
        FlutterBoostInit.initFlutterBoost(app);
        OPEN_PAGES.add(Robolectric.buildActivity(Activity.class).setup());
        VirtualDomain.getInstance().goToPage(url);
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started == null) {
            StringBuilder why = new StringBuilder("no page started for " + url + ":");
            for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogs()) {
                why.append('\n').append(item.tag).append(": ").append(item.msg).append(item.throwable == null ? "" : " " + item.throwable);
            }
            throw new AssertionError(why.toString());
        }
        return started;
    }

    /** Runs the container a started intent names (or the given one for a class not in the build). */
    public static <T extends MultiEnginesContainer> T run(Intent started, Class<T> orContainer) {
        Class<? extends T> container;
        try {
            container = Class.forName(started.getComponent().getClassName()).asSubclass(orContainer);
        } catch (ClassNotFoundException e) {
            container = orContainer;
        }
        ActivityController<? extends T> controller = Robolectric.buildActivity(container, started).setup();
        OPEN_PAGES.add(controller);
        return controller.get();
    }

    /**
     * The user domain over the cloud stand-in, as the app's start sets it up, given to the user and
     * family plugins.
     */
    public static UpUserDomain startUserDomain(CloudRule cloud, Application app) {
        try {
            UpCloud.getInitializer().setContext(app).initialize(() -> "client-of-test");
        } catch (IllegalStateException alreadyInitialized) {
            // one UpCloud a class loader
        }
        ApiServer.setDefaultConfig("appId", APP_ID);
        ApiServer.setDefaultConfig("appKey", APP_KEY);
        ApiServer.setDefaultConfig("contentType", "application/json;charset=UTF-8");
        ApiServer.setDefaultConfig("appVersion", "5.3.0");
        ApiServer.setDefaultConfig("uuid", "client-of-test");
        ApiServer.setDefaultConfig("serviceModel", "");
        cloud.state().registerApp(APP_ID, APP_KEY);
        UpUserDomainInjection.initialize(app, UpUserDomainEnv.SE_ASIA, false);
        UpUserDomain domain = UpUserDomainInjection.provideUserDomain();
        waitFor(() -> !domain.cloneUserDomainListeners().isEmpty());
        UpPluginUserManager.getInstance().setUpUserDomain(domain);
        UpFamilyPluginManager.getInstance().setUpUserDomain(domain);
        return domain;
    }

    /** Logs an account of the cloud in and waits until its user, families and devices are refreshed. */
    public static void logIn(UpUserDomain domain, String email, String password) {
        List<String> events = new ArrayList<>();
        domain.registerListener((what, d) -> events.add(what));
        domain.logIn(email, password, result -> { });
        waitFor(() -> events.contains(UpUserDomainListener.ON_REFRESH_COMPLETED));
    }

    /**
     * Logs a signed-in user out, so the next test starts logged out (the user domain is one for
     * the whole run). It first waits for a refresh of user, families and devices, which joins
     * those the test's changes started: a result that reaches the main looper after the test's
     * last idle is dropped with the looper's queue, and its operation would stay running for the
     * later logins to join.
     */
    public static void logOut(UpUserDomain domain) {
        if (domain.getLoginState() == UpUserLoginState.LOGGED_OUT) {
            return;
        }
        AtomicBoolean refreshed = new AtomicBoolean();
        domain.refreshUser(true, result -> refreshed.set(true));
        waitFor(refreshed::get);
        AtomicBoolean done = new AtomicBoolean();
        domain.logOut(result -> done.set(true));
        waitFor(done::get);
    }

    /** Lets the main looper run until the condition holds (at most ten seconds). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Destroys the pages a test opened, so the router's page stack is empty for the next test. */
    public static void closePages() {
        for (ActivityController<?> controller : OPEN_PAGES) {
            controller.pause().stop().destroy();
        }
        OPEN_PAGES.clear();
    }

    /** A new engine: it registers the app's plugins through GeneratedPluginRegistrant. */
    public static Dart engine(Application app) {
        return new Dart(new FlutterEngine(app));
    }

    /** Calls a method as a page does and lets the main looper deliver the answer. */
    public static Dart.Call call(Dart dart, String channel, String method, Object... keyValues) {
        Dart.Call call = dart.invokeMethod(channel, method, map(keyValues));
        shadowOf(Looper.getMainLooper()).idle();
        return call;
    }

    /** The data a plugin answered a call with; the test fails on an error answer. */
    public static Object retData(Dart.Call call) {
        if (!call.isSuccess()) {
            throw new AssertionError(call.toString());
        }
        return ((Map<?, ?>) call.result()).get("retData");
    }

    public static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }
}
