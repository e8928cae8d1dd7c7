/*
 * Maps the single uplusId key onto mUplusId and hands the notification to a new
 * ConfigFileReadyHandler; the accessors drop the m prefix, so callers use getUplusId and
 * setUplusId.
 */
package com.galdarix.uhome.control.local.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

import ble.handler.ConfigFileReadyHandler;

public class ConfigFileReadyNotify extends BasicNotify {
    @JSONField(name = "uplusId")
    private String mUplusId;

    @Override
    public NotifyHandler getNotifyHandler() {
        return new ConfigFileReadyHandler();
    }

    public String getUplusId() {
        return mUplusId;
    }

    public void setUplusId(String uplusId) {
        mUplusId = uplusId;
    }

}
