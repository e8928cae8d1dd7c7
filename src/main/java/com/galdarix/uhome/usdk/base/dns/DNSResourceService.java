/*
 * Holds and refreshes the cached addresses for one hostname. Each entry carries a level: built-in
 * code lowest, then saved file, system resolver, and CDN-backed HTTP DNS highest. An update at a
 * lower level than the current entry is ignored. The constructor loads saved JSON as LEVEL_FILE
 * and starts lazyGetIp on a shared serial executor. lazyGetIp queries both resolvers and
 * reschedules itself at three quarters of the TTL until DNSManager reports this service as a
 * ghost. getDNSInfo(int) is the blocking path: memory first, then the resolvers with bounded
 * waits. Every update is persisted as JSON.
 */
package com.galdarix.uhome.usdk.base.dns;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.SerialExecutor;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.json.JSON;
import com.galdarix.library.okhttp.Dns;
import com.galdarix.library.okhttp.httpdns.HttpDnsHelper;
import com.galdarix.library.okhttp.httpdns.LocalIpInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DNSResourceService {
    /**
     * Levels are ordered: an update at the same or a higher level replaces the entry, and a lower
     * level is ignored.
     */
    static final int LEVEL_CODE = 0;
    static final int LEVEL_FILE = 1;
    static final int LEVEL_SYSTEM = 2;
    static final int LEVEL_CDN = 3;

    /**
     * Static, so the background refreshes and preference writes of all services run one at a time,
     * in queue order.
     */
    private static SerialExecutor executor = SerialExecutor.getNewInstance();
    private static List<String> mBuildDomainList = new ArrayList<>();

    static {
        mBuildDomainList.add("gw.vendor.example");
        mBuildDomainList.add("testaccount.vendor.example");
    }


    private String mHostName;
    private String TAG;
    private DNSInfo mDNSInfo;

    /**
     * Default refresh period in seconds, also used as the TTL for system-resolver entries.
     */
    private static final int INIT_TTL = 5 * 60;

    public DNSResourceService(String hostname) {
        mHostName = hostname;
        TAG = String.format("DNSResourceService %s ", hostname);
        //从缓存里面拿取ip
        String ipCache = SharedPreferencesUtils.get(hostname);
        uSDKLogger.d(TAG + "init ipCache = %s", ipCache);
        if (!TextUtils.isEmpty(ipCache)) {
            // If the saved JSON has no entry for this host, requireNonNull throws. The catch then
            // keeps the parsed object with its stored type.
            DNSInfo dnsInfo = JSON.parseObject(ipCache, DNSInfo.class);
            try {
                Objects.requireNonNull(dnsInfo.getDomains().getDnsdtoHashMap()
                        .get(hostname)).setType(LEVEL_FILE); //更新type
            } catch (Exception e) {
                e.printStackTrace();
            }
            mDNSInfo = dnsInfo;  //文件中拿到ip
        } else {
            mDNSInfo = new DNSInfo();   //文件中无ip
        }
        lazyGetIp();
    }


    /**
     * Reads the helper's map only when the helper's getIpByHost returns true. Returns the entry's
     * TTL to schedule the next refresh, or INIT_TTL when nothing came back.
     */
    private int getIpByCDN() {
        String hostname = mHostName;
        boolean canWangSuLookUp = HttpDnsHelper.getInstance().getIpByHost(hostname);
        LocalIpInfo localIpInfo = null;
        if (canWangSuLookUp) {
            localIpInfo = HttpDnsHelper.getInstance().getDnsMap().get(hostname);
        }
        uSDKLogger.d("DNSResourceService getIpByCDN end hostName %s localIpInfo = %s", hostname, localIpInfo);
        if (localIpInfo != null) {
            //需要更新
            updateIpCache(hostname, localIpInfo.getIpList(), LEVEL_CDN, localIpInfo.getTtl());
            return localIpInfo.getTtl();
        } else {
            return INIT_TTL;//获取不到就一直5分钟获取一次
        }
    }


    /**
     * 通过系统DNS解析并更新缓存
     */
    private void getIpByLocal() {
        uSDKLogger.d(TAG + "getIpByLocal start hostname = %s", mHostName);
        String hostname = mHostName;
        List<InetAddress> allByName = null;
        try {
            allByName = Dns.SYSTEM.lookup(hostname);
        } catch (UnknownHostException e) {
            uSDKLogger.d(TAG + "getIpByLocal UnknownHostException e = %s", e.toString());
        }
        List<String> ip = new ArrayList<>();
        // Updates only when the resolver returned at least one address, so a failed system lookup
        // leaves the existing entry untouched.
        if (allByName != null && allByName.size() > 0) {
            for (InetAddress inetAddress : allByName) {
                if (inetAddress == null) {
                    continue;
                }
                ip.add(inetAddress.getHostAddress());
            }
            updateIpCache(hostname, ip, LEVEL_SYSTEM, INIT_TTL);
        }
    }

    /**
     * 从内存里面获取dns
     */
    public String getIpFromRam(boolean bestDns) {
        String ip = null;

        String hostname = mHostName;

        if (hostname == null) {
            return null;
        }

        DomainsDto domainsDto = getDNSInfo(hostname);

        if (domainsDto == null) {
            return null;
        }
        if (!bestDns) {
            //不需要最好的，随便给一个就行
            ip = getRandomIpByCache(domainsDto.getIps());
        } else {
            //现在是最佳的吗
            if (isBestDns()) {
                ip = getRandomIpByCache(domainsDto.getIps());
            }
        }
        return ip;
    }


    /**
     * 获取dns信息
     */
    public String getDNSInfo(int timeOutSeconds) {
        String ip = null;
        // 优先从内存里面获取到可用的ip
        ip = getIpFromRam(false);

        if (!TextUtils.isEmpty(ip)) {
            uSDKLogger.d(TAG + "getDNSInfo from ram success ip = %s", ip);
            return ip;
        }

        uSDKLogger.d(TAG + "getDNSInfo from ram fail");
        //是否支持网宿ip
        if (isCDNSupport()) {
            //开启系统DNS
            executor.dispatchToThread(this::getIpByLocal);
            // On timeout the worker thread keeps running and may fill the cache later.
            runWithTimeout(this::getIpByCDN, timeOutSeconds);

            ip = getIpFromRam(false);

            if (!TextUtils.isEmpty(ip)) {
                uSDKLogger.d(TAG + "getDNSInfo direct success ip = %s", ip);
                return ip;
            }
        }

        //使用系统dns
        runWithTimeout(this::getIpByLocal, timeOutSeconds);
        ip = getIpFromRam(false);
        if (!TextUtils.isEmpty(ip)) {
            return ip;
        }

        //实在找不到，都失败了，避免CPU等待，返回null
        uSDKLogger.d(TAG + "finish: ipsDtoList fail");
        return null;

    }


    /**
     * 延迟更新ip
     */
    private void lazyGetIp() {

        // On the serial executor, so a slow refresh delays queued persistence writes.
        executor.dispatchToThread(() -> {
            int ttl = INIT_TTL;
            if (isCDNSupport()) {
                ttl = getIpByCDN();
            }
            getIpByLocal();

            //等有的时间去继续获取dns,最不济也要5分钟后统计一次，主要目的为了更新网络更新解析后的ip，有可能会为空
            loopIpByHost(ttl);
        });
    }

    /**
     * DNS定时更新，更新的结果不能超过一定时间
     *
     * @param delayTime 下次更新的时间
     */
    private void loopIpByHost(long delayTime) {
        uSDKLogger.d(TAG + "updateIpByHost delayTime = %s", delayTime);
        // Refreshes before expiry. For example, a TTL of 300 gives 225 seconds and a TTL of 60
        // gives 45, truncated to whole seconds.
        long targetTime = (long) (delayTime * 0.75);


        // Stops the loop once this instance has been cleared or replaced in DNSManager.
        if (DNSManager.getInstance().isGhostService(mHostName, this)) {
            uSDKLogger.d(TAG + "ghost service so return");
            return;
        }

        uSDKAsyncTask.execute(this::lazyGetIp, targetTime, TimeUnit.SECONDS);
    }

    /**
     * 更新ip缓存
     *
     * @param hostName 域名
     * @param ips      ip列表
     * @param type     类型
     * @param ttl      刷新时间
     */
    public synchronized void updateIpCache(String hostName, List<String> ips, int type, int ttl) {
        if (getDNSInfo(hostName) != null) {
            //看看类型是否需要更新，如果不需要更新则退出
            int myType = getMyType();

            if (type < myType) {
                uSDKLogger.d(TAG + "no update required");
                return;
            }
        }

        // Mutates the shared mDNSInfo in place. The later JSON write serializes whatever it holds
        // when the executor gets to it.
        DNSInfo dnsInfo = fillIpData(ips, type, ttl);
        uSDKLogger.d( TAG + "updateIpCache: mDNSInfo = %s", mDNSInfo.toString());
        executor.dispatchToThread(() -> {
            String dnsData = JSON.toJSONString(dnsInfo);
            uSDKLogger.d(TAG + "updateIpCache to file, dnsData = %s", dnsData);
            SharedPreferencesUtils.put(hostName, dnsData);
        });
    }


    /**
     * Replaces the whole domains map with a single entry for mHostName, dropping empty strings.
     */
    private DNSInfo fillIpData(List<String> ips, int type, int ttl) {
        String hostname = mHostName;
        DomainsDto domainsDto = new DomainsDto();

        List<IpsDto> ipsDtoList = new ArrayList<>();
        for (String ip : ips) {
            if (TextUtils.isEmpty(ip)) {
                continue;
            }
            IpsDto ipsDto = new IpsDto();
            ipsDto.setIp(ip);
            ipsDtoList.add(ipsDto);
        }
        domainsDto.setType(type);
        domainsDto.setIps(ipsDtoList);
        DomainResDto domains = new DomainResDto();

        HashMap<String, DomainsDto> dnsdtoHashMap = new HashMap<>();
        dnsdtoHashMap.put(hostname, domainsDto);
        domains.setDnsdtoHashMap(dnsdtoHashMap);
        mDNSInfo.setDomains(domains);
        mDNSInfo.setShortestTTL(ttl);
        return mDNSInfo;
    }


    /**
     * Returns null if any level of the nested structure is missing.
     */
    private synchronized DomainsDto getDNSInfo(String hostname) {
        if (mDNSInfo == null) {
            return null;
        }
        DomainResDto domainResDto = mDNSInfo.getDomains();
        if (domainResDto == null) {
            return null;
        }
        Map<String, DomainsDto> domainsDtoHashMap = domainResDto.getDnsdtoHashMap();
        if (domainsDtoHashMap == null) {
            return null;
        }
        DomainsDto domainsDto = domainsDtoHashMap.get(hostname);
        if (domainsDto == null) {
            return null;
        }
        return domainsDto;
    }


    /**
     * Returns "" rather than null; callers check with TextUtils.isEmpty.
     */
    private String getRandomIpByCache(List<IpsDto> ipList) {
        if (ipList == null || ipList.size() == 0) {
            return "";
        }
        int size = ipList.size();
        String ip = "";
        if (size == 1) {
            ip = ipList.get(0).getIp();
        } else if (size > 1) {
            ip = ipList.get(new Random().nextInt(size)).getIp();
        }
        return ip;
    }

    /**
     * 是否是最佳dns
     */
    private boolean isBestDns() {
        int type = LEVEL_CDN;
        if (!isCDNSupport()) {
            type = LEVEL_SYSTEM;
        }
        int myType = getMyType();

        return myType == type;
    }

    /**
     * 获取当前缓存ip的类型
     */
    private int getMyType() {
        // No entry counts as LEVEL_CODE, so the first update of any level is accepted.
        DomainsDto dnsInfo = getDNSInfo(mHostName);
        if (dnsInfo == null) {
            return LEVEL_CODE;

        }
        return dnsInfo.getType();
    }

    private boolean isCDNSupport() {
        return true;
    }

    /**
     * Uses a new thread per call. countDown sits in finally so an exception in the task still
     * releases the waiter.
     */
    private void runWithTimeout(Runnable task, int timeOutSeconds) {
        CountDownLatch countDownLatch = new CountDownLatch(1);
        new Thread(() -> {
            try {
                task.run();
            } finally {
                countDownLatch.countDown();
            }
        }).start();
        waitLatch(countDownLatch, timeOutSeconds);
    }

    private void waitLatch(CountDownLatch countDownLatch, int timeOutSeconds) {
        try {
            boolean await = countDownLatch.await(timeOutSeconds + 1, TimeUnit.SECONDS);
            uSDKLogger.d(TAG + "await count reached zero ? %s", await);
        } catch (InterruptedException e) {
            uSDKLogger.e(TAG + "latch get excp %s ", e);
            // Restores the interrupt flag, then returns as if the wait had timed out.
            Thread.currentThread().interrupt();
        }
    }

}
