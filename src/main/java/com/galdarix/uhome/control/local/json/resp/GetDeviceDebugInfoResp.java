/*
 * Holds a device's debug-settings reply: the HTTP DNS switch and address and the log switch,
 * alongside BasicResp's fields.
 */
package com.galdarix.uhome.control.local.json.resp;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * 获取设备调试信息应答
 */
public class GetDeviceDebugInfoResp extends BasicResp {
    /**
     * HTTP DNS 开关
     */
    @JSONField(name = "http_dns_switch")
    private int dnsSwitch;

    /**
     * HTTP DNS 地址
     */
    @JSONField(name = "http_dns_ip")
    private String dnsIp;


    /**
     * 日志开关
     */
    @JSONField(name = "log_enable")
    private int logEnable;

    /**
     * HTTP DNS 开关
     */
    public int getDnsSwitch() {
        return dnsSwitch;
    }

    /**
     * HTTP DNS 地址
     */
    public String getDnsIp() {
        return dnsIp;
    }

    /**
     * HTTP DNS 开关
     */
    public void setDnsSwitch(int dnsSwitch) {
        this.dnsSwitch = dnsSwitch;
    }

    /**
     * HTTP DNS 地址
     */
    public void setDnsIp(String dnsIp) {
        this.dnsIp = dnsIp;
    }

    @Override
    public String toString() {
        // Reads sn, errNo and reason through the inherited getters instead of calling
        // super.toString(), so all six values appear inside one pair of braces.
        return "EnableDeviceLogResp{"
                + "sn=" + getSn()
                + ", errorNo=" + getErrNo()
                + ", reason='" + getReason() + '\''
                + ", dnsSwitch=" + dnsSwitch
                + ", dnsIp='" + dnsIp + '\''
                + ", logEnable=" + logEnable +
                '}';
    }

    /**
     * logEnable is an int flag like dnsSwitch and reads 0 until set; its accessors sit after
     * toString but map the log_enable key the same way as the others.
     */
    public int getLogEnable() {
        return logEnable;
    }

    public void setLogEnable(int logEnable) {
        this.logEnable = logEnable;
    }
}
