/*
 * Request body bean with a username and a password, both plain strings stored as given with no
 * validation or transformation.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.user;

/**
 * Logs in with account and password.
 */
public class ZjLoginReqBody {
    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
