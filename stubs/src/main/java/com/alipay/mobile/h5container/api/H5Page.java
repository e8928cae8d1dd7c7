package com.alipay.mobile.h5container.api;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebula.webview.APWebView;

/**
 * Stand-in for the mPaaS H5 container API (not served): a page of the container as plugins see
 * it: its web view, URL, title, bridge and context, and the page state the container keeps. The
 * members are those a page implementation of the app provides.
 */
public interface H5Page extends H5CoreNode {

    /** Told when the page is about to exit. */
    interface H5PageHandler {
        boolean shouldExit();
    }

    /** Answers a load error of the page. */
    interface H5ErrorHandler {
        boolean shouldInterceptError(String url, int errorCode);
    }

    /** Told when the page's title bar is ready. */
    interface H5TitleBarReadyCallback {
        void onTitleBarReady();
    }

    APWebView getWebView();

    void setHandler(H5PageHandler handler);

    void loadUrl(String url);

    String getUrl();

    String getShareUrl();

    String getTitle();

    void setTitle(String title);

    H5Bridge getBridge();

    H5Context getContext();

    void sendEvent(String action, JSONObject data);

    int getWebViewId();

    void setWebViewId(int id);

    String getVersion();

    int getPageId();

    void setPageId(int id);

    ViewGroup getViewGroup();

    void setH5ErrorHandler(H5ErrorHandler h5ErrorHandler);

    H5TitleBarReadyCallback getTitleBarReadyCallBack();

    void setTitleBarReadyCallBack(H5TitleBarReadyCallback callback);

    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    boolean ifContainsEmbedView();

    void setContainsEmbedView(boolean containsEmbedView);

    boolean ifContainsEmbedSurfaceView();

    void setContainsEmbedSurfaceView(boolean containsMap);

    Object getExtra(String key);

    void setExtra(String key, Object value);

    Bundle getParams();

    String getPerformance();

    void setPerformance(String performance);

    void setContentBeforeRedirect(boolean contentBeforeRedirect);

    boolean hasContentBeforeRedirect();

    String getRedirectUrl();

    String getAdvertisementViewTag();

    H5Data getData();

    <T> T getData(Class<T> clazz);

    void replace(String url);

    String getBridgeToken();

    void setBridgeToken(String bridgeToken);

    boolean exitPage();

    boolean exitTabPage();

    boolean isNebulaX();

    boolean scriptbizLoadedAndBridgeLoaded();

    boolean isTinyApp();

    boolean isTransparentTitleState();

    void setTextSize(int textSize);

    View getRootView();

    View getContentView();

    void setRootView(View rootView);

    void setNewEmbedViewRoot(View newEmbedViewRoot);

    long getLastTouch();

    void applyParamsIfNeed();

    boolean onInterceptError(String url, int errorCode);

    boolean pageIsClose();

    void sendExitEvent();
}
