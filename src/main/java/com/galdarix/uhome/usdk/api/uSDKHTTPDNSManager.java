/*
 * Resolves a domain to a list of IP addresses through an HttpDns object and passes the outcome to
 * an IuSDKResultCallback. One shared instance lives in the nested holder class, so every caller of
 * getSingleInstance uses the same HttpDns field. lookup rejects an empty domain at once through
 * UIPoster. Otherwise a uSDKAsyncTask resolves the name in doInBackground, and onPostExecute turns
 * the resulting list into a success or a failure.
 */
package com.galdarix.uhome.usdk.api;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.library.okhttp.httpdns.HttpDns;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKResultCallback;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

public class uSDKHTTPDNSManager {
    public HttpDns httpDns = new HttpDns();
    private uSDKHTTPDNSManager() {
    }

    public static class HttpDnsManagerHolder {
        /**
         * Created when the holder class is initialized, which under Java's class loading rules
         * happens at the first getSingleInstance call.
         */
        public static uSDKHTTPDNSManager instance = new uSDKHTTPDNSManager();

        public static uSDKHTTPDNSManager getInstance() {
            return instance;
        }
    }

    /**
     * 获取uSDKHTTPDNSManager实例,单例
     *
     * @return uSDKHTTPDNSManager
     */
    public static uSDKHTTPDNSManager getSingleInstance() {
        return HttpDnsManagerHolder.getInstance();
    }

    public final boolean isNotEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * HTTPDNS域名解析
     *
     * @param domain
     * @param callback
     */
    public void lookup(final String domain, final IuSDKResultCallback<List<InetAddress>> callback) {
        // A null or empty domain fails with ERR_USDK_INVALID_PARAM, which is handed to UIPoster
        // instead of being called directly; the null check on the callback sits inside the posted
        // task.
        if (!isNotEmpty(domain)) {
            UIPoster.getInstance().post(() -> {
                if (callback != null) {
                    callback.onFail(uSDKErrorConst.ERR_USDK_INVALID_PARAM);
                }
            });

            return;
        }
        // -2: thread priority of the async task
        new uSDKAsyncTask<Void, Void, List<InetAddress>>(-2) {
            @Override
            public List<InetAddress> doInBackground(Void... voids) {
                try {
                    return httpDns.lookup(domain);
                } catch (UnknownHostException e) {
                    // The exception becomes a null result, and onPostExecute reports that the same
                    // way as an empty list.
                    uSDKLogger.w("lookup excp -> %s", e);
                    return null;
                }
            }

            @Override
            public void onPostExecute(List<InetAddress> inetAddresses) {
                if (callback == null) {
                    uSDKLogger.i("lookupIp callback is null,so give up this callback.");
                    return;
                }
                // A null list and a list that ListUtil counts as blank both end in
                // ERR_USDK_HTTP_DNS_ERROR.
                if (ListUtil.isNullOrBlank(inetAddresses)) {
                    callback.onFail(uSDKErrorConst.ERR_USDK_HTTP_DNS_ERROR);
                } else {
                    callback.onSuccess(inetAddresses);
                }
            }
        }.execute();
    }
}
