/*
 * Mutable holder for a third-party login request: channel, access token, open ID, nickname, avatar
 * URL and email, filled by the constructor and setters and printed by toString.
 */
package com.galdarix.uhome.uplus.seasia.main.domain.login;

public class SocialLoginRequest {

    //登录渠道
    private String socialType;
    //第三方用户身份验证凭证
    private String socialAccessToken;
    //第三方用户唯一标示
    private String socialOpenId;
    //昵称
    private String nickname;
    //第三方头像地址
    private String avaturl;
    //邮箱
    private String email;

    /**
     * Takes the open ID before the access token, unlike the field order, so callers must pass
     * arguments in this order; email is not set here and stays null until setEmail is called.
     */
    public SocialLoginRequest(String socialType, String socialOpenId, String socialAccessToken, String nickname, String avaturl) {
        this.socialType = socialType;
        this.socialOpenId = socialOpenId;
        this.socialAccessToken = socialAccessToken;
        this.nickname = nickname;
        this.avaturl = avaturl;
    }

    public String getSocialType() {
        return socialType;
    }

    public void setSocialType(String socialType) {
        this.socialType = socialType;
    }

    public String getSocialOpenId() {
        return socialOpenId;
    }

    public void setSocialOpenId(String socialOpenId) {
        this.socialOpenId = socialOpenId;
    }

    public String getSocialAccessToken() {
        return socialAccessToken;
    }

    public void setSocialAccessToken(String socialAccessToken) {
        this.socialAccessToken = socialAccessToken;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvaturl() {
        return avaturl;
    }

    public void setAvaturl(String avaturl) {
        this.avaturl = avaturl;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Only way to fill email, since the constructor leaves it out.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        // Lists all six fields, including the access token; unset values such as a never-set email
        // print as the text null.
        return "SocialLoginRequest{" +
                "socialType='" + socialType + '\'' +
                ", socialOpenId='" + socialOpenId + '\'' +
                ", socialAccessToken='" + socialAccessToken + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avaturl='" + avaturl + '\'' +
                ", email='" + email + '\'' +
                '}';
    }
}
