package com.alipay.mobile.nebula.webview;

/**
 * Stand-in for the mPaaS Nebula API (not served): the web view of a page as the container hands
 * it to plugins. No plugin of the app calls into it.
 */
public interface APWebView {
}
