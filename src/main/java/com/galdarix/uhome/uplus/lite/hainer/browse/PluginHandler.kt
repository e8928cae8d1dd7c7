/*
 * Base class for plugin handlers. handler must send its reply through the callback, while
 * activityResult and release do nothing by default.
 */
package com.galdarix.uhome.uplus.lite.hainer.browse

import android.content.Context
import android.content.Intent

abstract class PluginHandler {

    abstract fun handler(pluginName: String, data: String?, function: CallBackFunction)

    open fun activityResult(context: Context, requestCode: Int, resultCode: Int, data: Intent?) {}

    open fun release(pluginName: String) {}
}
