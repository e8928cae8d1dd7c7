/*
 * Process-wide state and network access for HTTP DNS resolution. getIpByHost asks the HTTP DNS
 * service for a host, parses the ips and ttl under data.<host> in the JSON reply and stores them
 * in an expiring map that HttpDns reads through getDnsMap. When a server address override is set,
 * consecutive failed replies are counted, and once they pass the limit a background task
 * re-resolves that address through HttpDns.customDNS. An enable flag, which clears the map
 * whenever it changes, and a label of the last resolution path are also held here.
 */
package com.galdarix.library.okhttp.httpdns;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.AutoExpirationMap;
import com.galdarix.library.okhttp.Dns;
import com.galdarix.library.okhttp.Response;
import com.galdarix.library.okhttp.api.NetworkManager;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpDnsHelper {

    public static String wsHost = "httpdns.wangsucloud.com";
    public static String wsDomain = "edge.wshttpdns.com";
    /**
     * The counter must exceed this, so the eleventh consecutive failure starts a refresh.
     */
    private static final int WANG_SU_IP_FILE_TIME_MAX = 10;
    /**
     * When non-empty, queries are sent to this address; set from outside or by selfUpdateWangSuIp.
     */
    private String mWangSuIp;
    private String mDNSType = "local";
    private AtomicInteger mWangSuIpFailTime = new AtomicInteger(0);
    /**
     * Query client with a 5-second timeout.
     */
    private NetworkManager mNetworkManager = NetworkManager.getNewClient(5L, TimeUnit.SECONDS, false, true);
    private AtomicBoolean enable = new AtomicBoolean(true);
    /**
     * Entries expire after the millisecond duration given to put; the callbacks only log.
     */
    private AutoExpirationMap<String, LocalIpInfo> dnsMap = new AutoExpirationMap<String, LocalIpInfo>() {
        @Override
        public void onTimeout(String key, LocalIpInfo value) {
            uSDKLogger.d("HttpDns onTimeout <%s>", key);
        }

        @Override
        public void warnTimeout(String key, LocalIpInfo value) {
            uSDKLogger.d("HttpDns warnTimeout <%s>", key);
        }
    };

    /**
     * Holder class: the instance is built on the first getInstance call, and class initialization
     * guarantees only one.
     */
    private static class SingletonFactory {
        private static HttpDnsHelper sInstance = new HttpDnsHelper();
    }

    public static HttpDnsHelper getInstance() {
        return SingletonFactory.sInstance;
    }

    private HttpDnsHelper() {

    }

    public void setEnable(boolean enable) {
        // The cache is cleared only on a real change, so answers gathered under one mode do not
        // outlive a switch.
        if (this.enable.get() == enable) return;
        dnsMap.clear();
        this.enable.set(enable);
    }

    public void updateWangSuIp(String wangSuIp) {
        this.mWangSuIp = wangSuIp;
    }

    /**
     * Runs only when a custom resolver is set and keeps its first address; on an empty result or
     * any exception the old address stays.
     */
    private void selfUpdateWangSuIp() {
        Dns customDNS = HttpDns.customDNS;
        if (customDNS != null) {
            try {
                List<InetAddress> ip = customDNS.lookup(wsDomain);
                if (ip.size() == 0) return;
                updateWangSuIp(ip.get(0).getHostAddress());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns true only when at least one address was parsed and cached. A reply lacking the data
     * or host object throws JSONException and yields false.
     */
    public boolean getIpByHost(String host) {

        Response response = null;
        List<String> ips = new ArrayList<>();
        int ttl = 0;
        try {
            if (!TextUtils.isEmpty(mWangSuIp)) {
                response = mNetworkManager.getIpByHost(host, mWangSuIp);
            } else {
                response = mNetworkManager.getIpByHost(host);
            }

            if (response != null && response.isSuccessful()) {
                uSDKLogger.d("HttpDns response <%s>", response.toString());
                String body = response.body().string();
                uSDKLogger.d("HttpDns response body <%s>", body);
                JSONObject jsonObject = new JSONObject(body);
                JSONArray ipsJsonArray = jsonObject.getJSONObject("data").getJSONObject(host).optJSONArray("ips");
                ttl = jsonObject.getJSONObject("data").getJSONObject(host).optInt("ttl");
                // A missing or non-positive ttl falls back to 300 seconds.
                if (ttl <= 0) ttl = 60 * 5;
                for (int i = 0; i < ipsJsonArray.length(); i++) {
                    ips.add(ipsJsonArray.optString(i));
                }
                // A successful reply resets the failure streak, counted only while an override is
                // set.
                if (!TextUtils.isEmpty(mWangSuIp)) mWangSuIpFailTime.set(0);
            } else {
                // Only unsuccessful or null responses count; exceptions leave the counter alone.
                // Example: after ten failures the counter is 10, the eleventh makes it 11 > 10, so
                // it resets to 0 and a refresh is queued.
                if (!TextUtils.isEmpty(mWangSuIp) && mWangSuIpFailTime.incrementAndGet() > WANG_SU_IP_FILE_TIME_MAX) {
                    mWangSuIpFailTime.set(0);
                    uSDKAsyncTask.execute(this::selfUpdateWangSuIp);
                }
            }
        } catch (IOException e) {
            uSDKLogger.e("HttpDns exception<%s>", e.toString());
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Closed before the cache update so the connection is released on every path.
            if (response != null) response.close();
            // returning from here also discards any other exception thrown above
            if (ips.size() > 0) {
                upDateCache(host, ips, ttl);
                return true;
            }
            return false;
        }
    }

    /**
     * ttl is in seconds and the map wants milliseconds: a ttl of 600 expires after 600000 ms.
     */
    public LocalIpInfo upDateCache(String host, List<String> ipList, int ttl) {
        uSDKLogger.d("https dns updateCache host<%s> ipList<%s> ttl<%s>", host, ipList, ttl);
        LocalIpInfo cache = new LocalIpInfo();
        cache.setIpList(ipList);
        cache.setTtl(ttl);
        dnsMap.put(host, cache, cache.ttl * 1000);
        return cache;
    }

    /**
     * Stores resolved addresses in text form with a fixed 300-second lifetime.
     */
    public void upDateCache(String host, List<InetAddress> ipList) {
        LocalIpInfo cache = new LocalIpInfo();
        List<String> ips = new ArrayList<>();
        for (InetAddress ip : ipList) {
            ips.add(ip.getHostAddress());
        }
        cache.setIpList(ips);
        cache.setTtl(60 * 5);
        dnsMap.put(host, cache, cache.ttl * 1000);
    }

    /**
     * Accepts only a non-null entry with a non-empty address list.
     */
    public boolean isIpOk(LocalIpInfo localIpInfo) {
        if (localIpInfo != null &&
                localIpInfo.getIpList() != null &&
                localIpInfo.getIpList().size() > 0) {
            return true;
        }
        return false;
    }

    public AutoExpirationMap<String, LocalIpInfo> getDnsMap() {
        return dnsMap;
    }

    /**
     * Returns the live flag; setting it directly skips the cache clear in setEnable.
     */
    public AtomicBoolean getEnable() {
        return enable;
    }

    /**
     * HttpDns sets "domain_is_ip", "cache", "wangsu" or "local"; it starts as "local".
     */
    public void setDNSType(String DNSType) {
        this.mDNSType = DNSType;
    }

    public String getDNSType() {
        return mDNSType;
    }
}
