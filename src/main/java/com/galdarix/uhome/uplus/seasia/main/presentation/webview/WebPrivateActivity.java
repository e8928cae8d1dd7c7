/*
 * Full-screen activity that shows a web page whose address and heading come from the "url" and
 * "title" extras of the current intent. onCreate hides the status bar, wires the views, configures
 * the WebView once, then showWebView sets the title and loads the page. onNewIntent swaps the
 * stored intent and calls showWebView again, so one instance can show another page. Load errors
 * switch to a bundled 404 page that back navigation steps over. Leaving clears cached files and
 * WebView databases. getResources keeps the font scale at its default.
 */
package com.galdarix.uhome.uplus.seasia.main.presentation.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdarix.uhome.uplus.seasia.main.R;
import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil;
import com.galdarix.uhome.uplus.seasia.utils.StatusBarUtils;

import java.io.File;

/**
 * 里面含有H5的webview
 */
public class WebPrivateActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

    private static final String TAG = "WebPrivateActivity";
    private ProgressBar mPB;
    private WebView webView;
    private ImageView backIcon;
    private TextView titleText;
    private String mUrl;
    /**
     * Current launch intent; replaced in onNewIntent, since getIntent() keeps returning the first
     * one, and read by loadUrl and updateTitle.
     */
    private Intent intent;
    /**
     * Compared by exact string with webView.getUrl() in gobackOrQuit.
     */
    private final String http404Url = "file:///android_asset/404.html";
    /**
     * 进度条最大值
     */
    private final int maxProgress = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏状态栏
        StatusBarUtils.setStatusBarHide(this);
        setContentView(R.layout.main_web_private_activity);
        // Must be set before showWebView, which reads its extras.
        intent = getIntent();
        initView();
        initWebView();
        // Runs last because it needs titleText from initView and webView from initWebView.
        showWebView();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.intent = intent;
        showWebView();
    }

    private void initView() {
        backIcon = (ImageView) findViewById(R.id.img_back);
        backIcon.setOnClickListener(this);
        backIcon.setOnTouchListener(this);

        titleText = (TextView) findViewById(R.id.txt_title);

        mPB = (ProgressBar) findViewById(R.id.pb);
        // Same limit as maxProgress, at which updateProgress hides the bar.
        mPB.setMax(100);
    }

    private void showWebView() {
        updateTitle();
        loadUrl();
    }

    private void initWebView() {
        webView = findViewById(R.id.web_view);
        userAgentAppendUplusParam(webView);
        WebSettings webSettings = webView.getSettings();
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 添加支持缓存
        webSettings.setDomStorageEnabled(true);
        // 使 WebView 支持调用手机缩放等功能
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setAllowFileAccess(false);
        webSettings.setDatabaseEnabled(true);

        // Private app directory used to store geolocation permission data.
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE)
                .getPath();
        webView.getSettings().setGeolocationDatabasePath(dir);

        // web视图加载完成监听事件
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every navigation inside this WebView.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Stops the failed load and shows the asset page, which becomes a history entry
                // after the failed one.
                view.stopLoading();
                view.clearView();
                view.loadUrl(http404Url);
            }

            /**
             * 网页加载开始
             */
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                // Shows the bar at 5 at once, before the first onProgressChanged.
                updateProgress(5);
            }

            /**
             * 网页加载完成
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                // The heading always comes from the intent extra, not from the page.
                updateTitle();
                super.onPageFinished(view, url);
            }
        });

        webView.setWebChromeClient(new MyWebChromeClient());
        // 启用支持javascript
        webSettings.setJavaScriptEnabled(true);
        // 支持插件
        webSettings.setPluginState(WebSettings.PluginState.ON);
        try {
            // Blocks HTTP subresources on HTTPS pages; any exception from this call is ignored so
            // setup continues.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        } catch (Exception e) {
        }
        // Removes these names from the JavaScript interfaces exposed to pages; a name that was
        // never added is simply ignored.
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webSettings.setSavePassword(false);
    }

    private void userAgentAppendUplusParam(WebView webView) {
        if (webView != null) {
            String userAgent = webView.getSettings().getUserAgentString();
            // Appends the marker after the default agent with a space separator, so pages can
            // detect this app.
            userAgent += " Jsbridge App/Uplus";
            webView.getSettings().setUserAgentString(userAgent);
        }
    }

    private void loadUrl() {
        // Read on each call, so a new intent's address is loaded.
        mUrl = intent.getStringExtra("url");
        WebPrivateActivity$_lancet.com_galdarix_uhome_uplog_hook_LogSysTool_debug(TAG, "loadUrl url=" + mUrl);
        webView.loadUrl(mUrl);
    }

    private void updateTitle() {
        String msg = intent.getStringExtra("title");
        titleText.setText(msg);
    }

    private void updateProgress(int progress) {
        // For example 5 shows the bar at 5, while 100 or more hides it.
        if (progress >= maxProgress) {
            mPB.setVisibility(View.GONE);
        } else {
            mPB.setVisibility(View.VISIBLE);
            mPB.setProgress(progress);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            gobackOrQuit();
        }
    }

    @Override
    public void onBackPressed() {
        gobackOrQuit();
    }

    private void gobackOrQuit() {
        // History after an error ends with the failed page, then the 404 page. For [A, B, 404],
        // size 3, stepping -2 lands on A and skips B, which would fail again. With only two
        // entries there is nothing earlier, so the activity quits.
        if (http404Url.equals(webView.getUrl())) {
            if (webView.copyBackForwardList().getSize() > 2) {
                webView.goBackOrForward(-2);
            } else {
                checkForQuit();
            }
        } else {
            // Otherwise step back one page when history allows, else quit.
            if (null != webView && webView.canGoBack()) {
                webView.goBack();
            } else {
                checkForQuit();
            }
        }
    }

    private void checkForQuit() {
        // Clears cache before finishing; the chrome client is detached first so no more progress
        // or title callbacks reach the activity.
        clearWeb();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hides the keyboard before the activity closes.
            imm.hideSoftInputFromWindow(getWindow().getDecorView()
                    .getWindowToken(), 0);
        }
        finish();
    }

    /**
     * descript 清除缓存
     */
    protected void clearWeb() {
        webView.setWebChromeClient(null);
        // The cutoff is the current time in milliseconds, so nearly every entry qualifies for
        // deletion.
        clearCacheFolder(getCacheDir(), System.currentTimeMillis());
        clearCache();
    }

    // Recursively deletes entries last modified before the given time; returns how many were deleted
    private int clearCacheFolder(File dir, long numDays) {
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                // If listFiles returns null, the exception is caught and logged and the count so
                // far is returned.
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        // Recursing first empties a directory before its own delete attempt, since
                        // File.delete fails on non-empty directories.
                        deletedFiles += clearCacheFolder(child, numDays);
                    }
                    if (child.lastModified() < numDays) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

    // 清除缓存
    private void clearCache() {
        File cache = getCacheDir();
        if (cache != null && cache.exists() && cache.isDirectory()) {
            File[] files = cache.listFiles();
            // Deletes what clearCacheFolder left at the top level; failed deletes are ignored.
            for (File fileTemp : files) {
                fileTemp.delete();
            }
            cache.delete();
        }
        // 清空数据库
        deleteDatabase("webview.db");
        deleteDatabase("webviewCache.db");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Dims the back icon while pressed and restores it on release or cancel.
                v.setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(1.0f);
                break;
            default:
                break;
        }
        // Returning false lets the click still reach onClick.
        return false;
    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public View getVideoLoadingProgressView() {
            // An empty full-size frame is shown while a video loads.
            FrameLayout frameLayout = new FrameLayout(WebPrivateActivity.this);
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            return frameLayout;
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            // Progress runs 0 to 100; reaching 100 hides the bar.
            updateProgress(newProgress);
            super.onProgressChanged(webView, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            // Ignores the page title and reapplies the intent's title.
            updateTitle();
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(
                final String origin, final GeolocationPermissions.Callback callback) {
            // Shows the requesting origin; OK grants location access and Cancel denies it, and the
            // false third argument means the choice is not remembered.
            new AlertDialog.Builder(WebPrivateActivity.this)
                    .setMessage(origin)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .show();
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calls getResources so the font scale reset is applied before the change is handled.
        getResources();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // For example a system font scale of 1.3 triggers a reset to a default configuration, so
        // text in this activity ignores the user's font size.
        if (res.getConfiguration().fontScale != 1.0f) { // 非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults(); // 设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }

        return res;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Uses the context returned by LocalManageUtil.setLocal as the base, so resources resolve
        // through it.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }
}
