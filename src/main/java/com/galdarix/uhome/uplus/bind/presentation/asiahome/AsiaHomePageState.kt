package com.galdarix.uhome.uplus.bind.presentation.asiahome

/**
 * Page phase around device search; NONE is the neutral value.
 */
enum class AsiaHomePageState {
    NO_SEARCH,
    COUNTDOWN,
    TIMEOUT,
    NONE,
}
