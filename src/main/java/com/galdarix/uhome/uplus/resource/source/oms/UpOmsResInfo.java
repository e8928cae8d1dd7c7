/*
 * Gson-mapped record for one resource entry in a server response. @SerializedName maps the JSON
 * keys resType, resVersion and resUrl onto type, version and url, and every other field is read
 * from a key of its own name. Apart from the accessors and a toString used in logging, it has no
 * behaviour. SeAsiaResDataSource copies part of it into UpResourceInfo, turning hideStatusBar into
 * a boolean by comparing it with TRUE_AS_NUMBER.
 */
package com.galdarix.uhome.uplus.resource.source.oms;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * OMS资源信息定义.
 */
public class UpOmsResInfo {

    /**
     * Boolean flags arrive as numeric strings, and these constants hold the two spellings to
     * compare against.
     */
    public static final String TRUE_AS_NUMBER = "1";
    public static final String FALSE_AS_NUMBER = "0";

    private String name;        // 资源名
    /**
     * The JSON key differs from the field name; renaming the field is safe, but changing the
     * annotation value breaks parsing.
     */
    @SerializedName("resType")
    private String type;        // 资源类型
    @SerializedName("resVersion")
    private String version;     // 资源版本
    @SerializedName("resUrl")
    private String url;         // 资源url
    private String md5;         // 资源md5
    private String model;
    private String typeId;      // 设备类目
    private String prodNo;
    private String deviceTypeIndex;
    private String resourceType;
    /**
     * Kept as a string, so any value other than "1", including null or a missing key, counts as
     * "not hidden" when compared with TRUE_AS_NUMBER.
     */
    private String hideStatusBar;  // 隐藏状态栏（0：显示, 1：隐藏）
    /**
     * A primitive, so a missing JSON key leaves it false.
     */
    private boolean forceUpgrade;  // 是否强制升级
    /**
     * Kept as an unparsed JSON object; toString prints placeholder text in its place when it is
     * null.
     */
    private JsonObject resRules;      // 资源自己的规则
    /**
     * An int, so it is 0 when the key is missing.
     */
    private int resStatus;
    private String remoteUrl;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getProdNo() {
        return prodNo;
    }

    public void setProdNo(String prodNo) {
        this.prodNo = prodNo;
    }

    public String getDeviceTypeIndex() {
        return deviceTypeIndex;
    }

    public void setDeviceTypeIndex(String deviceTypeIndex) {
        this.deviceTypeIndex = deviceTypeIndex;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getHideStatusBar() {
        return hideStatusBar;
    }

    public void setHideStatusBar(String hideStatusBar) {
        this.hideStatusBar = hideStatusBar;
    }

    public boolean isForceUpgrade() {
        return forceUpgrade;
    }

    public void setForceUpgrade(boolean forceUpgrade) {
        this.forceUpgrade = forceUpgrade;
    }

    public JsonObject getResRules() {
        return resRules;
    }

    public void setResRules(JsonObject resRules) {
        this.resRules = resRules;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    @Override
    public String toString() {
        return "UpOmsResInfo{" +
                "name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", version='" + version + '\'' +
                ", url='" + url + '\'' +
                ", md5='" + md5 + '\'' +
                ", model='" + model + '\'' +
                ", typeId='" + typeId + '\'' +
                ", prodNo='" + prodNo + '\'' +
                ", deviceTypeIndex='" + deviceTypeIndex + '\'' +
                ", resourceType='" + resourceType + '\'' +
                ", hideStatusBar='" + hideStatusBar + '\'' +
                ", forceUpgrade='" + forceUpgrade + '\'' +
                ", resRules='" + (resRules ==null? "空对象" : resRules) + '\'' +
                ", resStatus='" + resStatus +
                ", remoteUrl='" + remoteUrl +
                '}';
    }

    /**
     * Plain accessor for resStatus; it has no entry among the other getters above.
     */
    public int getResStatus() {
        return resStatus;
    }

    public void setResStatus(int resStatus) {
        this.resStatus = resStatus;
    }
}
