/*
 * Resolves a host name through the plugin manager's DNS delegate away from the main thread and
 * answers with its addresses. execute checks the domain and the delegate, runs the blocking lookup
 * on the io scheduler, then observes on the ui scheduler, so success and failure are both reported
 * there. toJson turns the address list into the result object.
 */
package com.galdarix.uhome.uplus.plugin.uphttp.action;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.StringsUtil;
import com.galdarix.uhome.uplus.plugin.uphttp.UpHttpPluginManager;
import com.galdarix.uhome.uplus.plugin.uphttp.okhttp.DnsDelegate;

import java.net.InetAddress;
import java.util.List;

import io.reactivex.Observable;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * "domainTransformToIPForHTTP": the addresses of "domain" through the plugin's HTTP-DNS;
 * retData {ip: the first, ips: all}. An unknown host gives 900000.
 */
public class DomainTransformToIPAction extends HttpPluginBaseAction {
    public static final String ACTION = "domainTransformToIPForHTTP";

    public DomainTransformToIPAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(JSONObject arguments) {
        final String domain = JsonUtil.optString(arguments, "domain");
        final DnsDelegate dns = UpHttpPluginManager.getInstance().getDnsDelegate();
        // A blank domain and a manager without a DNS delegate are both treated as bad arguments,
        // so no lookup is attempted.
        if (StringsUtil.isNullOrBlank(domain) || dns == null) {
            invokeIllegalArgument(arguments);
            return;
        }
        // fromCallable defers the lookup until subscription, so it runs on the io scheduler; any
        // exception it throws, such as UnknownHostException, goes to the error handler, where a
        // null message becomes the text "null" through String.valueOf.
        Observable.fromCallable(() -> dns.lookup(domain))
                .subscribeOn(UpHttpPluginManager.getInstance().getScheduler().io())
                .observeOn(UpHttpPluginManager.getInstance().getScheduler().ui())
                .subscribe(addresses -> invokeSuccessResult(toJson(addresses)),
                        e -> invokeCommonFailed(String.valueOf(e.getMessage()), null, 0));
    }

    private static JSONObject toJson(List<InetAddress> addresses) throws Exception {
        JSONArray ips = new JSONArray();
        for (InetAddress address : addresses) {
            ips.put(address.getHostAddress());
        }
        JSONObject data = new JSONObject();
        // An empty list gives ip "" with an empty ips array; with two addresses, ip is the first
        // and ips holds both.
        data.put("ip", ips.length() > 0 ? ips.get(0) : "");
        data.put("ips", ips);
        return data;
    }

    @Override
    public OkHttpClient getRequestHttpClient() {
        return getOkHttpClientDns();
    }
}
