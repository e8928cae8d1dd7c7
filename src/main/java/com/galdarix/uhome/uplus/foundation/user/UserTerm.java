package com.galdarix.uhome.uplus.foundation.user;

/**
 * A terminal the user logged in from.
 */
public interface UserTerm {
    String getUserId();

    String getUserName();

    String getClientId();

    String getActionAt();
}
