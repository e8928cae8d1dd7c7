/*
 * Implements the user domain on top of the RustUserDomain singleton. init runs once: it starts the
 * native domain with app identity from AppUtils plus a network type and platform derived from the
 * environment, then registers one native observer. That observer reacts to named notifications by
 * reloading or dropping the cached AuthData, clearing the shared cache, and invalidating the
 * device or family caches of RustUserImpl. It then forwards each notification to the registered
 * Java listeners from a snapshot. Query methods turn a failed UserDomainResult into a logged error
 * and a default such as false, LOGGED_OUT or null.
 */
package com.galdarix.uhome.uplus.foundation.strategy;

import com.galdarix.uhome.upbase.callback.UpBaseCallback;
import com.galdarix.uhome.upbase.callback.UpBaseCode;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.upbase.util.AppUtils;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.UpUserDomainEnv;
import com.galdarix.uhome.uplus.foundation.UpUserDomainListener;
import com.galdarix.uhome.uplus.foundation.UpUserDomainLog;
import com.galdarix.uhome.uplus.foundation.UpUserLoginState;
import com.galdarix.uhome.uplus.foundation.cache.UpUserDomainCache;
import com.galdarix.uhome.uplus.foundation.entity.User;
import com.galdarix.uhome.uplus.foundation.operator.args.AuthDataArgs;
import com.galdarix.uhome.uplus.foundation.strategy.user.RustUserImpl;
import com.galdarix.uhome.uplus.foundation.user.AuthData;
import com.galdarix.uhome.uplus.foundation.user.LastLoginInfo;
import com.galdarix.uhome.uplus.foundation.user.impl.AuthDataImpl;
import com.galdarix.uhome.uplus.foundation.utils.ParseUtils;
import com.galdarix.uhome.uplus.rust.userdomain.RustUserDomain;
import com.galdarix.uhome.uplus.rust.userdomain.UserDomainListener;
import com.galdarix.uhome.uplus.rust.userdomain.UserDomainResult;
import com.galdarix.uhome.uplus.rust.userdomain.model.Platform;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

/**
 * <p> 描述：Rust版本的用户域实现
 */
@SuppressWarnings("NotNullFieldNotInitialized")
public class RustUserDomainImpl implements UpUserDomain {

    /**
     * Guards init so that native setup and observer registration happen once, even when several
     * threads call init at the same time.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * A lazily filled copy of the converted auth data. Null means the next getAuthData call goes
     * to the native side. The observer empties it on token refresh and on session-ending
     * notifications.
     */
    private final AtomicReference<AuthData> authData = new AtomicReference<>();

    private final Settings settings;
    private final User user;
    /**
     * A LinkedHashSet keeps the registration order and rejects duplicates. Compound steps lock on
     * the set itself.
     */
    private final Set<UpUserDomainListener> listeners = Collections.synchronizedSet(new LinkedHashSet<>());

    private final UpUserDomainCache userDomainCache;

    public RustUserDomainImpl(UpUserDomainCache userDomainCache) {
        this.userDomainCache = userDomainCache;

        this.settings = new RustSettingsImpl();
        this.user = new RustUserImpl();
    }

    public void init(UpUserDomainEnv env) {
        // Only the first caller passes the compare-and-set, so the environment given to the first
        // init fixes the network type and platform for good.
        if (initialized.compareAndSet(false, true)) {
            String appId = AppUtils.getAppId();
            String appKey = AppUtils.getAppKey();
            String version = AppUtils.getVersionName();
            String clientId = AppUtils.getClientId();
            int networkType = getNetworkEnv(env);
            boolean useMock = AppUtils.isGrayMode();
            // Language and app type are fixed values sent to the native side whatever the
            // environment.
            String language = "zh-cn";
            String appType = "8";
            Platform platform = getPlatform(env);
            RustUserDomain.INSTANCE.init(appId, appKey, version, clientId, networkType, useMock, language, appType, platform);

            // The observer is added only after native init. If adding it fails, the failure is
            // just logged and initialized stays true, so a later init call will not retry.
            UserDomainResult<String> result = RustUserDomain.INSTANCE.addObserver(userDomainListener);
            if (!result.isSuccess()) {
                UpUserDomainLog.logger().error("registerListener failed: code={}, msg={}", result.getCode(), result.getError());
            }
        }
    }

    @Override
    public void registerListener(UpUserDomainListener listener) {
        if (listener == null) {
            UpUserDomainLog.logger().error("registerListener failed: listener is null");
            return;
        }

        // Locking the set makes the contains-then-add pair atomic, which per-call synchronisation
        // alone would not. A duplicate is logged and left as it is.
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                UpUserDomainLog.logger().warn("Listener already registered: {}", listener);
                return;
            }

            listeners.add(listener);
        }
    }

    @Override
    public void unregisterListener(UpUserDomainListener listener) {
        if (listener == null) {
            UpUserDomainLog.logger().error("unregisterListener failed: listener is null");
            return;
        }
        // A single remove is atomic on the synchronised set. Removing a listener that is not
        // registered does nothing.
        listeners.remove(listener);
    }

    @Override
    public List<UpUserDomainListener> cloneUserDomainListeners() {
        // Returns an immutable snapshot. List.copyOf rejects null elements, but registerListener
        // never stores null.
        return listeners.isEmpty() ? Collections.emptyList() : List.copyOf(listeners);
    }

    @Override
    public boolean isRefreshCompleted() {
        // This is true only for a successful TRUE. A success carrying null gives false without
        // logging.
        UserDomainResult<Boolean> result = RustUserDomain.INSTANCE.isRefreshCompleted();
        if (result.isSuccess()) {
            return Boolean.TRUE.equals(result.getValue());
        }
        UpUserDomainLog.logger().error("isRefreshCompleted failed: code={}, errorMsg={}", result.getCode(), result.getError());
        return false;
    }

    @Override
    public boolean isRefreshUserCompleted() {
        UserDomainResult<Boolean> result = RustUserDomain.INSTANCE.isRefreshUserCompleted();
        if (result.isSuccess()) {
            return Boolean.TRUE.equals(result.getValue());
        }
        UpUserDomainLog.logger().error("isRefreshUserCompleted failed: code={}, errorMsg={}", result.getCode(), result.getError());
        return false;
    }

    @Override
    public boolean isRefreshFamilyListCompleted() {
        UserDomainResult<Boolean> result = RustUserDomain.INSTANCE.isRefreshFamilyListCompleted();
        if (result.isSuccess()) {
            return Boolean.TRUE.equals(result.getValue());
        }
        UpUserDomainLog.logger().error("isRefreshFamilyListCompleted failed: code={}, errorMsg={}", result.getCode(), result.getError());
        return false;
    }

    @Override
    public boolean isRefreshDeviceListCompleted() {
        UserDomainResult<Boolean> result = RustUserDomain.INSTANCE.isRefreshDeviceListCompleted();
        if (result.isSuccess()) {
            return Boolean.TRUE.equals(result.getValue());
        }
        UpUserDomainLog.logger().error("isRefreshDeviceListCompleted failed: code={}, errorMsg={}", result.getCode(), result.getError());
        return false;
    }

    @Override
    public UpUserLoginState getLoginState() {
        // Native codes map as 0 to LOGGING_IN, 1 to LOGGED_IN and 2 to LOGGING_OUT. A failure, a
        // null value or any other code, for example 5, gives LOGGED_OUT.
        UserDomainResult<Integer> result = RustUserDomain.INSTANCE.getState();
        Integer value = result.getValue();

        if (!result.isSuccess() || value == null) {
            return UpUserLoginState.LOGGED_OUT;
        }

        return switch (value) {
            case 0 -> UpUserLoginState.LOGGING_IN;
            case 1 -> UpUserLoginState.LOGGED_IN;
            case 2 -> UpUserLoginState.LOGGING_OUT;
            default -> UpUserLoginState.LOGGED_OUT;
        };
    }

    @Override
    public AuthData getAuthData() {
        AuthData authDataCache = authData.get();
        if (authDataCache != null) {
            return authDataCache;
        }

        UserDomainResult<com.galdarix.uhome.uplus.rust.userdomain.model.AuthData> authDataResult = RustUserDomain.INSTANCE.getOauthData();
        // A failure and a null value both return null without caching, so the next call asks the
        // native side again.
        if (!authDataResult.isSuccess()) {
            UpUserDomainLog.logger().error("getAuthData failed: code={}, errorMsg={}", authDataResult.getCode(), authDataResult.getError());
            return null;
        }

        com.galdarix.uhome.uplus.rust.userdomain.model.AuthData rustAuthData = authDataResult.getValue();
        if (rustAuthData == null) {
            return null;
        }
        // Once cached, the converted object is served without a native lookup until
        // clearAuthDataCache runs.
        authData.set(authDataFromRust(rustAuthData));
        return authData.get();
    }

    /**
     * Forces the next getAuthData call to read fresh data from the native side.
     */
    public void clearAuthDataCache() {
        authData.set(null);
    }

    @Override
    public boolean setAuthData(AuthDataArgs authDataArgs) {
        if (authDataArgs == null) {
            UpUserDomainLog.logger().error("setAuthData failed: authDataArgs is null");
            return false;
        }

        Map<String, String> argMap = authDataArgs.getArgMap();
        if (argMap == null || argMap.isEmpty()) {
            UpUserDomainLog.logger().error("setAuthData failed: argMap is null or empty");
            return false;
        }

        String accessTokenRaw = argMap.get("arg-access-token");
        // A missing entry becomes an empty string, except scope, which is passed on as it is and
        // may be null.
        String accessToken = accessTokenRaw == null ? "" : accessTokenRaw;

        String expiresInSecondsRaw = argMap.get("arg-expiration-in-seconds");
        long expiresInSeconds = 0;
        if (expiresInSecondsRaw != null) {
            // A missing or unparseable expiry becomes 0. For example "3600" gives 3600, and "abc"
            // gives 0.
            expiresInSeconds = ParseUtils.safeParseLong(expiresInSecondsRaw, 0L);
        }

        String refreshTokenRaw = argMap.get("arg-refresh-token");
        String refreshToken = refreshTokenRaw == null ? "" : refreshTokenRaw;

        String scope = argMap.get("arg-scope");

        String tokenTypeRaw = argMap.get("arg-token-type");
        String tokenType = tokenTypeRaw == null ? "" : tokenTypeRaw;

        String uHomeAccessTokenRaw = argMap.get("arg-uhome-token");
        String uHomeAccessToken = uHomeAccessTokenRaw == null ? "" : uHomeAccessTokenRaw;

        String uHomeUserIdRaw = argMap.get("arg-uhome-user-id");
        String uHomeUserId = uHomeUserIdRaw == null ? "" : uHomeUserIdRaw;

        String ucUserIdRaw = argMap.get("arg-uc-user-id");
        String ucUserId = ucUserIdRaw == null ? "" : ucUserIdRaw;

        RustUserDomain.INSTANCE.updateOauthData(
                accessToken,
                expiresInSeconds,
                refreshToken,
                scope,
                tokenType,
                uHomeAccessToken,
                uHomeUserId,
                ucUserId);

        // Returns true whenever the map is non-empty, whichever keys it holds.
        return true;
    }

    @Override
    public User getUser() {
        // Always the same RustUserImpl instance, which the observer casts in order to clear its
        // caches.
        return user;
    }

    @Override
    public LastLoginInfo getLastLoginInfo() {
        return null;
    }

    @Override
    public void logIn(String userName, String password, UpBaseCallback<AuthData> callback) {

    }

    @Override
    public void logOut(UpBaseCallback<String> callback) {
        // The native callback is a Kotlin function returning Unit, so the lambda returns null. The
        // Unit result becomes an UpBaseResult with no data.
        RustUserDomain.INSTANCE.logout(result -> {
            callback.onResult(createUpBaseResult(result));
            return null;
        });
    }

    @Override
    public void autoRefreshToken(UpBaseCallback<AuthData> callback) {
        RustUserDomain.INSTANCE.autoRefreshToken();

        // The token is read straight after the native call and reported as SUCCESS. A refreshed
        // token replaces the cached one when onRefreshTokenSuccess arrives.
        AuthData authData = getAuthData();

        if (callback != null) {
            callback.onResult(new UpBaseResult<>(UpBaseCode.SUCCESS, authData, null, null));
        }
    }

    @Override
    public void refreshUser(boolean updateImmediately, UpBaseCallback<User> callback) {
        UpUserDomainLog.logger().debug("refreshUser: immediate={}", updateImmediately);

        // A native refresh runs when it is forced or when the overall refresh has not completed.
        // For example, false with the refresh completed answers at once with the current user.
        if (updateImmediately || !isRefreshCompleted()) {
            UpUserDomainLog.logger().debug("refreshUser: update data now.");
            RustUserDomain.INSTANCE.refreshUser(result -> {
                if (callback != null) {
                    // The data is always the same user object. Only the code and the error depend
                    // on the native result.
                    callback.onResult(new UpBaseResult<>(
                            result.isSuccess() ? UpBaseCode.SUCCESS : UpBaseCode.FAILURE,
                            getUser(),
                            null,
                            result.getError()));
                }
                return null;
            });
        } else {
            UpUserDomainLog.logger().debug("refreshUser: data is updated.");
            UpBaseResult<User> result = new UpBaseResult<>(UpBaseCode.SUCCESS, getUser(), null, null);
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    @Override
    public Settings getSettings() {
        return settings;
    }

    @Override
    public void planRefreshTokenTask() {
        // Both scheduling entry points make the same native scheduling call.
        RustUserDomain.INSTANCE.scheduleRefreshToken();
    }

    @Override
    public void applicationWillEnterForegroundCheckRefreshToken() {
        RustUserDomain.INSTANCE.scheduleRefreshToken();
    }

    /**
     * The data and message are null, and the error text comes from the native result.
     */
    private UpBaseResult<String> createUpBaseResult(UserDomainResult<Unit> result) {
        boolean success = result.isSuccess();
        UpBaseCode code = success ? UpBaseCode.SUCCESS : UpBaseCode.FAILURE;
        return new UpBaseResult<>(code, null, null, result.getError());
    }

    /**
     * The native observer registered in init. It updates the local caches first and then notifies
     * the Java listeners, so listeners see state that has already been updated.
     */
    private final UserDomainListener userDomainListener = new UserDomainListener() {
        @Override
        public void onReceive(String notifyName) {
            switch (notifyName) {
                case "onRefreshTokenSuccess" -> {
                    // Drops the stale copy and reloads it, so the shared cache receives the new
                    // tokens. If the reload gives null, the shared cache keeps its old value.
                    clearAuthDataCache();
                    AuthData value = getAuthData();
                    if (value != null) {
                        userDomainCache.setAuthData(value);
                    }
                }
                // Each of these ends the session: the local auth copy and all shared cached data
                // are dropped.
                case "onTokenInvalid", "onLogInElsewhere", "onLogOut" -> {
                    clearAuthDataCache();
                    userDomainCache.clearAllData();
                }

                case "onRefreshDeviceListSuccess", "onRefreshDeviceCacheList" -> {
                    ((RustUserImpl)getUser()).clearDeviceListCache();
                }

                case "onRefreshFamilyListSuccess",
                        "onRefreshFamilyDetailSuccess",
                        "onCurrentFamilyRoomListChange",
                        "onCurrentFamilyChanged" -> {
                    ((RustUserImpl)getUser()).clearFamilyListCache();
                }
                default -> {
                }
            }

            // 通知所有监听者
            Set<UpUserDomainListener> listenersClone;
            // Copying under the lock lets listeners run without holding it, so a callback may
            // register or unregister listeners without a concurrent-modification error.
            synchronized (listeners) {
                listenersClone = new LinkedHashSet<>(listeners);
            }

            for (UpUserDomainListener listener : listenersClone) {
                // The source passed to listeners is this Rust instance, even when a
                // MixUserDomainImpl wraps it.
                listener.onReceived(notifyName, RustUserDomainImpl.this);
            }
        }
    };

    private AuthData authDataFromRust(com.galdarix.uhome.uplus.rust.userdomain.model.AuthData authData) {
        // The expiry number is turned into its decimal string, and the last two constructor
        // arguments are empty strings.
        AuthDataImpl impl = new AuthDataImpl(authData.getAccessToken(),
                String.valueOf(authData.getExpiresIn()),
                authData.getRefreshToken(),
                authData.getScope(),
                authData.getTokenType(),
                authData.getUHomeAccessToken(),
                authData.getUHomeUserId(),
                authData.getUcUserId(),
                "",
                "");

        // The creation time is copied after construction.
        impl.setCreateTime(authData.getCreateTime());
        return impl;
    }


    private Platform getPlatform(UpUserDomainEnv env) {
        // The environment must not be null, because a switch on a null enum throws
        // NullPointerException. Any environment not listed maps to Platform.Unknown.
        return switch (env) {
            case CHINA, CHINA_TEST,CHINA_DEBUG -> Platform.Homeland;
            case SE_ASIA, SE_ASIA_TEST -> Platform.SoutheastAsia;
            case SHOP, SHOP_TEST,SHOP_DEBUG -> Platform.HomelandShop;
            default -> Platform.Unknown;
        };
    }

    private int getNetworkEnv(UpUserDomainEnv env) {
        // Production is 2, test is 1 and debug is 0. For example, CHINA_TEST gives 1. SE_ASIA has
        // no debug case, and any environment not listed gives 3.
        return switch (env) {
            case CHINA, SE_ASIA, SHOP -> 2;
            case CHINA_TEST, SE_ASIA_TEST, SHOP_TEST -> 1;
            case CHINA_DEBUG,SHOP_DEBUG -> 0;
            default -> 3;
        };
    }

}
