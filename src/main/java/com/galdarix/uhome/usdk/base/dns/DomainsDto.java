package com.galdarix.uhome.usdk.base.dns;

import com.galdarix.library.json.annotation.JSONField;

import java.util.List;

/**
 * The addresses of one host and the level (DNSResourceService.LEVEL_*) of the source they came from.
 */
public class DomainsDto {

    @JSONField(name = "type")
    private int type;
    @JSONField(name = "ips")
    private List<IpsDto> ips;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<IpsDto> getIps() {
        return ips;
    }

    public void setIps(List<IpsDto> ips) {
        this.ips = ips;
    }

    @Override
    public String toString() {
        return "DomainsDto{type=" + type + ", ips=" + ips + '}';
    }
}
