/*
 * Resolves host names through a replaceable delegate Dns. It falls back to the system resolver
 * when switched off, when no delegate is set, or when the delegate returns null.
 */
package com.galdarix.uhome.upcloud.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Dns;

public class SwitchableDns implements Dns {
    private boolean enabled = true;
    /**
     * AtomicReference lets setDelegate swap resolvers while lookups run on other threads.
     */
    private AtomicReference<Dns> delegate = new AtomicReference<>();

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<InetAddress> ret = null;
        Dns dns = delegate.get();
        if (enabled && dns != null) {
            ret = dns.lookup(hostname);
        }
        // An exception from the delegate is not caught here, so it reaches the caller instead of
        // falling back.
        if (ret == null) {
            ret = Dns.SYSTEM.lookup(hostname);
        }
        return ret;
    }

    public void setDelegate(Dns dns) {
        delegate.set(dns);
    }
}
