// Stand-in for the Flutter engine's GeneratedPluginRegister: registers the app's plugins with an engine
// by calling the app's io.flutter.plugins.GeneratedPluginRegistrant.registerWith(FlutterEngine) through
// reflection, as the engine of a Flutter build does (that class is written by the Flutter tool into
// the app).
package io.flutter.embedding.engine.plugins.util;

import io.flutter.embedding.engine.FlutterEngine;

import java.lang.reflect.Method;

public final class GeneratedPluginRegister {
    private static final String TAG = "GeneratedPluginsRegister";

    private GeneratedPluginRegister() {
    }

    public static void registerGeneratedPlugins(FlutterEngine flutterEngine) {
        try {
            Class<?> registrant = Class.forName("io.flutter.plugins.GeneratedPluginRegistrant");
            Method registrationMethod = registrant.getDeclaredMethod("registerWith", FlutterEngine.class);
            registrationMethod.invoke(null, flutterEngine);
        } catch (Exception e) {
            io.flutter.Log.e(TAG, "Tried to automatically register plugins with FlutterEngine (" + flutterEngine
                    + ") but could not find or invoke the GeneratedPluginRegistrant.", e);
        }
    }
}
