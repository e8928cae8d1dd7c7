/*
 * Holds one terminal record as four strings and offers changeToUserTerminal to expose them through
 * the UserTerm interface.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.user;

import com.galdarix.uhome.uplus.foundation.user.UserTerm;

/**
 * A terminal the user logged in from, as the user centre sends it.
 */
public class TerminalData {
    private String userId;
    private String userName;
    private String clientId;
    /**
     * Stored as a string as received; nothing here parses it as a time.
     */
    private String actionAt;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getActionAt() {
        return actionAt;
    }

    public void setActionAt(String actionAt) {
        this.actionAt = actionAt;
    }

    /**
     * Captures this object in data and returns an anonymous UserTerm whose getters read data's
     * fields at call time. Nothing is copied, so a setter called after conversion changes what the
     * UserTerm returns, and any value never set comes back as null.
     */
    public UserTerm changeToUserTerminal() {
        final TerminalData data = this;
        return new UserTerm() {
            @Override
            public String getUserId() {
                return data.userId;
            }

            @Override
            public String getUserName() {
                return data.userName;
            }

            @Override
            public String getClientId() {
                return data.clientId;
            }

            @Override
            public String getActionAt() {
                return data.actionAt;
            }
        };
    }
}
