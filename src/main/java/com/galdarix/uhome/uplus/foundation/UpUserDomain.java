/*
 * Declares the account domain contract that callers use: listener registration, settings access,
 * login and logout, user and token refresh, and queries for auth data, login state, last login
 * info and refresh progress. Settings groups environment, app type, client id, refresh toggles,
 * the planned token refresh delay and HTTP retry values behind getter and setter pairs. The
 * interface also takes on the methods of UpPlanRefreshTokenTaskDelegate.
 */
package com.galdarix.uhome.uplus.foundation;

import com.galdarix.uhome.upbase.callback.UpBaseCallback;
import com.galdarix.uhome.uplus.foundation.entity.User;
import com.galdarix.uhome.uplus.foundation.operator.args.AuthDataArgs;
import com.galdarix.uhome.uplus.foundation.user.AuthData;
import com.galdarix.uhome.uplus.foundation.user.LastLoginInfo;

import java.util.List;

/**
 * 账户域。
 */
public interface UpUserDomain extends UpPlanRefreshTokenTaskDelegate {

    /**
     * Fields in an interface are implicitly public static final, so these are constants shared by
     * every implementation and caller.
     */
    String VERSION = "3.5.4";

    String EXTRA_CODE_UNKNOWN = "999999";

    /**
     * 用于表示账户域中的参数设置项。
     */
    interface Settings {

        /**
         * These are also implicitly static constants, so they can be read without an instance,
         * alongside the per-instance getters and setters below.
         */
        int HTTP_REQUEST_RETRY_TIMES = 3;
        int HTTP_REQUEST_RETRY_DELAY = 2;

        /**
         * Each getter is paired with a setter, so callers can change these values through the
         * object returned by getSettings().
         */
        UpUserDomainEnv getUserDomainEnv();

        void setUserDomainEnv(UpUserDomainEnv value);

        UpUserDomainAppType getUserAppType();

        void setUserAppType(UpUserDomainAppType value);

        String getClientId();

        void setClientId(String clientId);

        boolean isRefreshFamilyListEnabled();

        void setRefreshFamilyListEnabled(boolean refreshFamilyListEnabled);

        boolean isRefreshDeviceListEnabled();

        void setRefreshDeviceListEnabled(boolean refreshDeviceListEnabled);

        boolean isPreRefreshDeviceList();

        void setPreRefreshDeviceList(boolean preRefreshDeviceList);

        int getPlannedRefreshTokenDelay();

        void setPlannedRefreshTokenDelay(int plannedRefreshTokenDelay);

        int getHttpRequestRetryTimes();

        void setHttpRequestRetryTimes(int httpRequestRetryTimes);

        int getHttpRequestRetryDelay();

        void setHttpRequestRetryDelay(int httpRequestRetryDelay);

    }

    /**
     * 注册账户域监听器。
     *
     * @param listener 要注册的账户域监听器。
     */
    void registerListener(UpUserDomainListener listener);

    /**
     * 注销账户域监听器。
     *
     * @param listener 要注销的账户域监听器。
     */
    void unregisterListener(UpUserDomainListener listener);

    /**
     * 获取当前的账户域设置项。
     *
     * @return 返回当前账户域的所有可配置的设置项。
     */
    Settings getSettings();

    /**
     * Unlike logIn, which reports through a callback, setAuthData returns its outcome directly as
     * a boolean.
     */
    boolean setAuthData(AuthDataArgs args);

    /**
     * These refresh-completion checks return booleans synchronously, whereas refreshUser reports
     * its result through a callback.
     */
    boolean isRefreshFamilyListCompleted();

    boolean isRefreshDeviceListCompleted();

    boolean isRefreshUserCompleted();

    boolean isRefreshCompleted();

    /**
     * 获取当前用户授权信息。
     *
     * @return 当前用户的授权信息。
     */
    AuthData getAuthData();

    /**
     * 获取当前用户登陆状态
     *
     * @return 当前用户的登陆状态。
     */
    UpUserLoginState getLoginState();

    /**
     * 登陆并获取当前用户授权信息。
     * 如果需要再次获取用户信息，则可以通过 {@link #refreshUser} 获取。
     *
     * @param account       登陆的账号。
     * @param password      登陆的密码。
     * @param authCallback  登陆授权请求回调。
     */
    void logIn(String account,
               String password,
               UpBaseCallback<AuthData> authCallback);

    /**
     * 登出当前用户。
     *
     * @param callback 登出请求回调。
     */
    void logOut(UpBaseCallback<String> callback);

    /**
     * 刷新用户数据。
     *
     * @param force    是否强制刷新。
     * @param callback 执行刷新后需要执行的回调方法。
     */
    void refreshUser(boolean force, UpBaseCallback<User> callback);

    /**
     * 自动刷新 token 并获取用户授权信息。
     *
     * @param callback 刷新请求回调。
     */
    void autoRefreshToken(UpBaseCallback<AuthData> callback);

    /**
     * 获取最后一次登录信息。
     *
     * @return 最后一次登录信息。
     */
    LastLoginInfo getLastLoginInfo();

    /**
     * 获取用户信息。
     */
    User getUser();

    /**
     * 复制账户域监听器列表。
     *
     * @return 账户域监听器列表。
     */
    List<UpUserDomainListener> cloneUserDomainListeners();

}
