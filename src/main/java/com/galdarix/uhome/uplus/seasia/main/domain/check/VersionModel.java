/*
 * Value object for one version record from the server: the version string used for comparison, a
 * display name, a description, a download URL and two upgrade flags.
 */
package com.galdarix.uhome.uplus.seasia.main.domain.check;

public class VersionModel {
    /**
     * VersionCheck compares this field, not versionName, against the installed app's version name.
     */
    private String version; //    版本号
    private String versionName;   //版本名
    private String description;     //  版本描述
    private String resourceUrl; //    适用于APP的URL

    /**
     * 是否选择性升级。
     */
    private boolean optional;

    /**
     * 是否强制升级。
     */
    private boolean forced;

    /**
     * All six values are set only here and there are no setters, so a different release needs a
     * new instance. Both flags are stored as given, with no check that they exclude each other.
     */
    public VersionModel(String version, String versionName, String description, String resourceUrl, boolean optional, boolean forced) {
        this.version = version;
        this.versionName = versionName;
        this.description = description;
        this.resourceUrl = resourceUrl;
        this.optional = optional;
        this.forced = forced;
    }

    public String getVersion() {
        return version;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDescription() {
        return description;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public boolean isOptional() {
        return optional;
    }

    public boolean isForced() {
        return forced;
    }

    @Override
    public String toString() {
        return "VersionModel{" +
                "version='" + version + '\'' +
                ", versionName='" + versionName + '\'' +
                ", description='" + description + '\'' +
                ", resourceUrl='" + resourceUrl + '\'' +
                ", optional=" + optional +
                ", forced=" + forced +
                '}';
    }
}
