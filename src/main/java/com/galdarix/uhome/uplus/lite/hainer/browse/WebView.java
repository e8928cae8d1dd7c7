package com.galdarix.uhome.uplus.lite.hainer.browse;

import android.content.Context;

/**
 * The container's web view as plugins see it: the context it lives in (the container activity),
 * its title, and loading a URL or HTML.
 */
public interface WebView {

    Context getWebContext();

    String getTitle();

    void loadUrl(String url);

    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);
}
