package com.galdarix.uhome.uplus.bind.domain.property

import android.content.Context

/**
 * An observer of one piece of app state; addProperty registers its listener.
 */
abstract class Property(protected val context: Context) {

    abstract fun addProperty()
}
