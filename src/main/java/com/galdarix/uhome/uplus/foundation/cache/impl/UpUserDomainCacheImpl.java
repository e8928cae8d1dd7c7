/*
 * Persists one AuthData as a JSON string under a single key of the cache delegate and reads it
 * back as an AuthDataImpl. Writing copies the fields of any AuthData implementation into a fresh
 * AuthDataImpl, so the stored JSON has the shape getAuthData parses into. Reading returns null
 * both when nothing is stored and when the stored text cannot be parsed. Clearing empties the
 * whole delegate, not only this key.
 */
package com.galdarix.uhome.uplus.foundation.cache.impl;

import com.google.gson.Gson;
import com.galdarix.uhome.uplus.foundation.UpUserDomainLog;
import com.galdarix.uhome.uplus.foundation.cache.UpUserDomainCache;
import com.galdarix.uhome.uplus.foundation.delegate.cache.impl.UpUserDomainCacheDelegate;
import com.galdarix.uhome.uplus.foundation.user.AuthData;
import com.galdarix.uhome.uplus.foundation.user.impl.AuthDataImpl;

/**
 * The auth data as JSON (its creation time included) in the cache delegate.
 */
public class UpUserDomainCacheImpl implements UpUserDomainCache {
    private static final String KEY_AUTH_DATA = "auth-data";

    private final UpUserDomainCacheDelegate delegate;
    private final Gson gson = new Gson();

    public UpUserDomainCacheImpl(UpUserDomainCacheDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public AuthData getAuthData() {
        String json = delegate.getString(KEY_AUTH_DATA);
        // The delegate returns null for a key never written or after a clear, which here means no
        // cached session.
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, AuthDataImpl.class);
        } catch (RuntimeException e) {
            UpUserDomainLog.logger().warn("cached auth data unreadable", e);
            return null;
        }
    }

    @Override
    public void setAuthData(AuthData authData) {
        // A null argument leaves the stored value as it was; it does not remove it.
        if (authData == null) {
            return;
        }
        AuthDataImpl data = new AuthDataImpl(authData.getAccessToken(), authData.getExpirationInSeconds(),
                authData.getRefreshToken(), authData.getScope(), authData.getTokenType(), authData.getUHomeToken(),
                authData.getUHomeUserId(), authData.getUcUserId(), authData.getIdentify(), authData.getZoneInfo());
        // The constructor takes no create time, so it is copied here; without this the restored
        // data would lose when it was created.
        data.setCreateTime(authData.getCreateTime());
        delegate.putString(KEY_AUTH_DATA, gson.toJson(data));
    }

    @Override
    public void clearAllData() {
        delegate.clear();
    }
}
