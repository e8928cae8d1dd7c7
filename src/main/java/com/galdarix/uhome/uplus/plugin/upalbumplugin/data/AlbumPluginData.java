package com.galdarix.uhome.uplus.plugin.upalbumplugin.data;

/**
 * The "AlbumPlugin" entry of the app configuration.
 */
public class AlbumPluginData {
    public Boolean useFlutterAlbum;
}
