/*
 * Mutable row for one page lifecycle record. It holds a session, a user id, a page name, the raw
 * url and its static form, extra info, the lifecycle event as an int, a browser tag and a time.
 * Every field except id has both a getter and a setter; id can only be set.
 */
package com.galdarix.uhome.uplus.page.trace.database.item;

/**
 * 页面生命周期打点记录。
 */
public class LifecycleItem {

    private long id;
    private String session;
    private String userId;
    private String pageName;
    private String url;
    /**
     * Stored separately from url, so a record keeps both the address as visited and its static
     * form.
     */
    private String staticUrl;
    private String extendInfo;
    /**
     * Holds an int event code like those PageTraceAppEvent.getType returns (0 for CREATE through 3
     * for DESTROY); nothing here checks the range.
     */
    private int appEvent;
    private String browser;
    private long time;

    public void setId(long id) {
        this.id = id;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getStaticUrl() {
        return staticUrl;
    }

    public void setStaticUrl(String staticUrl) {
        this.staticUrl = staticUrl;
    }

    public String getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }

    public int getAppEvent() {
        return appEvent;
    }

    public void setAppEvent(int appEvent) {
        this.appEvent = appEvent;
    }

    public String getBrowser() {
        return browser;
    }

    public void setBrowser(String browser) {
        this.browser = browser;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
