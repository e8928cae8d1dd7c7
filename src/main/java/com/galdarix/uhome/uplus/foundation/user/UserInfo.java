package com.galdarix.uhome.uplus.foundation.user;

import java.util.List;

/**
 * Read-only profile of the current user. Every value is a string, including height, weight, income
 * and birthday, so callers parse them as needed. Implementations may return null for any field.
 * The address list may be fetched on each call rather than held.
 */
public interface UserInfo {
    /**
     * 获取用户Id
     *
     * @return
     */
    String getUserId();

    /**
     * 获取手机号
     *
     * @return
     */
    String getMobile();

    /**
     * 获取邮箱
     *
     * @return
     */
    String getEmail();

    /**
     * 获取用户名
     *
     * @return
     */
    String getUsername();

    /**
     * 获取昵称
     *
     * @return
     */
    String getNickname();

    /**
     * 获取名
     *
     * @return
     */
    String getGivenName();

    /**
     * 获取姓
     *
     * @return
     */
    String getFamilyNum();

    /**
     * 获取性别
     *
     * @return
     */
    String getGender();

    /**
     * 获取婚姻状况
     *
     * @return
     */
    String getMarriage();

    /**
     * 获取生日
     *
     * @return
     */
    String getBirthday();

    /**
     * 获取学历
     *
     * @return
     */
    String getEducation();

    /**
     * 获取头像地址
     *
     * @return
     */
    String getAvatarUrl();

    /**
     * 获取额外电话
     *
     * @return
     */
    String getExtraPhone();

    /**
     * 获取收入
     *
     * @return
     */
    String getIncome();

    /**
     * 获取身高
     *
     * @return
     */
    String getHeight();

    /**
     * 获取体重
     *
     * @return
     */
    String getWeight();

    /**
     * 获取国家码
     *
     * @return
     */
    String getCountryCode();

    /**
     * 获取隐私国家码
     *
     * @return
     */
    String getPrivacyCountryCode();

    /**
     * 获取用户地址列表
     *
     * @return
     */
    List<UserAddr> getAddrList();

    /**
     * 获取默认的用户地址
     *
     * @return
     */
    UserAddr getDefaultAddress();

    /**
     * 获取用户协议列表
     *
     * @return
     */
    List<UserTerm> getTermList();

    /**
     * 个性签名
     * 
     * @return
     */
    String getSignature();

    /**
     * 注册clientId
     * 
     * @return
     */
    String getRegClientId();

    /**
     * 令牌
     * @return
     */
    String getIdentify();

    /**
     * zoneInfo
     * @return
     */
    String getZoneInfo();

}
