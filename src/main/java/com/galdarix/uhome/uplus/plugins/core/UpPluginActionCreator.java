package com.galdarix.uhome.uplus.plugins.core;

/**
 * Makes a fresh action for one call.
 */
public interface UpPluginActionCreator<Action> {

    Action create();
}
