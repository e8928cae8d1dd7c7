/*
 * Mutable model of one page lifecycle trace: the event as an int code, the page url and a browser
 * tag, each with a getter and a setter.
 */
package com.galdarix.uhome.uplus.page.trace.model;

/**
 * 页面生命周期打点：事件、页面地址与浏览器标识。
 */
public class PageTraceModel {

    private int appEvent;
    private String url;
    private String browser;

    public int getAppEvent() {
        return appEvent;
    }

    public void setAppEvent(int appEvent) {
        this.appEvent = appEvent;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBrowser() {
        return browser;
    }

    public void setBrowser(String browser) {
        this.browser = browser;
    }
}
