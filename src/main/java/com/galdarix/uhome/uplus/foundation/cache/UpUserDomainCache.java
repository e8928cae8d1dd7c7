package com.galdarix.uhome.uplus.foundation.cache;

import com.galdarix.uhome.uplus.foundation.user.AuthData;

/**
 * What the user domain keeps across app starts: the auth data of the session.
 */
public interface UpUserDomainCache {
    AuthData getAuthData();

    void setAuthData(AuthData authData);

    void clearAllData();
}
