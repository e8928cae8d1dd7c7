/*
 * Resolves hint text from the bind_native localization group, and falls back to the app's string
 * resource when that result is blank or whitespace-only.
 */
package com.galdarix.uhome.uplus.bind.util

import android.content.Context
import com.galdarix.uhome.uplanguage.UpLanguageInjection

object LanguageManager {
    fun getHintText(key:String, resourceId: Int, context: Context): String {
        return UpLanguageInjection.localization("bind_native",key).takeIf { it.isNotBlank() }
            ?: context.getString(resourceId)
    }
}
