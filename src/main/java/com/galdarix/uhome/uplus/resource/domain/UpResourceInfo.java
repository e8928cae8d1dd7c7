/*
 * Holds one resource's record: its identity (name, type, version), its local location (path,
 * indexPath), server metadata and publish state. Clones and toString copy or print these fields.
 * File and clock access go through the injected FileDelegate and TimeDelegate, so isActive,
 * isExpiresIn and getPath rely on those being set first. isActive parses type with
 * UpResourceType.fromText and picks a per-type rule for whether the local files are present.
 * getPath also reports usage of some types to the optional UpResourceReporter. Equality and
 * hashing use only name, type and version.
 */
package com.galdarix.uhome.uplus.resource.domain;

import com.google.gson.JsonObject;
import com.galdarix.uhome.uplus.resource.UpResourceHelper;
import com.galdarix.uhome.uplus.resource.delegate.system.FileDelegate;
import com.galdarix.uhome.uplus.resource.delegate.system.TimeDelegate;
import com.galdarix.uhome.uplus.resource.loadreport.UpResourceReporter;

import java.io.File;
import java.io.Serializable;

/**
 * 资源实体类，修改该类属性会影响到序列化
 */
public class UpResourceInfo extends UpResourceItem implements Serializable {

    public static final String AB_TEST_RES = "2";

    /**
     * Transient, so Java serialization does not write it and it is null in a deserialized copy;
     * recordResTouch checks for null and skips reporting until setResourceReporter is called
     * again.
     */
    private transient UpResourceReporter resourceReporter;

    /**
     * 86,400,000 milliseconds, which fits easily in an int; isExpiresIn compares an elapsed
     * millisecond difference against it.
     */
    private static final int ONE_DAY_TIME = 24 * 60 * 60 * 1000;

    //资源描述链接
    private String link;

    //资源hash
    private String hashStr;

    //是否隐藏IOS状态栏,对应 coverTop
    private boolean hideStatusBar;

    //对应 productModel
    private String model;

    //对应 productType
    private String typeId;

    //对应 productSubModel
    private String prodNo;

    //对应 productNum
    private String typeCode;

    //时间代理
    private TimeDelegate timeDelegate;

    //文件代理
    private FileDelegate fileDelegate;

    //对应 appType: HTML/RN
    private String type;

    //是否预置，1预置0业务下载
    private int preset = 0;

    //0不是最新版本，1是最新版本，对应 appIsLatest
    private int serverLatest;

    //资源名
    private String name;

    //资源地址
    private String path;

    //index地址,H5资源使用:如果没有则使用path,使用file://协议加载（ so资源使用这个字段进行加载 ）
    private String indexPath;

    //对应 app标记
    private String resourceType;

    //版本号
    private String version;

    //是否强制升级
    private boolean forceUpgrade;

    //发布状态
    private String versionStatus;

    private boolean isTakeOff;

    //资源升级规则（包含通用、红点、推送的属性）
    private JsonObject resRules;

    //发布状态
    private String resStatus = ResStatus.PUBLISHING;

    /**
     * Starts at LOW, and setUpResourcePriority turns a null argument back into LOW, so the setter
     * never stores null.
     */
    private UpResourcePriority priority = UpResourcePriority.LOW;

    /**
     * String codes for resStatus; a new record starts as PUBLISHING ("0").
     */
    public static class ResStatus {
        /**
         * 发布中
         */
        public static final String PUBLISHING = "0";
        /**
         * 已下架
         */
        public static final String OFF = "1";
    }

    private String remoteUrl;

    /**
     * 发布后为生效
     */
    public static final String VERSION_STATUS_PUBLISHED = "published";

    /**
     * 自测
     */
    public static final String VERSION_STATUS_SELF_TEST = "selfTest";

    /**
     * 提交测试
     */
    public static final String VERSION_STATUS_SUBMIT_TEST = "submitTest";

    /**
     * Values for serverLatest: isServerLatest is true only when the field equals 1, and the
     * field's default 0 matches FLAG_NOT_LATEST.
     */
    public static final int FLAG_IS_LATEST = 1;

    public static final int FLAG_NOT_LATEST = 0;

    /**
     * isPreset is true only for exactly 1; any other value, including the default 0, counts as not
     * preset.
     */
    public static final int FLAG_PRESET = 1;

    public static final String THEME_RES_PREFIX = "appComRes";

    /**
     * Case-sensitive prefix test: "appComResHome" matches and "AppComRes" does not. isActive uses
     * this to send MPAAS theme resources to the plain path check instead of the indexPath check.
     */
    public boolean isThemeRes() {//名字以"appComRes"开头的则是主题资源
        return name.startsWith(THEME_RES_PREFIX);
    }

    public void setTimeDelegate(TimeDelegate timeDelegate) {
        this.timeDelegate = timeDelegate;
    }

    public void setFileDelegate(FileDelegate fileDelegate) {
        this.fileDelegate = fileDelegate;
    }

    public void setResourceReporter(UpResourceReporter resourceReporter) {
        this.resourceReporter = resourceReporter;
    }

    public UpResourceInfo() {
    }

    /**
     * Decides whether the resource's local files are in place, choosing the rule by the type
     * parsed from the type text; a null or unknown type parses to null and gets the default path
     * rule.
     */
    public boolean isActive() {
        // A shadow resource counts only when path is not blank, the file delegate reports that it
        // exists, and it also contains "ShadowPluginManager"; an existing path without that text
        // is inactive.
        if (UpResourceType.SHADOW == UpResourceType.fromText(type)) {
            //shadow资源插件文件在
            return UpResourceHelper.isNotBlank(path) && fileDelegate.exists(path) && path.contains("ShadowPluginManager");
        } else if (UpResourceType.MPAAS == UpResourceType.fromText(type) && !isThemeRes()) {
            //so&apk&配置文件
            if (UpResourceHelper.isNotBlank(indexPath) && indexPath.contains("file://")) {
                String path = indexPath.replace("file://", "");
                return fileDelegate.exists(path);
            }
            return false;

        }
        //资源包是否存在
        return UpResourceHelper.isNotBlank(path) && fileDelegate.exists(path);
    }

    /**
     * The local record counts as expired one day after its last update, when it should be
     * requested from the server again.
     */
    public boolean isExpiresIn() {
        // The test is strictly greater: with update time 1,000 and clock 86,401,000 the difference
        // is exactly 86,400,000 and the record is still fresh; one millisecond later it counts as
        // expired.
        return timeDelegate.currentTimeMillis() - getUpdateTime() > ONE_DAY_TIME;
    }

    public boolean isPreset() {
        return FLAG_PRESET == preset;
    }

    /**
     * Reading the path has a side effect: for the tracked types it also checks the file and
     * reports a use. clone and toString read the field directly and report nothing.
     */
    public String getPath() {
        recordResTouch(type, name, version, path);
        return path;
    }

    /**
     * 记录资源使用信息
     * 视频/设备配置/LUA设备/关联配置
     */
    private void recordResTouch(String type, String name, String version, String path) {
        // Reports only VIDEO, DEVICE_CONFIG, LUA_DEVICE and CONFIG_FILE resources; every other
        // type, including a type that parses to null, returns here.
        UpResourceType resourceType = UpResourceType.fromText(type);
        if (UpResourceType.VIDEO != resourceType
                && UpResourceType.DEVICE_CONFIG != resourceType
                && UpResourceType.LUA_DEVICE != resourceType
                && UpResourceType.CONFIG_FILE != resourceType) {
            return;
        }
        // A blank path and a missing file both end without a report, so only a use of a file
        // present on disk is tracked.
        if (UpResourceHelper.isBlank(path)) {
            return;
        }
        if (!fileDelegate.exists(path)) {
            return;
        }
        // The reporter is optional and absent after deserialization; without it the checks above
        // still run but nothing is recorded.
        if (null != resourceReporter) {
            resourceReporter.track(name, resourceType, version);
        }
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getPreset() {
        return preset;
    }

    public void setPreset(int preset) {
        this.preset = preset;
    }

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

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getHashStr() {
        return hashStr;
    }

    public void setHashStr(String hashStr) {
        this.hashStr = hashStr;
    }

    public boolean isHideStatusBar() {
        return hideStatusBar;
    }

    public void setHideStatusBar(boolean hideStatusBar) {
        this.hideStatusBar = hideStatusBar;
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

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public UpResourcePriority getUpResourcePriority() {
        return priority;
    }

    public void setUpResourcePriority(UpResourcePriority priority) {
        this.priority = priority == null ? UpResourcePriority.LOW : priority;
    }

    public String getIndexPath() {
        return indexPath;
    }

    public void setIndexPath(String indexPath) {
        this.indexPath = indexPath;
    }

    public int getServerLatest() {
        return serverLatest;
    }

    public void setServerLatest(int serverLatest) {
        this.serverLatest = serverLatest;
    }

    public boolean isServerLatest() {
        return FLAG_IS_LATEST == serverLatest;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public boolean isForceUpgrade() {
        return forceUpgrade;
    }

    public void setForceUpgrade(boolean forceUpgrade) {
        this.forceUpgrade = forceUpgrade;
    }

    public String getVersionStatus() {
        return versionStatus;
    }

    public void setVersionStatus(String versionStatus) {
        this.versionStatus = versionStatus;
    }

    public boolean isTakeOff() {
        return isTakeOff;
    }

    public void setTakeOff(boolean isTakeOff) {
        this.isTakeOff = isTakeOff;
    }

    public JsonObject getResRules() {
        return resRules;
    }

    public void setResRules(JsonObject resRules) {
        this.resRules = resRules;
    }

    public String getResStatus() {
        return resStatus;
    }

    public void setResStatus(String resStatus) {
        this.resStatus = resStatus;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because of the getClass comparison, an instance of a subclass is never equal to a plain
        // UpResourceInfo.
        if (o == null || getClass() != o.getClass()) return false;

        UpResourceInfo that = (UpResourceInfo) o;

        // Records are equal when name, type and version match. Path, preset, status and the other
        // fields are ignored, so a preset copy and a downloaded copy of the same version compare
        // equal.
        if (!this.name.equals(that.name)) return false;
        if (!this.type.equals(that.type)) return false;
        return version.equals(that.version);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals, with null treated as 0, so equal records share a
        // hash code.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (version != null ? version.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Every value is wrapped in quotes, including numbers and booleans, and UpResourceItem's
        // own toString is appended after the closing brace.
        return "UpResourceInfo{" +
                "name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", version='" + version + '\'' +
                ", serverLatest='" + serverLatest + '\'' +
                ", path='" + path + '\'' +
                ", indexPath='" + indexPath + '\'' +
                ", link='" + link + '\'' +
                ", hashStr='" + hashStr + '\'' +
                ", model='" + model + '\'' +
                ", typeId='" + typeId + '\'' +
                ", prodNo='" + prodNo + '\'' +
                ", typeCode='" + typeCode + '\'' +
                ", preset='" + preset + '\'' +
                ", resourceType='" + resourceType + '\'' +
                ", hideStatusBar='" + hideStatusBar + '\'' +
                ", forceUpgrade='" + forceUpgrade + '\'' +
                ", versionStatus='" + versionStatus + '\'' +
                ", isTakeOff='" + isTakeOff + '\'' +
                ", resRules='" + resRules + '\'' +
                ", resStatus='" + resStatus + '\'' +
                ", remoteUrl='" + remoteUrl + '\'' +
                "} " + super.toString();
    }

    /**
     * Builds a new instance through the setters rather than Object.clone. The delegates, the
     * reporter and the resRules JsonObject are shared references, not copies, and nothing here
     * copies state inherited from UpResourceItem.
     */
    @Override
    public UpResourceInfo clone() {
        UpResourceInfo resourceInfo = new UpResourceInfo();
        resourceInfo.setPath(path);
        resourceInfo.setFileDelegate(fileDelegate);
        resourceInfo.setTimeDelegate(timeDelegate);
        resourceInfo.setResourceReporter(resourceReporter);
        resourceInfo.setName(name);
        resourceInfo.setType(type);
        resourceInfo.setVersion(version);
        resourceInfo.setServerLatest(serverLatest);
        resourceInfo.setIndexPath(indexPath);
        resourceInfo.setLink(link);
        resourceInfo.setHashStr(hashStr);
        resourceInfo.setModel(model);
        resourceInfo.setTypeId(typeId);
        resourceInfo.setProdNo(prodNo);
        resourceInfo.setTypeCode(typeCode);
        resourceInfo.setPreset(preset);
        resourceInfo.setResourceType(resourceType);
        resourceInfo.setHideStatusBar(hideStatusBar);
        resourceInfo.setForceUpgrade(forceUpgrade);
        resourceInfo.setResRules(resRules);
        resourceInfo.setTakeOff(isTakeOff);
        resourceInfo.setVersionStatus(versionStatus);
        resourceInfo.setResStatus(resStatus);
        resourceInfo.setRemoteUrl(remoteUrl);
        resourceInfo.setUpResourcePriority(priority);
        return resourceInfo;
    }

    /**
     * Looks only at the last path segment and ignores case: "/res/App.ZIP" gives true,
     * "/res/a.zip/readme" gives false, and null gives false; constructing the File does not touch
     * the file system.
     */
    private boolean isZipFile(String path) {
        if (null == path) {
            return false;
        }
        File file = new File(path);
        String name = file.getName();
        String lower = name.toLowerCase();
        return lower.endsWith(".zip");
    }

}
