package com.galdarix.uhome.usdk.base.api;

/**
 * Told when the app goes to the foreground or background and when the screen turns on or off.
 */
public interface SystemListener {

    void onAppStateChanged(boolean foreground);

    void onScreenStateChanged(boolean screenOn);
}
