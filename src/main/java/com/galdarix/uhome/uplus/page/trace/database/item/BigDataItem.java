/*
 * Mutable holder for one queued report record: an id, the session it belongs to, its content text,
 * an uploaded flag and a time. All five fields can be set, but only the id and the content can be
 * read back.
 */
package com.galdarix.uhome.uplus.page.trace.database.item;

/**
 * 上报打点记录：一条待上报（或已上报）的数据。
 */
public class BigDataItem {

    private long id;
    private String session;
    private String content;
    private boolean uploaded;
    private long time;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
