/*
 * Holds one page load-time record, made up of an id, a session and a time, each with a setter and
 * no getter.
 */
package com.galdarix.uhome.uplus.page.trace.database.item;

/**
 * 页面加载时长打点记录。
 */
public class LoadTimeItem {

    private long id;
    private String session;
    private long time;

    public void setId(long id) {
        this.id = id;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
