/*
 * Resolves a hostname to one IPv4 address string for the SDK. When HttpDnsHelper reports HTTP DNS
 * as disabled it uses the system resolver; otherwise it uses a cached, self-refreshing
 * DNSResourceService for each hostname. The private constructor registers a resolver with HttpDns
 * that routes through getIpByHost as well. init runs in the background: it seeds built-in
 * addresses for two fixed hosts, looks each one up, and then passes the edge host's result to
 * HttpDnsHelper. Services live in a concurrent map keyed by hostname, and each one asks
 * isGhostService whether to keep refreshing.
 */
package com.galdarix.uhome.usdk.base.dns;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.okhttp.Dns;
import com.galdarix.library.okhttp.httpdns.HttpDns;
import com.galdarix.library.okhttp.httpdns.HttpDnsHelper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class DNSManager {
    private static final String GW_HAIER_NET = "gw.vendor.example";
    public static final String EDGE_WSHTTPDNS_COM = "edge.wshttpdns.com";
    /**
     * Built-in addresses for the edge host, used only when no saved entry exists for it.
     */
    private static final String[] WANGSU_IP = {"118.184.178.244", "118.184.176.205", "103.213.96.176"};
    private static final String[] GW_IP = {"203.0.113.10", "203.0.113.11"};

    /**
     * Timeout in seconds for lookups; DNSResourceService waits one second longer than this for
     * each resolver step.
     */
    private static final int DNS_TIMEOUT = 5;

    /**
     * One service per hostname. isGhostService compares against this map by reference, so clearing
     * or replacing an entry stops the old service's refresh loop.
     */
    private final Map<String, DNSResourceService> resourceServiceHashMap = new ConcurrentHashMap<>();

    /**
     * Holder class: the JVM creates the instance once, thread-safely, on the first getInstance
     * call.
     */
    private static class SingletonFactory {
        private static final DNSManager sInstance = new DNSManager();
    }

    //在线程中去访问
    private DNSManager() {
        // Blocks for up to the lookup timeout. It returns an empty list rather than null when
        // nothing resolves, and otherwise a list of exactly one address.
        HttpDns.setCustomDNS(hostname -> {
            //网宿返回ip，有可能为空
            String ip = getIpByHost(hostname, DNS_TIMEOUT);
            List<InetAddress> allByNameList = new ArrayList<>(1);
            if (TextUtils.isEmpty(ip)) {
                return allByNameList;
            }
            // The value is already an address literal, so getByName only checks its format and
            // does no network query.
            InetAddress ipInfo = InetAddress.getByName(ip);
            if (ipInfo == null) {
                return allByNameList;
            }
            allByNameList.add(ipInfo);
            return allByNameList;
        });
    }

    /**
     * True when the map no longer holds this exact instance, either because the entry was removed
     * or because a newer service replaced it after a clear.
     */
    boolean isGhostService(String hostname, DNSResourceService service) {
        DNSResourceService clearService = resourceServiceHashMap.get(hostname);
        //已经被清除释放了
        if (clearService == null) {
            return true;
        }
        //此地址已被别的地址替换
        return clearService != service;
    }

    public static DNSManager getInstance() {
        return SingletonFactory.sInstance;
    }

    /**
     * Seeding comes before the lookup so the lookup can be answered from memory. Creating the
     * service also starts that service's background refresh.
     */
    public void init() {
        uSDKLogger.d("DNSManager init");
        uSDKAsyncTask.execute(() -> {
            List<DomainBean> domainBeans = getBuildInIp();
            for (DomainBean domainBean : domainBeans) {
                String hostName = domainBean.getHostName();
                if (TextUtils.isEmpty(hostName)) {
                    continue;
                }
                buildInIp(hostName, domainBean.getIps());
                getIpByHost(hostName, DNS_TIMEOUT);
            }
            // Runs after the loop so the edge host is already seeded and cached; it uses a
            // one-second timeout.
            updateWangSuRequestIp();

        });
    }


    /**
     * Empty strings in the constant arrays are skipped.
     */
    private List<DomainBean> getBuildInIp() {
        DomainBean domainBean = new DomainBean();
        domainBean.setHostName(EDGE_WSHTTPDNS_COM);
        List<String> ipList = new ArrayList<>();
        for (String ip : WANGSU_IP) {
            if (!TextUtils.isEmpty(ip)) {
                ipList.add(ip);
            }
        }
        domainBean.setIps(ipList);


        DomainBean domainGw = new DomainBean();
        domainGw.setHostName(GW_HAIER_NET);
        List<String> ipListGw = new ArrayList<>();
        for (String ip : GW_IP) {
            if (!TextUtils.isEmpty(ip)) {
                ipListGw.add(ip);
            }
        }
        domainGw.setIps(ipListGw);


        List<DomainBean> domainBeans = new ArrayList<>();
        domainBeans.add(domainBean);
        domainBeans.add(domainGw);


        return domainBeans;

    }

    //同步，会耗时,外部需要开启一个线程
    private DNSResourceService getResourceService(final String hostname) {
        if (TextUtils.isEmpty(hostname)) {
            return null;
        }
        synchronized (resourceServiceHashMap) {
            DNSResourceService service = resourceServiceHashMap.get(hostname);
            if (service == null) {
                service = new DNSResourceService(hostname);
                resourceServiceHashMap.put(hostname, service);
            }
            return service;
        }
    }

    /**
     * Returns null for an empty hostname. Otherwise it can block for about twice (timeout + 1)
     * seconds, for example up to 12 seconds with a timeout of 5.
     */
    private String lookup(final String hostname, int timeOutSeconds) {
        DNSResourceService dnsResourceService = getResourceService(hostname);
        if (dnsResourceService == null) {
            return null;
        }
        return dnsResourceService.getDNSInfo(timeOutSeconds);
    }

    /**
     * Returns "" for empty input and the input itself when it is dotted IPv4. Otherwise it returns
     * an address or null, reading the HTTP DNS flag on every call.
     */
    public String getIpByHost(String domain, final int timeout) {
        if (TextUtils.isEmpty(domain)) {
            uSDKLogger.d("DNSManager lookup hostname is null");
            return "";
        }

        if (isIp(domain)) {
            uSDKLogger.d("DNSManager lookup hostname is ip<%s> so return ip", domain);
            return domain;
        }
        String ip = null;

        long currentTimeMillis = System.currentTimeMillis();

        boolean dnsEnable = HttpDnsHelper.getInstance().getEnable().get();

        if (!dnsEnable) {
            ip = getIpByHostNative(domain);
        } else {
            ip = lookup(domain, timeout);
        }

        uSDKLogger.d("DNSManager getIpByHost end domain:%s, cost:%d, retIp:%s, dnsEnable:%s, timeout:%d",
                domain, System.currentTimeMillis() - currentTimeMillis, ip, dnsEnable, timeout);
        return ip;
    }

    /**
     * Returns null on UnknownHostException and a random address when the system returns several.
     */
    private String getIpByHostNative(String domain) {
        List<InetAddress> ipInfos;
        try {
            ipInfos = Dns.SYSTEM.lookup(domain);
            return getRandomIp(ipInfos);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return null;
        }
    }

    private boolean isIp(String domain) {
        String pattern = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
        int length = domain.length();
        return length >= 7 && length <= 15 && domain.matches(pattern);
    }

    /**
     * Picks an address uniformly at random; returns null for a null or empty list.
     */
    private String getRandomIp(List<InetAddress> ipList) {
        if (ipList == null || ipList.size() == 0) {
            return null;
        }
        int size = ipList.size();
        String ip = null;
        if (size == 1) {
            ip = ipList.get(0).getHostAddress();
        } else if (size > 1) {
            ip = ipList.get(new Random().nextInt(size)).getHostAddress();
        }
        return ip;
    }


    /**
     * Reads memory only and never blocks. It returns null when there is no entry and "" when the
     * entry has no addresses. The first call creates the service and starts its refresh.
     */
    public String getCachedGwIP() {
        DNSResourceService resourceService = getResourceService(GW_HAIER_NET);
        if (resourceService == null) {
            return null;
        }

        return resourceService.getIpFromRam(false);
    }


    /**
     * Seeds at LEVEL_CODE, the lowest level, with a 300-second TTL. Any later system or CDN result
     * replaces it. If the service's background refresh has already stored a higher-level entry,
     * this seed is ignored.
     */
    private void buildInIp(final String hostname, List<String> ip) {
        if (!TextUtils.isEmpty(SharedPreferencesUtils.get(hostname))) {
            return;//缓存过，就不应该用内置ip了
        }
        DNSResourceService dnsResourceService = getResourceService(hostname);
        if (dnsResourceService == null) {
            return;
        }
        int ttl = 5 * 60;
        dnsResourceService.updateIpCache(hostname, ip, DNSResourceService.LEVEL_CODE, ttl);
    }

    private void updateWangSuRequestIp() {
        String ipByHost = getIpByHost(EDGE_WSHTTPDNS_COM, 1);
        HttpDnsHelper.getInstance().updateWangSuIp(ipByHost);
    }

    /**
     * Existing services become ghosts and stop at their next scheduled check. The preferences are
     * cleared synchronously.
     */
    public void clearCatch() {
        resourceServiceHashMap.clear();
        SharedPreferencesUtils.clear();
    }

}
