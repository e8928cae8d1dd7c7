package com.galdarix.uhome.uplus.bind.asia.data.preference

/**
 * The asia clients use the same store as the rest of the bind module.
 */
typealias BindPreference = com.galdarix.uhome.uplus.bind.data.preference.BindPreference
