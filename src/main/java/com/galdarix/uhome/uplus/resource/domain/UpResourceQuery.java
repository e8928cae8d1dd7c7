/*
 * A stored request condition matched by source, app version and condition string. The repository
 * stores a null app version as an empty string and reads the id back after insert. toString
 * appends the base id and times.
 */
package com.galdarix.uhome.uplus.resource.domain;

/**
 * 一次资源列表请求的条件记录（ur_conditions 表）。
 */
public class UpResourceQuery extends UpResourceItem {

    private String appVersion;
    private String condition;
    private int fromFunc;

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public int getFromFunc() {
        return fromFunc;
    }

    public void setFromFunc(int fromFunc) {
        this.fromFunc = fromFunc;
    }

    @Override
    public String toString() {
        return "UpResourceQuery{" +
                "appVersion='" + appVersion + '\'' +
                ", condition='" + condition + '\'' +
                ", fromFunc=" + fromFunc +
                "} " + super.toString();
    }
}
