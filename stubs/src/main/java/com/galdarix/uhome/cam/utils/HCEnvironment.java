package com.galdarix.uhome.cam.utils;

/**
 * Stand-in for the camera SDK's server environment (the camera SDK is not served).
 */
public enum HCEnvironment {
    PRODUCTION,
    PRE_PRODUCTION
}
