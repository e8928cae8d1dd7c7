/*
 * Lets an implementer supply the ProgressView to create for a given Context.
 */
package com.galdarix.uhome.uplus.lite.hainer.view

import android.content.Context
import com.galdarix.uhome.uplus.lite.hainer.view.progress.ProgressView

interface HainerProvider {
    fun getProgressView(context: Context): ProgressView
}
