/*
 * Enumerates three configuration states: unconfigurable, nearConfigurable, configurable.
 */
package com.galdarix.uhome.usdk.api;

public enum OnlyConfigState {
    /**
     * not configurable
     */
    unconfigurable,
    nearConfigurable,
    configurable
}
