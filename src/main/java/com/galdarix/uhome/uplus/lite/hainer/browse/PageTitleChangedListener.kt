/*
 * Callback that receives a page's new title whenever it changes.
 */
package com.galdarix.uhome.uplus.lite.hainer.browse

interface PageTitleChangedListener {

    /**
     * 页面Title改变的回调
     */
    fun onPageTitleChanged(title: String)

}
