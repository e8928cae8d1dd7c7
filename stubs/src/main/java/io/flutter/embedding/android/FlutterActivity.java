// Stand-in for the Flutter engine's FlutterActivity: onCreate asks provideFlutterEngine for the engine
// (with none, it makes its own, which registers the app's plugins), then calls configureFlutterEngine
// (which registers the plugins unless the engine came from provideFlutterEngine) and attaches the
// engine's plugins to this activity; onDestroy detaches them and destroys an engine it made itself.
// It draws nothing.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.util.GeneratedPluginRegister;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;
    private boolean isFlutterEngineFromHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlutterEngine engine = provideFlutterEngine(this);
        isFlutterEngineFromHost = engine != null;
        if (engine == null) {
            engine = new FlutterEngine(this);
        }
        flutterEngine = engine;
        configureFlutterEngine(engine);
        engine.getActivityControlSurface().attachToActivity(this);
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        if (isFlutterEngineFromHost) {
            return;
        }
        GeneratedPluginRegister.registerGeneratedPlugins(flutterEngine);
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (flutterEngine != null) {
            flutterEngine.getActivityControlSurface().detachFromActivity();
            if (!isFlutterEngineFromHost) {
                flutterEngine.destroy();
            }
        }
    }
}
