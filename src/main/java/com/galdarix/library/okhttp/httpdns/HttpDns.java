/*
 * Resolves a hostname to addresses for the HTTP client by trying paths in a fixed order: an
 * injected custom resolver, a literal IPv4 address, the system resolver when the shared helper is
 * disabled, a cached HTTP DNS answer, a fresh HTTP DNS query, and finally the system resolver
 * again. The enable flag, the expiring cache and a label naming the path that produced the last
 * answer all live in the HttpDnsHelper singleton. When every path fails, lookup returns null
 * rather than an empty list.
 */
package com.galdarix.library.okhttp.httpdns;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.okhttp.Dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HttpDns implements Dns {

    private static final Dns SYSTEM = Dns.SYSTEM;
    /**
     * Package-visible so HttpDnsHelper can use it to re-resolve the HTTP DNS server address; when
     * set, lookup hands every host to it and skips all other paths and the type label.
     */
    static Dns customDNS;

    public static void setCustomDNS(Dns dns) {
        customDNS = dns;
    }

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        uSDKLogger.d("https dns lookup url:" + host);
        if (customDNS != null) {
            return customDNS.lookup(host);
        }
        List<InetAddress> result = new ArrayList<>();

        // Reached only when no custom resolver is set, so an empty host is still passed to a
        // custom resolver.
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        // A literal IPv4 address needs no DNS; getAllByName only parses it.
        if (isIp(host)) {
            HttpDnsHelper.getInstance().setDNSType("domain_is_ip");
            result.addAll(Arrays.asList(InetAddress.getAllByName(host)));
            return result;
        }

        // When disabled, the type label is left at whatever the previous lookup set.
        if (!HttpDnsHelper.getInstance().getEnable().get()) {
            List<InetAddress> systemResult = SYSTEM.lookup(host);
            uSDKLogger.d("https dns disable url:" + host + " so with system lookup result:" + systemResult);
            if (systemResult != null && systemResult.size() > 0) return systemResult;
            return null;
        }


        LocalIpInfo cache = getIpFromCatch(host);
        if (HttpDnsHelper.getInstance().isIpOk(cache)) {
            HttpDnsHelper.getInstance().setDNSType("cache");
            List<InetAddress> cachedAddresses = getInetAddress(cache.getIpList());
            uSDKLogger.d("https dns from cache return:" + cachedAddresses);
            return cachedAddresses;
        }

        // Blocks on a network request; on success the answer is written to the cache, so it is
        // read back from there.
        if (HttpDnsHelper.getInstance().getIpByHost(host)) {

            LocalIpInfo fetchedInfo = getIpFromCatch(host);
            if (HttpDnsHelper.getInstance().isIpOk(fetchedInfo)) {
                HttpDnsHelper.getInstance().setDNSType("wangsu");
                List<InetAddress> directAddresses = getInetAddress(fetchedInfo.getIpList());
                uSDKLogger.d("https dns direct return:" + directAddresses);
                return directAddresses;
            }
        }
        uSDKLogger.d("https dns fail! so with system dns lookup");
        List<InetAddress> systemResult = SYSTEM.lookup(host);
        uSDKLogger.d("https dns enable url:" + host + " so with system lookup result:" + systemResult);
        if (systemResult != null && systemResult.size() > 0) {
            HttpDnsHelper.getInstance().setDNSType("local");
            return systemResult;
        }
        return null;
    }

    /**
     * Entries are expected to be literal addresses; any entry getAllByName cannot resolve throws
     * UnknownHostException to lookup's caller. An empty list gives null.
     */
    private List<InetAddress> getInetAddress(List<String> ipList) throws UnknownHostException {
        List<InetAddress> result = new ArrayList<>();
        for (String ip : ipList) {
            result.addAll(Arrays.asList(InetAddress.getAllByName(ip)));
        }
        if (result.size() > 0) return result;
        return null;
    }

    private LocalIpInfo getIpFromCatch(String host) {
        return HttpDnsHelper.getInstance().getDnsMap().get(host);
    }

    private boolean isIp(final String host) {
        if (host.length() < 7 || host.length() > 15) {
            return false;
        }
        String regex = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])"
                + "(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
        return host.matches(regex);
    }


}
