package com.galdarix.uhome.uplus.seasia.nebula

import com.alipay.mobile.nebula.webview.APWebView

/**
 * The page's web view as the mPaaS modules see it; they call nothing on it (the page's own web
 * view is the container's BridgeWebView).
 */
class APWebViewImpl : APWebView
