/*
 * The four node operations the operator factory can build.
 */
package com.galdarix.uhome.uplus.storage.operator

enum class UpOperatorType {
    APPEND, UPDATE, DELETE, GET
}
