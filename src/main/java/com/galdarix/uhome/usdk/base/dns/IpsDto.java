/*
 * Holds one address, bound to the JSON key "ip"; the value is kept as a string with no format
 * check.
 */
package com.galdarix.uhome.usdk.base.dns;

import com.galdarix.library.json.annotation.JSONField;

/**
 * One resolved address.
 */
public class IpsDto {

    @JSONField(name = "ip")
    private String ip;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    @Override
    public String toString() {
        return "IpsDto{ip=" + ip + '}';
    }
}
