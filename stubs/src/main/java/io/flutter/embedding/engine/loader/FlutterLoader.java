// Stand-in for the Flutter engine's FlutterLoader: names the folder of the Dart bundle, which a Flutter
// build puts under the app's assets as "flutter_assets".
package io.flutter.embedding.engine.loader;

public class FlutterLoader {
    private static final String DEFAULT_FLUTTER_ASSETS_DIR = "flutter_assets";

    public String findAppBundlePath() {
        return DEFAULT_FLUTTER_ASSETS_DIR;
    }
}
