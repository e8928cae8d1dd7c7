/*
 * Mutable pair of a nullable language id and language name.
 */
package com.galdarix.uhome.uplanguage.data

data class SupportLanguage(
    var langId: String?,
    var langName: String?
)
