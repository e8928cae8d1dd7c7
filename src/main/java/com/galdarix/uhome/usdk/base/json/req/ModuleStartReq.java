/*
 * Start request for the module, bundling client and app identity, SDK and app versions, a profile
 * URL and save path, API levels and several URL settings; protocol() names it module_start_req.
 * The strings that start as "" stay non-null unless a setter passes null. clientId, profileUrl,
 * profileSavePath and lpcVirtualGroupUrl start as null, and the int fields start at 0. Each JSON
 * key comes from its annotation and keeps its exact spelling, including underscores and mixed
 * case.
 */
package com.galdarix.uhome.usdk.base.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class ModuleStartReq extends BasicReq {

    /**
     * No default, so it stays null until set, unlike appId and the other "" fields below.
     */
    @JSONField(name = "clientId")
    private String clientId;

    @JSONField(name = "profileUrl")
    private String profileUrl;

    @JSONField(name = "profileSavePath")
    private String profileSavePath;

    /**
     * Starts as an empty string, so getAppId returns "" rather than null when it was never set;
     * appKey, sdkType, sdkVer and appVer follow the same rule.
     */
    @JSONField(name = "appId")
    private String appId = "";

    @JSONField(name = "appKey")
    private String appKey = "";

    @JSONField(name = "sdkType")
    private String sdkType = "";

    @JSONField(name = "sdkVer")
    private String sdkVer = "";

    @JSONField(name = "appVer")
    private String appVer = "";

    /**
     * The annotation fixes the key as profileM_ApiLevel, so renaming the field alone leaves the
     * JSON key unchanged.
     */
    @JSONField(name ="profileM_ApiLevel")
    private int profileM_ApiLevel;

    /**
     * An int, not a boolean, so callers pass a number; it is 0 until set.
     */
    @JSONField(name = "js_dm_enable")
    private int js_dm_enable;

    /**
     * Like the next three URL fields, it defaults to "" rather than null.
     */
    @JSONField(name ="lpcUrl")
    private String lpcUrl = "";

    @JSONField(name ="trcUrl")
    private String trcUrl = "";

    @JSONField(name ="lpcTpUrl")
    private String lpcTpUrl = "";

    @JSONField(name ="js_dm_Url")
    private String js_dm_Url = "";

    /**
     * Like profileM_ApiLevel, it is 0 until set.
     */
    @JSONField(name ="js_dm_dl_ApiLevel")
    private int js_dm_dl_ApiLevel;

    /**
     * Unlike the other URL fields, it has no "" default, so it is null until set.
     */
    @JSONField(name = "lpcVirtualGroupUrl")
    private String lpcVirtualGroupUrl;

    public int getProfileM_ApiLevel() {
        return profileM_ApiLevel;
    }

    public void setProfileM_ApiLevel(int profileM_ApiLevel) {
        this.profileM_ApiLevel = profileM_ApiLevel;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getSdkType() {
        return sdkType;
    }

    public void setSdkType(String sdkType) {
        this.sdkType = sdkType;
    }

    public String getSdkVer() {
        return sdkVer;
    }

    public void setSdkVer(String sdkVer) {
        this.sdkVer = sdkVer;
    }

    public String getAppVer() {
        return appVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public String getProfileSavePath() {
        return profileSavePath;
    }

    public void setProfileSavePath(String profileSavePath) {
        this.profileSavePath = profileSavePath;
    }

    public int getJs_dm_enable() {
        return js_dm_enable;
    }

    public void setJs_dm_enable(int js_dm_enable) {
        this.js_dm_enable = js_dm_enable;
    }

    public String getLpcUrl() {
        return lpcUrl;
    }

    public void setLpcUrl(String lpcUrl) {
        this.lpcUrl = lpcUrl;
    }

    public String getTrcUrl() {
        return trcUrl;
    }

    public void setTrcUrl(String trcUrl) {
        this.trcUrl = trcUrl;
    }

    public String getLpcTpUrl() {
        return lpcTpUrl;
    }

    public void setLpcTpUrl(String lpcTpUrl) {
        this.lpcTpUrl = lpcTpUrl;
    }

    public String getJs_dm_Url() {
        return js_dm_Url;
    }

    public void setJs_dm_Url(String js_dm_Url) {
        this.js_dm_Url = js_dm_Url;
    }

    public int getJs_dm_dl_ApiLevel() {
        return js_dm_dl_ApiLevel;
    }

    public void setJs_dm_dl_ApiLevel(int js_dm_dl_ApiLevel) {
        this.js_dm_dl_ApiLevel = js_dm_dl_ApiLevel;
    }

    public String getLpcVirtualGroupUrl() {
        return lpcVirtualGroupUrl;
    }

    public void setLpcVirtualGroupUrl(String lpcVirtualGroupUrl) {
        this.lpcVirtualGroupUrl = lpcVirtualGroupUrl;
    }

    @Override
    public String protocol() {
        return "module_start_req";
    }

    @Override
    public String toString() {
        // Lists the fields in declaration order, so fields still at their defaults print as '' or
        // null, and ints print as 0.
        return "ModuleStartReq{" +
                "clientId='" + clientId + '\'' +
                ", profileUrl='" + profileUrl + '\'' +
                ", profileSavePath='" + profileSavePath + '\'' +
                ", appId='" + appId + '\'' +
                ", appKey='" + appKey + '\'' +
                ", sdkType='" + sdkType + '\'' +
                ", sdkVer='" + sdkVer + '\'' +
                ", appVer='" + appVer + '\'' +
                ", profileM_ApiLevel=" + profileM_ApiLevel +
                ", js_dm_enable=" + js_dm_enable +
                ", lpcUrl='" + lpcUrl + '\'' +
                ", trcUrl='" + trcUrl + '\'' +
                ", lpcTpUrl='" + lpcTpUrl + '\'' +
                ", js_dm_Url='" + js_dm_Url + '\'' +
                ", js_dm_dl_ApiLevel=" + js_dm_dl_ApiLevel +
                ", lpcVirtualGroupUrl='" + lpcVirtualGroupUrl + '\'' +
                '}';
    }
}
