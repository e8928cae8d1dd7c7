/*
 * A notify model for a resource push: handle is a long, resName names the resource, data holds the
 * content as text, and version is an int. getNotifyHandler hands the notify to a new
 * ResourceDataHandler.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.cloud.handler.ResourceDataHandler;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * New data of a subscribed cloud resource.
 */
public class ResourceDataNotify extends BasicNotify {

    /**
     * A primitive long, so a missing key reads as 0.
     */
    @JSONField(name = "handle")
    private long handle;

    @JSONField(name = "resName")
    private String resName;

    /**
     * Kept as an unparsed string, and toString prints it whole, so a large push makes a long log
     * line.
     */
    @JSONField(name = "data")
    private String data;

    /**
     * A primitive int, so it is 0 when the key is absent.
     */
    @JSONField(name = "version")
    private int version;

    public long getHandle() {
        return handle;
    }

    public void setHandle(long handle) {
        this.handle = handle;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public NotifyHandler getNotifyHandler() {
        return new ResourceDataHandler();
    }

    @Override
    public String toString() {
        return "ResourceDataNotify{" +
                super.toString() +
                ", handle=" + handle +
                ", resName='" + resName + '\'' +
                ", data='" + data + '\'' +
                ", version=" + version +
                '}';
    }
}
