/*
 * Request named ucom_gen_tt_req. It carries a trace id, from and broadcast values, a module and
 * device id, and tt version, config, business type and two data strings, plus bleDevId and a
 * timeout. Every int field starts at 0 and every String at null until a setter runs. The class
 * holds no logic beyond field access, its fixed protocol name and a text form.
 */
package com.galdarix.uhome.usdk.base.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class UcomGenTTReq extends BasicReq {

    @JSONField(name = "traceId")
    private String traceId;
    /**
     * Primitive int, so an unset value and an explicit 0 look the same.
     */
    @JSONField(name = "from")
    private int from;
    /**
     * Also a primitive int, so it is 0 unless set.
     */
    @JSONField(name = "broadcast")
    private int broadcast;
    @JSONField(name = "module")
    private String module;
    @JSONField(name = "devId")
    private String devId;
    @JSONField(name = "tt_version")
    private int tt_version;
    @JSONField(name = "tt_config")
    private int tt_config;
    @JSONField(name = "tt_bizType")
    private int tt_bizType;
    @JSONField(name = "tt_data")
    private String tt_data;
    /**
     * Has a separate key from tt_data; both can be set on one request, and each is serialized
     * under its own name.
     */
    @JSONField(name = "tt_data_v2")
    private String tt_data_v2;

    /**
     * Declared apart from the tt fields; its annotation gives it the key bleDevId.
     */
    @JSONField(name = "bleDevId")
    private String bleDevId;
    /**
     * Primitive, so it is 0 unless set.
     */
    @JSONField(name = "timeout")
    private int timeout;

    @Override
    public String protocol() {
        // Returns the same name for every instance, whatever the field values.
        return "ucom_gen_tt_req";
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

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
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

    public String getTt_data_v2() {
        return tt_data_v2;
    }

    public void setTt_data_v2(String tt_data_v2) {
        this.tt_data_v2 = tt_data_v2;
    }

    public String getBleDevId() {
        return bleDevId;
    }

    public void setBleDevId(String bleDevId) {
        this.bleDevId = bleDevId;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public String toString() {
        // Prints traceId through tt_data_v2 in declaration order, quoting the string fields.
        return "UcomGenTTReq{" +
                "traceId='" + traceId + '\'' +
                ", from=" + from +
                ", broadcast=" + broadcast +
                ", module='" + module + '\'' +
                ", devId='" + devId + '\'' +
                ", tt_version=" + tt_version +
                ", tt_config=" + tt_config +
                ", tt_bizType=" + tt_bizType +
                ", tt_data='" + tt_data + '\'' +
                ", tt_data_v2='" + tt_data_v2 + '\'' +
                '}';
    }
}
