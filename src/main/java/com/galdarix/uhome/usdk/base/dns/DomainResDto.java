/*
 * Wraps the per-host map that DNSInfo carries in its domains field, bound to the JSON key
 * "dnsdtoHashMap". The map is null until it is set.
 */
package com.galdarix.uhome.usdk.base.dns;

import com.galdarix.library.json.annotation.JSONField;

import java.util.HashMap;

/**
 * Resolved entries by host name.
 */
public class DomainResDto {

    @JSONField(name = "dnsdtoHashMap")
    private HashMap<String, DomainsDto> dnsdtoHashMap;

    /**
     * Returns the stored map itself, so callers that add or remove hosts change this object.
     */
    public HashMap<String, DomainsDto> getDnsdtoHashMap() {
        return dnsdtoHashMap;
    }

    public void setDnsdtoHashMap(HashMap<String, DomainsDto> dnsdtoHashMap) {
        this.dnsdtoHashMap = dnsdtoHashMap;
    }

    @Override
    public String toString() {
        return "DomainResDto{dnsdtoHashMap=" + dnsdtoHashMap + '}';
    }
}
