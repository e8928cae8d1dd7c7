/*
 * Lists the known platforms, resolves one from an ordinal and maps each to a string key.
 */
package com.galdarix.uhome.uplus.rust.userdomain.model

enum class Platform {
    /**
     * Order matters: getPlatformByOrdinal indexes entries, so reordering values changes its
     * results.
     */
    Homeland,
    SoutheastAsia,
    HomelandSYN,
    HomelandShop,
    Harmony,
    HomelandLite,
    Unknown;

    companion object {
        fun getPlatformByOrdinal(ordinal: Int): Platform {
            // Out-of-range ordinals fall back to Unknown; for example, -1 or 7 gives Unknown,
            // while 2 gives HomelandSYN.
            return if (ordinal >= 0 && ordinal < entries.size) {
                entries[ordinal]
            } else {
                Unknown
            }
        }
    }
}

fun Platform.transformString(): String {
    // Unknown reaches the else branch and yields "unknown".
    return when (this) {
        Platform.Homeland -> "homeland"
        Platform.SoutheastAsia -> "southEastAsia"
        Platform.HomelandSYN -> "homelandSYN"
        Platform.Harmony -> "harmony"
        Platform.HomelandLite -> "homelandLite"
        Platform.HomelandShop -> "homelandShop"
        else -> "unknown"
    }
}
