/*
 * Holds language data as a map from a string key to a map of string pairs, plus a copy-on-write
 * list of supported languages; the getter returns the live map, not a copy.
 */
package com.galdarix.uhome.uplanguage.data

import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList

class CurrentLanguage {
    private val languageMap: HashMap<String, HashMap<String, String>> = HashMap()
    val supportLanguage: CopyOnWriteArrayList<SupportLanguage> = CopyOnWriteArrayList()

    fun getLanguageMap(): HashMap<String, HashMap<String, String>> {
        return languageMap
    }

    override fun toString(): String {
        return "CurrentLanguage(languageMap=$languageMap, supportLanguage=$supportLanguage)"
    }
}
