/*
 * Receives a plugin's result as a string, which may be null.
 */
package com.galdarix.uhome.uplus.lite.hainer.browse

interface CallBackFunction {

    fun onCallBack(data: String?)

}
