package com.galdarix.uhome.uplus.storage

/**
 * Order of numeric sub-nodes by value.
 */
enum class UpOrderedType {
    ASC, DESC
}
