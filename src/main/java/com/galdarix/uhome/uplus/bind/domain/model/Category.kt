/*
 * Maps the category strings carried in bind data to enum constants, with a lookup that returns
 * null when nothing matches.
 */
package com.galdarix.uhome.uplus.bind.domain.model

import kotlin.jvm.JvmStatic

enum class Category(val value: String) {
    WIFI("wifi"),
    BLUETOOTH("bluetooth"),
    NON_NET("nonintel");

    companion object {
        @JvmStatic
        fun getCategoryByValue(value: String?): Category? {
            for (type in values()) {
                // The match is exact and case-sensitive, so a null or unknown value falls through
                // to null.
                if (type.value == value) {
                    return type
                }
            }
            return null
        }
    }
}
