/*
 * Registers the four trace plugin actions with the shared PluginActionManager. Each pairing links
 * an action name ending in "ForUpTrace" to an action class, given as a fully qualified name
 * string.
 */
package com.galdarix.uhome.uplus.plugin.uptrace;

import com.galdarix.uhome.uplus.plugin.basecore.PluginActionManager;

public class UpTracePluginRegister {
    /**
     * The class names are plain strings, so the compiler cannot check them; moving or renaming an
     * action class means updating its string here as well.
     */
    public static void registerAction(){
        PluginActionManager.getInstance().appendActionClassString("startTrackForUpTrace", "com.galdarix.uhome.uplus.plugin.uptrace.action.StartTrackAction");
        PluginActionManager.getInstance().appendActionClassString("finishTrackForUpTrace", "com.galdarix.uhome.uplus.plugin.uptrace.action.FinishTrackAction");
        PluginActionManager.getInstance().appendActionClassString("trackFinishColdBootForUpTrace", "com.galdarix.uhome.uplus.plugin.uptrace.action.TrackFinishColdBootAction");
        PluginActionManager.getInstance().appendActionClassString("trackWithResultForUpTrace", "com.galdarix.uhome.uplus.plugin.uptrace.action.TrackWithResultAction");
    }
}
