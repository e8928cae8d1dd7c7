package com.galdarix.uhome.uplus.loginpatch;

import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.foundation.UpUserLoginState;

/**
 * The user's sign-in state as the user domain holds it.
 */
public class AuthHelper {

    /**
     * False while the user domain is not set up yet.
     */
    public static boolean isLogin() {
        return UpUserDomainInjection.isInitialized()
                && UpUserDomainInjection.provideUserDomain() != null
                && UpUserDomainInjection.provideUserDomain().getLoginState() == UpUserLoginState.LOGGED_IN;
    }

    public static boolean isLoggingIn() {
        return UpUserDomainInjection.isInitialized()
                && UpUserDomainInjection.provideUserDomain() != null
                && UpUserDomainInjection.provideUserDomain().getLoginState() == UpUserLoginState.LOGGING_IN;
    }
}
