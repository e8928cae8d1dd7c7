package com.galdarix.uhome.uplus.upbindconfigplugin.delegate

/**
 * Whether and how the phone can control the device.
 */
enum class ControlState {
    NONE,
    CONTROLLABLE,
    CONTROLLABLE_AND_AUTHORIZED,
    NEAR_CONTROLLABLE,
    CONTROLLABLE_NEW_FLOW
}
