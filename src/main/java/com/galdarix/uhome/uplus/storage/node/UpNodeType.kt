package com.galdarix.uhome.uplus.storage.node

/**
 * Value type of a node. Stores keep the ordinal, so the order of the entries is part of the stored
 * format.
 */
enum class UpNodeType {
    INTEGER, LONG, FLOAT, DOUBLE, BOOLEAN, STRING
}
