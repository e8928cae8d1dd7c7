package com.galdarix.uhome.uplus.plugin.uphttp.okhttp;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Resolves host names (HTTP-DNS first) for the plugin's requests and domainTransformToIP.
 */
public interface DnsDelegate {
    List<InetAddress> lookup(String host) throws UnknownHostException;
}
