/*
 * Ties a player plugin's pause and resume to this container's own lifecycle and ignores the back
 * key. After the superclass handles onResume or onPause, it finds a plugin registered on the
 * attached FlutterEngine by its fully qualified class name. It then follows two private fields by
 * reflection to a control handler and invokes that handler's no-argument handleResume or
 * handlePause. Every failure along the way, from a missing class to a renamed field, is caught and
 * printed, so these lifecycle calls carry on regardless.
 */
package com.galdarix.uhome.uplus.flutter.plugin.multi_engines_vdn;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class RingCallContainer extends MultiEnginesContainer {
    @Override
    protected void onResume() {
        super.onResume();
        notifyRingCallHandlerResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        notifyRingCallHandlerPause();
    }

    /**
     * Left empty without calling super, so the superclass's back handling never runs and the back
     * key does nothing here.
     */
    @Override
    public void onBackPressed() {

    }

    private void notifyRingCallHandlerPause() {
        // Each null check ends the walk quietly: no engine, no plugin registered on this engine,
        // or an unset handler field.
        try {
            FlutterEngine flutterEngine = getFlutterEngine();
            if (flutterEngine != null) {
                // Class.forName throws when the player plugin is not in the app, and the catch
                // absorbs it; getPlugins().get is keyed by plugin class, so only an instance added
                // to this engine is found.
                Class cxPlayerPluginClass = Class.forName("com.galdarix.cx.player.plugin.CxPlayerPlugin");
                FlutterPlugin cxPlayerPlugin = flutterEngine.getPlugins().get(cxPlayerPluginClass);
                if (cxPlayerPlugin != null) {
                    // getDeclaredField and getDeclaredMethod search only the exact runtime class,
                    // so a member declared in a parent class throws here; setAccessible allows
                    // reading private members.
                    Field baseChannelHandlerField = cxPlayerPlugin.getClass().getDeclaredField("baseChannelHandler");
                    baseChannelHandlerField.setAccessible(true);
                    Object baseChannelHandler = baseChannelHandlerField.get(cxPlayerPlugin);
                    if (baseChannelHandler != null) {
                        Field playerControlChannelHandlerField = baseChannelHandler.getClass().getDeclaredField("playerControlChannelHandler");
                        playerControlChannelHandlerField.setAccessible(true);
                        Object playerControlChannelHandler = playerControlChannelHandlerField.get(baseChannelHandler);
                        if (playerControlChannelHandler != null) {
                            Method handlePause = playerControlChannelHandler.getClass().getDeclaredMethod("handlePause");
                            handlePause.setAccessible(true);
                            handlePause.invoke(playerControlChannelHandler);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyRingCallHandlerResume() {
        // Same reflective walk as notifyRingCallHandlerPause but ending in handleResume, so any
        // change to the field path has to be made in both.
        try {
            FlutterEngine flutterEngine = getFlutterEngine();
            if (flutterEngine != null) {
                Class cxPlayerPluginClass = Class.forName("com.galdarix.cx.player.plugin.CxPlayerPlugin");
                FlutterPlugin cxPlayerPlugin = flutterEngine.getPlugins().get(cxPlayerPluginClass);
                if (cxPlayerPlugin != null) {
                    Field baseChannelHandlerField = cxPlayerPlugin.getClass().getDeclaredField("baseChannelHandler");
                    baseChannelHandlerField.setAccessible(true);
                    Object baseChannelHandler = baseChannelHandlerField.get(cxPlayerPlugin);
                    if (baseChannelHandler != null) {
                        Field playerControlChannelHandlerField = baseChannelHandler.getClass().getDeclaredField("playerControlChannelHandler");
                        playerControlChannelHandlerField.setAccessible(true);
                        Object playerControlChannelHandler = playerControlChannelHandlerField.get(baseChannelHandler);
                        if (playerControlChannelHandler != null) {
                            Method handleResume = playerControlChannelHandler.getClass().getDeclaredMethod("handleResume");
                            handleResume.setAccessible(true);
                            handleResume.invoke(playerControlChannelHandler);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
