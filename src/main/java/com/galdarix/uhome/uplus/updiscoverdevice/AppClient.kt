package com.galdarix.uhome.uplus.updiscoverdevice

/**
 * Which app the discovery module serves; it decides where device resources come from.
 */
enum class AppClient {
    DOMESTIC,
    SEASIA
}
