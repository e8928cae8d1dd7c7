/*
 * Serves as the page object that every H5Event built by CompatPluginImpl targets. Only a few
 * members reach real state. Loading and the title go to webView, and the URL comes from the
 * hosting HainerActivity. The bridge wraps messageSender and the context wraps the web context.
 * Everything else does nothing or returns null, false or 0.
 */
package com.galdarix.uhome.uplus.seasia.nebula

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.h5container.api.H5Bridge
import com.alipay.mobile.h5container.api.H5BridgeContext
import com.alipay.mobile.h5container.api.H5Context
import com.alipay.mobile.h5container.api.H5CoreNode
import com.alipay.mobile.h5container.api.H5Data
import com.alipay.mobile.h5container.api.H5Event
import com.alipay.mobile.h5container.api.H5EventFilter
import com.alipay.mobile.h5container.api.H5Page
import com.alipay.mobile.nebula.webview.APWebView
import com.galdarix.uhome.uplus.lite.hainer.ContainerPluginManager
import com.galdarix.uhome.uplus.lite.hainer.activity.HainerActivity
import com.galdarix.uhome.uplus.lite.hainer.browse.WebView

class H5PageImpl : H5Page {


    /**
     * Both fields must be set before any member that reads them is called, because reading an
     * unset lateinit throws UninitializedPropertyAccessException.
     */
    lateinit var messageSender: ContainerPluginManager.MessageSender
    lateinit var webView: WebView

    /**
     * Returns a new APWebViewImpl on every call, built without the webView field.
     */
    override fun getWebView(): APWebView {
        return APWebViewImpl()
    }

    override fun onInitialize(parent: H5CoreNode?) {}

    override fun onPrepare(filter: H5EventFilter?) {}

    override fun handleEvent(event: H5Event?, context: H5BridgeContext?): Boolean {
        return false
    }


    override fun setHandler(handler: H5Page.H5PageHandler?) {
    }

    /**
     * A null url is ignored rather than passed to the web view.
     */
    override fun loadUrl(url: String?) {
        if (url != null) {
            webView.loadUrl(url)
        }
    }

    /**
     * Reads startUrl from the web context, so it throws ClassCastException when that context is
     * not a HainerActivity. getShareUrl returns the same value.
     */
    override fun getUrl(): String? {
        val basicContext = webView.webContext as HainerActivity
        return basicContext.startUrl
    }

    override fun getShareUrl(): String? {
        val basicContext = webView.webContext as HainerActivity
        return basicContext.startUrl
    }

    /**
     * The title comes from the web view, while setTitle discards its argument.
     */
    override fun getTitle(): String? {
        return webView.title
    }

    override fun setTitle(title: String?) {
    }

    /**
     * Builds a new H5BridgeImpl on each call, and all of them share this page's messageSender.
     */
    override fun getBridge(): H5Bridge? {
        return H5BridgeImpl(messageSender)
    }

    /**
     * Wraps the web context in a new H5Context on each call.
     */
    override fun getContext(): H5Context? {
        return H5Context(webView.webContext)
    }

    override fun sendEvent(action: String?, data: JSONObject?) {
    }

    /**
     * Ids are fixed at 0, and the matching setters discard their argument.
     */
    override fun getWebViewId(): Int {
        return 0
    }

    override fun setWebViewId(id: Int) {
    }

    override fun onRelease() {
    }

    override fun getVersion(): String? {
        return null
    }

    override fun getPageId(): Int {
        return 0
    }

    override fun setPageId(id: Int) {
    }

    override fun getViewGroup(): ViewGroup? {
        return null
    }

    override fun setH5ErrorHandler(h5ErrorHandler: H5Page.H5ErrorHandler?) {
    }

    override fun getTitleBarReadyCallBack():H5Page.H5TitleBarReadyCallback?{
        return null
    }

    override fun setTitleBarReadyCallBack(h5TitleBarReadyCallback:H5Page.H5TitleBarReadyCallback?){

    }

    /**
     * Passes all five arguments to webView unchanged, including a null baseUrl or historyUrl.
     */
    override fun loadDataWithBaseURL(
        baseUrl: String?,
        data: String,
        mimeType: String?,
        encoding: String?,
        historyUrl: String?
    ) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
    }

    override fun ifContainsEmbedView(): Boolean {
        return false
    }

    override fun setContainsEmbedView(containsEmbedView: Boolean) {
    }

    override fun ifContainsEmbedSurfaceView(): Boolean {
        return false
    }

    override fun setContainsEmbedSurfaceView(containsMap: Boolean) {
    }

    /**
     * Extras are not stored: setExtra drops the value and getExtra always returns null.
     */
    override fun getExtra(rkey: String?): Any? {
        return null
    }

    override fun setExtra(rkey: String?, rvalue: Any?) {
    }

    override fun getParams(): Bundle? {
        return null
    }


    /**
     * The page never claims an event, since both interceptEvent and handleEvent return false.
     */
    override fun interceptEvent(event: H5Event?, context: H5BridgeContext?): Boolean {
        return false
    }

    override fun getPerformance(): String? {
        return null
    }

    override fun setPerformance(performance: String?) {
    }

    override fun setContentBeforeRedirect(contentBeforeRedirect: Boolean) {
    }

    override fun hasContentBeforeRedirect(): Boolean {
        return false
    }

    override fun getRedirectUrl(): String? {
        return null
    }

    override fun getAdvertisementViewTag(): String? {
        return null
    }

    override fun getData(): H5Data? {
        return null
    }

    override fun <T : Any?> getData(clazz: Class<T>?): T? {
        return null
    }

    override fun replace(url: String?) {
    }

    override fun getBridgeToken(): String? {
        return null
    }

    override fun setBridgeToken(bridgeToken: String?) {
    }

    override fun exitPage(): Boolean {
        return false
    }

    override fun exitTabPage(): Boolean {
        return false
    }

    override fun isNebulaX(): Boolean {
        return false
    }

    override fun scriptbizLoadedAndBridgeLoaded(): Boolean {
        return false
    }

    override fun isTinyApp(): Boolean {
        return false
    }

    override fun isTransparentTitleState(): Boolean {
        return false
    }

    override fun setTextSize(textSize: Int) {
    }

    override fun addChild(child: H5CoreNode?): Boolean {
        return false
    }

    override fun getParent(): H5CoreNode? {
        return null
    }

    override fun removeChild(child: H5CoreNode?): Boolean {
        return false
    }

    override fun setParent(parent: H5CoreNode?) {
    }

    override fun getRootView(): View? {
        return null
    }

    override fun getContentView(): View? {
        return null
    }

    override fun setRootView(rootView: View?) {
    }

    override fun setNewEmbedViewRoot(newEmbedViewRoot: View?) {
    }

    /**
     * No touch time is recorded, so this is always 0.
     */
    override fun getLastTouch(): Long {
        return 0
    }

    override fun applyParamsIfNeed() {}
    override fun onInterceptError(url: String?, errorCode: Int): Boolean {
        return false
    }

    override fun pageIsClose(): Boolean {
        return false
    }

    override fun sendExitEvent() {}

    /**
     * Creates pages through the parcel constructor, and newArray returns an array filled with
     * nulls.
     */
    companion object CREATOR : Parcelable.Creator<H5PageImpl> {
        override fun createFromParcel(parcel: Parcel): H5PageImpl {
            return H5PageImpl(parcel)
        }

        override fun newArray(size: Int): Array<H5PageImpl?> {
            return arrayOfNulls(size)
        }
    }

    constructor()

    /**
     * The parcel is accepted but not read. Delegating to the no-argument constructor leaves both
     * lateinit fields unset.
     */
    constructor(parcel: Parcel) : this() {
    }
}
