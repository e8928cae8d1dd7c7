/*
 * A notify model holding the raw info text of a cloud business message; getNotifyHandler gives
 * each instance a new CloudBusinessHandler to process it.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.cloud.handler.CloudBusinessHandler;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * Business message pushed by the cloud module.
 */
public class CloudBusinessNotify extends BasicNotify {

    /**
     * Kept as unparsed text, so any structure inside it has to be parsed later.
     */
    @JSONField(name = "info")
    private String info;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    @Override
    public NotifyHandler getNotifyHandler() {
        // A new handler on every call, so no handler state is shared between notifies.
        return new CloudBusinessHandler();
    }

    @Override
    public String toString() {
        return "CloudBusinessNotify{" +
                super.toString() +
                ", info='" + info + '\'' +
                '}';
    }
}
