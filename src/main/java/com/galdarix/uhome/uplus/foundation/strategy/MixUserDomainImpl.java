/*
 * Implements the user domain by forwarding every call to a RustUserDomainImpl that shares this
 * object's UpUserDomainCache. Only logOut adds behaviour of its own: it wraps the caller's
 * callback so that the shared cache is cleared after a successful native logout and before the
 * caller sees the result. Call init once before using the domain, because setup of the native side
 * happens there.
 */
package com.galdarix.uhome.uplus.foundation.strategy;

import com.galdarix.uhome.upbase.callback.UpBaseCallback;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.UpUserDomainEnv;
import com.galdarix.uhome.uplus.foundation.UpUserDomainListener;
import com.galdarix.uhome.uplus.foundation.UpUserLoginState;
import com.galdarix.uhome.uplus.foundation.cache.UpUserDomainCache;
import com.galdarix.uhome.uplus.foundation.entity.User;
import com.galdarix.uhome.uplus.foundation.operator.args.AuthDataArgs;
import com.galdarix.uhome.uplus.foundation.user.AuthData;
import com.galdarix.uhome.uplus.foundation.user.LastLoginInfo;

import java.util.List;

/**
 * <p> 描述：混合用户域实现，采用java+rust的混合实现
 */
public class MixUserDomainImpl implements UpUserDomain {

    /**
     * The cache is shared with the Rust domain. This class clears it on logout, and the Rust
     * domain's observer also writes to it and clears it when notifications arrive.
     */
    private final UpUserDomainCache userDomainCache;
    private final RustUserDomainImpl rustUserDomain;

    public MixUserDomainImpl(UpUserDomainCache userDomainCache) {
        this.userDomainCache = userDomainCache;

        // Passing the same cache means both layers read and clear one store instead of two that
        // could drift apart.
        this.rustUserDomain = new RustUserDomainImpl(userDomainCache);
    }

    /**
     * Repeated calls have no effect after the first, because the Rust domain guards its init with
     * a compare-and-set. Any later env is therefore ignored.
     */
    public void init(UpUserDomainEnv env) {
        rustUserDomain.init(env);
    }

    @Override
    public void registerListener(UpUserDomainListener listener) {
        // Listeners are stored by the Rust domain, so notifications carry the RustUserDomainImpl
        // instance as their source, not this wrapper.
        rustUserDomain.registerListener(listener);
    }

    @Override
    public void unregisterListener(UpUserDomainListener listener) {
        rustUserDomain.unregisterListener(listener);
    }

    @Override
    public List<UpUserDomainListener> cloneUserDomainListeners() {
        return rustUserDomain.cloneUserDomainListeners();
    }

    @Override
    public boolean isRefreshCompleted() {
        return rustUserDomain.isRefreshCompleted();
    }

    @Override
    public boolean isRefreshUserCompleted() {
        return rustUserDomain.isRefreshUserCompleted();
    }

    @Override
    public boolean isRefreshFamilyListCompleted() {
        return rustUserDomain.isRefreshFamilyListCompleted();
    }

    @Override
    public boolean isRefreshDeviceListCompleted() {
        return rustUserDomain.isRefreshDeviceListCompleted();
    }

    @Override
    public UpUserLoginState getLoginState() {
        return rustUserDomain.getLoginState();
    }

    @Override
    public AuthData getAuthData() {
        return rustUserDomain.getAuthData();
    }

    @Override
    public boolean setAuthData(AuthDataArgs tokenArgs) {
        return rustUserDomain.setAuthData(tokenArgs);
    }

    @Override
    public User getUser() {
        return rustUserDomain.getUser();
    }

    @Override
    public LastLoginInfo getLastLoginInfo() {
        return rustUserDomain.getLastLoginInfo();
    }

    @Override
    public void logIn(String userName, String password, UpBaseCallback<AuthData> callback) {
        rustUserDomain.logIn(userName, password, callback);
    }

    @Override
    public void logOut(UpBaseCallback<String> callback) {
        // The wrapper is never null, which the Rust side needs because it calls its callback
        // directly. On a failed logout the cache is left untouched and the failure is passed on.
        rustUserDomain.logOut(result -> {
            if (result.isSuccessful()) {
                userDomainCache.clearAllData();
            }

            // A null callback is accepted here: the cache is still cleared on success and the
            // result is dropped.
            if (callback == null) {
                return;
            }

            callback.onResult(result);
        });
    }

    @Override
    public void autoRefreshToken(UpBaseCallback<AuthData> callback) {
        rustUserDomain.autoRefreshToken(callback);
    }

    @Override
    public void refreshUser(boolean updateImmediately, UpBaseCallback<User> callback) {
        rustUserDomain.refreshUser(updateImmediately, callback);
    }

    @Override
    public Settings getSettings() {
        return rustUserDomain.getSettings();
    }

    @Override
    public void planRefreshTokenTask() {
        rustUserDomain.planRefreshTokenTask();
    }

    @Override
    public void applicationWillEnterForegroundCheckRefreshToken() {
        rustUserDomain.applicationWillEnterForegroundCheckRefreshToken();
    }

}
