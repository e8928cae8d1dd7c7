package com.galdarix.uhome.uplus.flutter.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.galdarix.uhome.upbase.AppContext;
import com.galdarix.uhome.uplus.flutter.plugin.multi_engines_vdn.MultiEnginesContainer;
import com.galdarix.uhome.uplus.flutter.plugin.multi_engines_vdn.MultiEnginesLauncher;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.UpPluginStorageManager;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;
import com.galdarix.uhome.vdn.navigator.Page;

import io.flutter.embedding.engine.FlutterEngine;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.flutter.Dart;

/**
 * What a Flutter page needs in the tests: the app's context and storage as its start sets them up,
 * an engine with the app's plugins, and calls from "Dart" answered on the main looper.
 */
public final class FlutterPages {
    private static final List<ActivityController<?>> OPEN_PAGES = new ArrayList<>();

    private FlutterPages() {
    }

    /** The start's context and a fresh default store for this test's application. */
    public static void startApp(Application app) throws Exception {
        AppContext.initApplication(app);
        Field initialized = UpStorageInjection.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(null)).set(false);
        UpStorageInjection.INSTANCE.initialize(app, "pw", false);
        UpPluginStorageManager.getInstance().setStorage(UpStorageInjection.INSTANCE.getStorage());
    }

    /**
     * Opens a flutter:// page as the VDN router does once it has picked the launcher of the flutter
     * scheme (the router's page stack is one for the whole test run, so it isn't asked here), and
     * runs the container the launcher started.
     */
    public static MultiEnginesContainer openPage(Application app, String url) {
        new MultiEnginesLauncher().launchPage(app, new Page(url, 0L));
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started == null) {
            StringBuilder why = new StringBuilder("no page started for " + url + ":");
            for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogs()) {
                why.append('\n').append(item.tag).append(": ").append(item.msg).append(item.throwable == null ? "" : " " + item.throwable);
            }
            throw new AssertionError(why.toString());
        }
        try {
            Class<? extends MultiEnginesContainer> container =
                    Class.forName(started.getComponent().getClassName()).asSubclass(MultiEnginesContainer.class);
            ActivityController<? extends MultiEnginesContainer> controller = Robolectric.buildActivity(container, started).setup();
            OPEN_PAGES.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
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

    public static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }
}
