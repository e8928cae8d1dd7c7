/*
 * Implementers show a given View full screen with its WebChromeClient callback, then hide it.
 */
package com.galdarix.uhome.uplus.lite.hainer.view

import android.view.View
import android.webkit.WebChromeClient

interface VideoFullScreen {

    fun showVideoFullScreen(view: View,  callback: WebChromeClient.CustomViewCallback);

    fun hideVideoFullScreen();

}
