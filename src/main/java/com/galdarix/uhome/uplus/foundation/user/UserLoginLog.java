package com.galdarix.uhome.uplus.foundation.user;

/**
 * One login of the user.
 */
public interface UserLoginLog {
    String getClientId();

    String getLoginTime();

    String getIp();
}
