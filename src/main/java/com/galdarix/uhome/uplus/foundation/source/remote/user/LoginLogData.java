/*
 * Holds one login record as three strings and turns it into a UserLoginLog view with
 * changeToUserLoginLog.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.user;

import com.galdarix.uhome.uplus.foundation.user.UserLoginLog;

/**
 * One login, as the user centre sends it.
 */
public class LoginLogData {
    private String clientId;
    private String loginTime;
    private String ip;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Returns an anonymous UserLoginLog whose getters read this object's fields on each call
     * rather than a copy, so later setters change what the view reports. For clientId "a",
     * loginTime "t" and ip "1", toString builds UserLoginLog{clientId='a', loginTime='t', ip='1'},
     * and a null field prints as null.
     */
    public UserLoginLog changeToUserLoginLog() {
        return new UserLoginLog() {
            public String getClientId() {
                return clientId;
            }

            public String getLoginTime() {
                return loginTime;
            }

            public String getIp() {
                return ip;
            }

            @Override
            public String toString() {
                return "UserLoginLog{clientId='" + clientId + "', loginTime='" + loginTime + "', ip='" + ip + "'}";
            }
        };
    }
}
