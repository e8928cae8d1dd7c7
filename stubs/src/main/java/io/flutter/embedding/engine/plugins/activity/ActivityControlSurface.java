// Stand-in for the Flutter engine's ActivityControlSurface: the host activity attaches itself to the
// engine's ActivityAware plugins and detaches when it goes.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityControlSurface {
    void attachToActivity(Activity activity);

    void detachFromActivity();
}
