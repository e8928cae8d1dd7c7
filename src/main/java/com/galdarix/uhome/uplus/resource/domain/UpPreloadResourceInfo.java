/*
 * Identifies a resource by name and type, both fixed at construction, with an optional version
 * that stays null until set. toString quotes the version even when null, printing 'null'.
 */
package com.galdarix.uhome.uplus.resource.domain;

/**
 * APP 需要预加载（或清理时保留）的资源：名称、类型和可选的版本。
 */
public class UpPreloadResourceInfo {

    private final String resName;
    private final UpResourceType type;
    private String version;

    public UpPreloadResourceInfo(String resName, UpResourceType type) {
        this.resName = resName;
        this.type = type;
    }

    public String getResName() {
        return resName;
    }

    public UpResourceType getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "UpPreloadResourceInfo{resName='" + resName + "', type=" + type + ", version='" + version + "'}";
    }
}
