package com.galdarix.uhome.uplus.plugin.upalbumplugin;

import java.util.Map;

/**
 * The analytics the host gives the plugin for its events.
 */
public interface GrowingIOInterface {
    void track(String eventId, Map<String, String> variable);
}
