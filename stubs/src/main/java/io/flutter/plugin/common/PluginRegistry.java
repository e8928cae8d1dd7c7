// Stand-in for the Flutter engine's old (v1) plugin registry: the Registrar that the plugins' static
// registerWith methods take, which gives the messenger of the engine.
package io.flutter.plugin.common;

public interface PluginRegistry {
    interface Registrar {
        BinaryMessenger messenger();
    }
}
