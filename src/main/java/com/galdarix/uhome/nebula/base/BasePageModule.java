/*
 * Watches the H5 page lifecycle events to enforce a load timeout and to handle a manual close
 * request. h5PageStarted starts a 60 second RxJava timer for mPaaS H5 activities showing
 * non-native pages. A progress of 100, h5PageFinished or onRelease cancels the timer. If the timer
 * fires, it reports the URL and loads an error HTML page from raw resources in place of the page.
 * manualCloseH5page may open a Base64-encoded targetUrl taken from a login page's query, depending
 * on login state, and then exits the page.
 */
package com.galdarix.uhome.nebula.base;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.nebula.appcenter.res.H5ResourceManager;
import com.galdarix.uhome.nebula.channel.BaseModuleForCustomChannel;
import com.galdarix.uhome.nebula.common.R;
import com.galdarix.uhome.nebula.core.NebulaModuleData;
import com.galdarix.uhome.nebula.util.CrashReporterUtil;
import com.galdarix.uhome.nebula.util.NebulaHelper;
import com.galdarix.uhome.nebula.util.NebulaUtils;
import com.galdarix.uhome.nebula.view.NebulaPageSubject;
import com.galdarix.uhome.upconfig.UpConfigManager;
import com.galdarix.uhome.upconfig.utils.ResUtil;
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.foundation.UpUserLoginState;
import com.galdarix.uhome.vdn.VirtualDomain;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class BasePageModule extends BaseModuleForCustomChannel {

    public static final String MANUAL_CLOSE_H5_PAGE = "manualCloseH5page";

    //供H5跳转的目标url参数
    public static final String TARGET_URL = "targetUrl";
    /**
     * Query key on the target URL whose value "1" means the target may only be opened by a
     * logged-in user.
     */
    private static final String LOGIN_AUTH_PARAM = "needAuthLogin";

    /**
     * Load timeout in seconds, passed to Observable.timer.
     */
    private static final int TIME_OUT = 60;
    /**
     * Holds the single pending timer, so a new timer replaces the old one and cancelling needs no
     * other state.
     */
    private Disposable disposable;

    @Override
    public void onPrepare(H5EventFilter filter) {
        super.onPrepare(filter);
        // 增加H5PageFinished等事件对应.
        filter.addAction("h5PageFinished");
        filter.addAction("h5PageStarted");
        filter.addAction("h5PageProgress");
        filter.addAction("h5PageReceivedTitle");
        filter.addAction(MANUAL_CLOSE_H5_PAGE);
    }

    /**
     * Returns true only for h5PageFinished and manual close. Started and progress events return
     * false so they continue to other handlers.
     */
    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        super.interceptEvent(event, context);

        NebulaLog.logger().info("interceptEvent module: {}, action: {}, param: {}",
                this.getClass().getSimpleName(), event.getAction(), event.getParam());

        switch (event.getAction()) {
            case "h5PageStarted":
                setNebulaTimeOut(event);
                break;
            case "h5PageProgress":
                checkProgressAndCancelTimer(event);
                break;
            case "h5PageFinished":
                NebulaPageSubject.getInstance().pageNotification(event);
                cancelNebulaTimeOut();
                return true;
            case MANUAL_CLOSE_H5_PAGE:
                manualCloseH5page(event);
                return true;
            default:
                return false;
        }

        return false;
    }

    @Override
    public void onRelease() {
        super.onRelease();
        cancelNebulaTimeOut();
    }

    /**
     * Starts the load timer only for mPaaS H5 activities and only when the page's share URL is not
     * a native page.
     */
    private void setNebulaTimeOut(H5Event event) {
        if (!NebulaUtils.isMpaasH5Activity(event.getActivity())) {
            NebulaLog.logger().info("Not mpaas H5Activity ");
            return;
        }
        // native页面不设置加载超时
        boolean nativePage = isNativePage(event);
        if (nativePage) {
            return;
        }

        // Cancelling first means a repeated h5PageStarted restarts the 60 second count instead of
        // leaving two timers running.
        cancelNebulaTimeOut();
        Observable.timer(TIME_OUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored as soon as the subscription starts so cancelNebulaTimeOut can
                        // stop the timer before it fires.
                        disposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        NebulaLog.logger().error("Nebula loaded url TimeOut,turn to error page!");

                        // Fires on the main thread because of observeOn, which the WebView load
                        // below requires.
                        String pageUrl = event.getH5page().getUrl();
                        CrashReporterUtil.reportException(
                                "Nebula-Java-LoadingTimeout", "NebulaLoadingTimeout", pageUrl, null);

                        // A missing H5Container config or an empty errorPageFileName keeps the
                        // bundled default error page.
                        NebulaModuleData configData = UpConfigManager.getInstance().optConfigData(
                                "H5Container", NebulaModuleData.class);
                        String errorHtmlName = null;
                        if (configData != null) {
                            errorHtmlName = configData.getErrorPageFileName();
                        }

                        int errorHtmlRawId = R.raw.default_h5_page_error;
                        if (!TextUtils.isEmpty(errorHtmlName)) {
                            Context ctx = LauncherApplicationAgent.getInstance().getApplicationContext();
                            int id = ResUtil.getResId(ctx, errorHtmlName, ResUtil.ResType.Raw);
                            // Only a positive resource id replaces the default, so a configured
                            // name with no matching raw resource falls back to
                            // default_h5_page_error.
                            if (id > 0) {
                                errorHtmlRawId = id;
                            }
                        }

                        Resources res = LauncherApplicationAgent.getInstance().getApplicationContext().getResources();
                        String htmlData = H5ResourceManager.readRawFromResource(errorHtmlRawId, res);

                        String url = event.getH5page().getUrl();
                        // The page URL is passed as both base URL and history URL, so the error
                        // HTML is shown under the address that timed out.
                        event.getH5page().loadDataWithBaseURL(url, htmlData, "text/html", "utf-8", url);
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelNebulaTimeOut();
                    }

                    @Override
                    public void onComplete() {
                        // After onNext the timer completes, and this clears the stored disposable.
                        cancelNebulaTimeOut();
                    }
                });
    }

    private boolean isNativePage(H5Event event) {
        return NebulaUtils.isNativePage(event.getH5page().getShareUrl());
    }

    /**
     * A missing progress value counts as 0, and only exactly 100 is treated like a finished load,
     * sending the same page notification as h5PageFinished.
     */
    private void checkProgressAndCancelTimer(H5Event event) {
        int progress = NebulaHelper.optInteger(event.getParam(), "progress", 0);
        if (100 == progress) {
            NebulaLog.logger().info("checkProgressAndCancelTimer can cancelNebulaTimeOut");
            NebulaPageSubject.getInstance().pageNotification(event);
            cancelNebulaTimeOut();
        }
    }

    /**
     * Does nothing when no timer is stored or it is already disposed, so it can be called
     * repeatedly, as onRelease and the finish handlers do.
     */
    private void cancelNebulaTimeOut() {
        if(disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    /**
     * 手动关闭h5页面
     */
    private void manualCloseH5page(final H5Event event) {
        // Redirects only when the closing page is a native login page. In every other case it just
        // exits the page.
        String pageUrl = event.getH5page().getUrl();
        NebulaLog.logger().info("manualCloseH5page pageUrl={}", pageUrl);
        if (isLoginPage(pageUrl)) {
            // The target must be Base64-encoded with the URL-safe alphabet. A missing or
            // undecodable value yields an empty string and so no redirect.
            String targetUrl = getUriParam(Uri.parse(pageUrl), TARGET_URL);
            if (TextUtils.isEmpty(targetUrl) || !isFullUri(targetUrl)) {
                //目标地址为空，仅仅关闭页面
                NebulaLog.logger().info("manualCloseH5page targetUrl is null, only exitPage");
            } else {
                //需要登录的地址，判断是否已经登录，已经登录的情况下才进行页面跳转
                if (isNeedLogin(Uri.parse(targetUrl))) {
                    // A target marked needAuthLogin=1 is opened only when the user is logged in.
                    // Otherwise the page just closes.
                    if (isLogin()) {
                        VirtualDomain.getInstance().goToPage(targetUrl);
                        NebulaLog.logger().info("manualCloseH5page is login, goToPage targetUrl={}", targetUrl);
                    } else {
                        NebulaLog.logger().info("manualCloseH5page need login, but not login, only exitPage");
                    }
                } else {
                    //不需要登录的地址直接跳转
                    VirtualDomain.getInstance().goToPage(targetUrl);
                    NebulaLog.logger().info("manualCloseH5page no need login, goToPage targetUrl={}", targetUrl);
                }

            }
        } else {
            NebulaLog.logger().info("manualCloseH5page not login page, only exitPage");
        }
        //关闭页面
        if (event.getH5page() != null) {
            // The page exits after any redirect has been requested, so the target opens from a
            // page that is then closed.
            event.getH5page().exitPage();
            NebulaLog.logger().info("manualCloseH5page exitPage");
        }
        NebulaLog.logger().info("manualCloseH5page done!");
    }

    private boolean isNeedLogin(Uri uri) {
        // getParam never returns null, and the value is trimmed, so " 1 " counts while "0", "true"
        // or a missing key do not.
        String authValue = getParam(uri, LOGIN_AUTH_PARAM);
        NebulaLog.logger().info("isNeedLogin authValue={}", authValue);
        return (authValue != null && authValue.trim().equals("1"));
    }

    private boolean isLogin() {
        // Only the LOGGED_IN state counts. Any other login state is treated as not logged in.
        boolean login = UpUserDomainInjection.provideUserDomain().getLoginState() == UpUserLoginState.LOGGED_IN;
        NebulaLog.logger().info("isLogin login={}", login);
        return login;
    }
    /**
     * 判断是否是登录页面，仅支持native页面
     */
    private boolean isLoginPage(String pageUrl) {
        // Matches the two keywords anywhere in the URL, including its query, but only for URLs
        // that NebulaUtils treats as native.
        return NebulaUtils.isNativePage(pageUrl)
                && (pageUrl.contains("usercenter") || pageUrl.contains("sealogin"));
    }

    /**
     * 判断地址是否是绝对地址
     */
    private boolean isFullUri(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Uri uri = Uri.parse(url);
            // A scheme makes a URI absolute. A file: prefix is accepted explicitly. A path with no
            // scheme such as /page returns false.
            return url.startsWith("file:") || uri.isAbsolute();
        } catch (Exception e) {
            NebulaLog.logger().warn("url error, url = " + url + ", exp = " + e);
        }
        return false;
    }

    /**
     * Returns the raw query value, or an empty string when the uri or name is missing, the key is
     * absent or parsing throws. It never returns null.
     */
    public String getParam(Uri uri, String param) {
        String str = "";
        if (uri != null && param != null && param.length() != 0) {
            try {
                str = uri.getQueryParameter(param);
            } catch (Exception e) {
                e.printStackTrace();
                NebulaLog.logger().error("getParam exception", e);
                str = null;
            }

            if (str == null) {
                return "";
            }
        }
        return str;
    }
    /**
     * Like getParam but Base64-decodes the value with the URL-safe alphabet. An absent key decodes
     * to an empty string, and invalid Base64 returns an empty string.
     */
    public String getUriParam(final Uri uri, final String param) {
        String str = "";
        if (uri == null
                || param == null
                || param.length() == 0) {
            return "";
        }

        str = uri.getQueryParameter(param);
        if (str == null) {
            str = "";
        }
        byte[] buffer;
        try {
            buffer = Base64.decode(str, Base64.URL_SAFE);
        } catch (IllegalArgumentException e) {
            NebulaLog.logger().warn("getUriParam decode error, exp = " + e);
            return "";
        }
        // Decodes the bytes with the platform default charset, which is UTF-8 on Android.
        return new String(buffer);
    }
}
