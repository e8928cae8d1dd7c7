/*
 * Names the three states a config step search view can show.
 */
package com.galdarix.uhome.uplus.bind.enums

enum class ConfigStepSearchViewType {
    FirstSearch,
    SecondSearch,
    SecondSearchFailed
}
