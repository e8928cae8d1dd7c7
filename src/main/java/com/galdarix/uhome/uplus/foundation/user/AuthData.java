package com.galdarix.uhome.uplus.foundation.user;

/**
 * Credentials of a logged-in session. Expiry is returned as a String rather than a number, so
 * callers comparing it with getCreateTime must parse it and convert between seconds and the
 * create-time unit.
 */
public interface AuthData {
    /**
     * 获取创建时间
     *
     * @return
     */
    long getCreateTime();

    /**
     * 获取认证Token
     *
     * @return
     */
    String getAccessToken();

    /**
     * 获取有效过期时间
     *
     * @return
     */
    String getExpirationInSeconds();

    /**
     * 获取刷新token
     *
     * @return
     */
    String getRefreshToken();

    /**
     * 获取服务范围Scope
     *
     * @return
     */
    String getScope();

    /**
     * 获取授权Token类型
     *
     * @return
     */
    String getTokenType();

    /**
     * 获取UHome平台Token
     *
     * @return
     */
    String getUHomeToken();

    /**
     * 获取UHome平台UserId
     *
     * @return
     */
    String getUHomeUserId();

    /**
     * 获取UC平台UserId
     *
     * @return
     */
    String getUcUserId();

    /**
     * 获取uHome平台验证的Identify令牌
     *
     * @return
     */
    String getIdentify();

    /**
     * 获取zoneInfo
     * @return
     */
    String getZoneInfo();
}
