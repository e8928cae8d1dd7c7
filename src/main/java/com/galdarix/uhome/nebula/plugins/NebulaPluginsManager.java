package com.galdarix.uhome.nebula.plugins;

import com.galdarix.uhome.uplus.plugin.basecore.PluginActionManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The plugin registry's side of the H5 pages: the action names NebulaPluginCommonModule answers
 * (every name the registry holds) and the pages each plugin's call was traced on.
 */
public class NebulaPluginsManager {

    /** Plugin name to the page URLs its call was traced on. */
    public static HashMap<String, ArrayList<String>> tracePageCache = new HashMap<>();

    private static final NebulaPluginsManager INSTANCE = new NebulaPluginsManager();

    public static NebulaPluginsManager getInstance() {
        return INSTANCE;
    }

    public String[] getRegistrationActions() {
        return PluginActionManager.getInstance().getActionNameSet().toArray(new String[0]);
    }
}
