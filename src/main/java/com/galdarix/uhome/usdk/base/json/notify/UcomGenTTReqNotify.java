/*
 * Holds one JSON notification from the native core that asks for pass-through data to go to a
 * device. Each field is bound to its JSON key by @JSONField. The receive path in BusinessReceiver
 * gets a handler from getNotifyHandler and passes this object back to that handler's
 * handleReceive. The class only stores values and checks none of them.
 */
package com.galdarix.uhome.usdk.base.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.handler.UcomGenTTReqNotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * The native core asks the app to send pass-through data to a device.
 */
public class UcomGenTTReqNotify extends BasicNotify {

    /**
     * Fields that parsing does not fill keep their Java defaults: 0 for the int fields and null
     * for the strings. Code reading sn, from or broadcast cannot tell an absent key from a real 0.
     */
    @JSONField(name = "sn")
    private int sn;
    @JSONField(name = "devId")
    private String devId;
    @JSONField(name = "traceId")
    private String traceId;
    @JSONField(name = "from")
    private int from;
    @JSONField(name = "broadcast")
    private int broadcast;
    @JSONField(name = "module")
    private String module;
    /**
     * The tt_ keys keep their underscore form in the Java field and accessor names as well, for
     * example getTt_version and setTt_version, so callers must use those exact names.
     */
    @JSONField(name = "tt_version")
    private int tt_version;
    @JSONField(name = "tt_config")
    private int tt_config;
    @JSONField(name = "tt_bizType")
    private int tt_bizType;
    /**
     * The pass-through data is held as one String and is not decoded or checked here.
     */
    @JSONField(name = "tt_data")
    private String tt_data;

    public int getSn() {
        return sn;
    }

    public void setSn(int sn) {
        this.sn = sn;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getBroadcast() {
        return broadcast;
    }

    public void setBroadcast(int broadcast) {
        this.broadcast = broadcast;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public int getTt_version() {
        return tt_version;
    }

    public void setTt_version(int tt_version) {
        this.tt_version = tt_version;
    }

    public int getTt_config() {
        return tt_config;
    }

    public void setTt_config(int tt_config) {
        this.tt_config = tt_config;
    }

    public int getTt_bizType() {
        return tt_bizType;
    }

    public void setTt_bizType(int tt_bizType) {
        this.tt_bizType = tt_bizType;
    }

    public String getTt_data() {
        return tt_data;
    }

    public void setTt_data(String tt_data) {
        this.tt_data = tt_data;
    }

    @Override
    public NotifyHandler getNotifyHandler() {
        // Each call builds a new handler object, so no handler state carries over from one
        // notification to the next.
        return new UcomGenTTReqNotifyHandler();
    }

    @Override
    public String toString() {
        // tt_data is printed in full, so any log line built from toString grows with the payload;
        // null strings print as the text null.
        return "UcomGenTTReqNotify{sn=" + sn + ", devId=" + devId + ", traceId=" + traceId + ", from=" + from + ", broadcast=" + broadcast + ", module=" + module + ", tt_version=" + tt_version + ", tt_config=" + tt_config + ", tt_bizType=" + tt_bizType + ", tt_data=" + tt_data + '}';
    }
}
