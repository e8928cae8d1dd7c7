package com.galdarix.library.okhttp.httpdns;

import java.util.List;

/**
 * One host's addresses from the HTTP DNS service and their lifetime in seconds.
 */
public class LocalIpInfo {

    List<String> ipList;
    int ttl;

    public List<String> getIpList() {
        return ipList;
    }

    public void setIpList(List<String> ipList) {
        this.ipList = ipList;
    }

    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    @Override
    public String toString() {
        return "LocalIpInfo{ipList=" + ipList + ", ttl=" + ttl + '}';
    }
}
