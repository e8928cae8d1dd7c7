/*
 * One lazily created resolver serves both OkHttp's Dns interface and the plugin's DnsDelegate by
 * wrapping a single HttpDns instance.
 */
package com.galdarix.uhome.uplus.plugin.uphttp.okhttp;

import android.content.Context;

import com.galdarix.library.okhttp.httpdns.HttpDns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

/**
 * The app's HTTP-DNS resolver (cache of the DNS service, else the system) as the plugin's DNS.
 */
public class OkHttpDns implements DnsDelegate, Dns {
    private static volatile OkHttpDns instance;
    private final HttpDns httpDns = new HttpDns();

    private OkHttpDns() {
    }

    public static OkHttpDns getInstance(Context context) {
        // Double-checked locking on the volatile field creates the single instance only once, even
        // when several first calls run at the same time.
        if (instance == null) {
            synchronized (OkHttpDns.class) {
                if (instance == null) {
                    instance = new OkHttpDns();
                }
            }
        }
        return instance;
    }

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        List<InetAddress> addresses = httpDns.lookup(host);
        // A null or empty result becomes UnknownHostException, which is how OkHttp's Dns contract
        // reports a failed lookup.
        if (addresses == null || addresses.isEmpty()) {
            throw new UnknownHostException(host);
        }
        return addresses;
    }
}
