package com.galdarix.library.okhttp.httpdns;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.util.List;

import standin.cloud.CloudRule;

/**
 * The SDK resolves a cloud host through the HTTP-DNS service at the service's fixed address (the
 * first of DNSManager's built-in ones); the stand-in answers in its place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpDnsTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void hostResolvesThroughTheServiceAtItsFixedAddressAndIsCached() throws Exception {
        HttpDns.setCustomDNS(null);
        HttpDnsHelper helper = HttpDnsHelper.getInstance();
        helper.setEnable(true);
        helper.getDnsMap().clear();
        helper.updateWangSuIp("118.184.178.244");

        List<InetAddress> addresses = new HttpDns().lookup("uws-sea.iot.example");

        assertEquals("127.0.0.1", addresses.get(0).getHostAddress());
        assertEquals("wangsu", helper.getDNSType());
        assertEquals(List.of("127.0.0.1"), helper.getDnsMap().get("uws-sea.iot.example").getIpList());
    }
}
