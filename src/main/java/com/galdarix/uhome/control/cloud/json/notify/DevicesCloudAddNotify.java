/*
 * Wraps a batch of DeviceCloudAddNotify entries under the devs key and routes them to a new
 * DevicesAddBatchHandler. create builds a batch locally, with every device marked inactive and
 * prot set to "http". A batch parsed from JSON has no prot and reports "mqtt".
 */
package com.galdarix.uhome.control.cloud.json.notify;

import android.text.TextUtils;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.cloud.handler.DevicesAddBatchHandler;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

import java.util.ArrayList;
import java.util.List;

public class DevicesCloudAddNotify extends BasicNotify {
    /**
     * < 空间成员设备列表
     */
    @JSONField(name = "devs")
    private List<DeviceCloudAddNotify> devs;
    /**
     * Not read from JSON, so it changes only through setProt.
     */
    @JSONField(deserialize = false)
    private String prot;

    public DevicesCloudAddNotify() {
    }

    public static DevicesCloudAddNotify create(List<DeviceCloudAddNotify> devices) {
        DevicesCloudAddNotify notify = new DevicesCloudAddNotify();
        // A null list becomes an empty one, so devs is never null after create. Null elements are
        // kept in the list but skipped when clearing active.
        if (null == devices) {
            devices = new ArrayList<>();
        }
        for (DeviceCloudAddNotify device : devices) {
            if (null != device) {
                // Mutates the caller's objects in place; the same instances end up in devs.
                device.setActive(false);
            }
        }
        notify.setDevs(devices);
        notify.setProt("http");

        return notify;
    }

    public List<DeviceCloudAddNotify> getDevs() {
        return devs;
    }

    @Override
    public NotifyHandler getNotifyHandler() {
        return new DevicesAddBatchHandler();
    }

    /**
     * 连接机制
     * 表示与云端或插件的连接方式, 有"http","mqtt","coap"
     */
    public String getProt() {
        // An empty or null prot falls back to "mqtt". A parsed notice therefore returns "mqtt",
        // and one from create returns "http".
        if (TextUtils.isEmpty(prot)) {
            return "mqtt";
        }
        return prot;
    }

    public void setDevs(List<DeviceCloudAddNotify> devs) {
        this.devs = devs;
    }

    public void setProt(String prot) {
        this.prot = prot;
    }
}
