package com.galdarix.uhome.uplus.upbindconfigplugin.delegate

/**
 * The device's connection: not connected, connected but not ready, connected and ready.
 */
enum class OnlineStateV2 {
    OFFLINE,
    ONLINE_NOT_READY,
    ONLINE_READY
}
