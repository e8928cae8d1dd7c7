package com.galdarix.uhome.usdk.base.dns;

import com.galdarix.library.json.annotation.JSONField;

/**
 * The cached resolution of a host (kept as JSON in the preferences) and the shortest TTL among its entries, in seconds.
 */
public class DNSInfo {

    @JSONField(name = "domains")
    private DomainResDto domains;
    @JSONField(name = "shortestTTL")
    private int shortestTTL;

    public DomainResDto getDomains() {
        return domains;
    }

    public void setDomains(DomainResDto domains) {
        this.domains = domains;
    }

    public int getShortestTTL() {
        return shortestTTL;
    }

    public void setShortestTTL(int shortestTTL) {
        this.shortestTTL = shortestTTL;
    }

    @Override
    public String toString() {
        return "DNSInfo{domains=" + domains + ", shortestTTL=" + shortestTTL + '}';
    }
}
