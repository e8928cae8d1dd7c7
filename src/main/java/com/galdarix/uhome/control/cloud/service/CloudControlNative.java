/*
 * Gives native code static hooks into Java and declares native methods for the cloud user, device
 * login and control calls. onHttpReq and onUcomHttpReq pass requests on to DeviceBindingApi.
 * resolveIpByName limits how many host lookups can run at once with one shared atomic counter,
 * then calls doResolveIpByName. That method tries HttpDns first, records each outcome and its
 * elapsed time with the trace service, and falls back to NetUtil when an exception is thrown.
 */
package com.galdarix.uhome.control.cloud.service;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.NetUtil;
import com.galdarix.library.okhttp.httpdns.HttpDns;
import com.galdarix.library.okhttp.httpdns.HttpDnsHelper;
import com.galdarix.uhome.trace.api.DITraceFactory;
import com.galdarix.uhome.usdk.base.service.BaseNative;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.binding.DeviceBindingApi;

public class CloudControlNative extends BaseNative {

    /**
     * Passes every argument unchanged to DeviceBindingApi.doHttpRequest and always returns 0, so
     * the return value says nothing about whether the request succeeded.
     */
    public static int onHttpReq(int reqId, String url, String headers, String body, long timeOut,
                                int tryCount, int retryDelay, long waitTime, long connectionIdleTime, long nicId, String extInfo) {

        DeviceBindingApi.doHttpRequest(reqId, url, headers, body, timeOut, tryCount, retryDelay,
                waitTime, connectionIdleTime, nicId, extInfo);
        return 0;
    }

    /**
     * Only reqId 2 is forwarded, to DeviceBindingApi.getSessionKey with its arguments in a
     * different order; any other id is ignored, and 0 is returned either way.
     */
    public static int onUcomHttpReq(int reqId, String body, int tryCount, int retryDelay, long timeOut, long nicId) {

        if (reqId == 2) {
            DeviceBindingApi.getSessionKey(reqId, timeOut, tryCount, retryDelay, body, nicId);
        }
        return 0;
    }

    private static final int DNS_MAX_CONCURRENT=50;//DNS 解析最大并发数
    /**
     * Count of lookups currently inside resolveIpByName, shared by all threads; it is raised on
     * entry and lowered once the lookup returns or is rejected.
     */
    private static final AtomicInteger dnsReferenceCount=new AtomicInteger(0);


    private static final HttpDns DNS=new HttpDns();
    private long handle;
    /**
     * Returns the first HttpDns address as text, or null when the lookup yields a null list. Each
     * path records the DNS type, host, address (empty on failure), elapsed milliseconds and
     * whether HttpDns is enabled.
     */
    public static String doResolveIpByName(String host) {
        long time1  = System.currentTimeMillis();
        try {
            List<InetAddress> list = DNS.lookup(host);
            // A null list is traced with the same code as an exception, but unlike that path it
            // does not try the fallback resolver.
            if(list == null){
                DITraceFactory.getSingleInstance().diDomainParse("-19001",
                        HttpDnsHelper.getInstance().getDNSType(),
                        host,
                        "",
                        System.currentTimeMillis()-time1,
                        HttpDnsHelper.getInstance().getEnable().get());

                return null;
            }
            DITraceFactory.getSingleInstance().diDomainParse("00000",
                    HttpDnsHelper.getInstance().getDNSType(),
                    host,
                    list.get(0).getHostAddress(),
                    System.currentTimeMillis()-time1,
                    HttpDnsHelper.getInstance().getEnable().get());
            //取第一个地址
            return list.get(0).getHostAddress();
        }catch (Exception e){
            uSDKLogger.e("CTL", "CLOUD", "resolveIpByName Exception: " + e.toString(), new Object[0]);
            DITraceFactory.getSingleInstance().diDomainParse("-19001",
                    HttpDnsHelper.getInstance().getDNSType(),
                    host,
                    "",
                    System.currentTimeMillis()-time1,
                    HttpDnsHelper.getInstance().getEnable().get());
            return NetUtil.resolveIpByName(host);
        }
    }
    public static String resolveIpByName(String host){
        AtomicInteger limiter=dnsReferenceCount;
        // The count before this call is compared with the limit, so a call is refused only when 51
        // or more lookups are already running. For example, with 50 in flight the increment gives
        // 51, and 51 - 1 = 50 is not above 50, so the lookup proceeds.
        if(limiter.incrementAndGet()-1>DNS_MAX_CONCURRENT){//超过阈值 直接拒绝
            // Undoes this call's increment so that refused calls do not hold a slot.
            limiter.decrementAndGet();
            uSDKLogger.w("resolveIpByName overflow so do nothing！");
            return null;
        }
        String result= doResolveIpByName(host);
        limiter.decrementAndGet();
        return result;
    }





    @Deprecated
    public native int userSetToken(String token);

    /**
     * Same call as userSetToken, but it also passes a user id and a user type.
     */
    public native int userSetTokenV2(String token,int uid,int userType);

    public native int userCreate(long handle, int uid, int timezone, String deviceId, String token,
                                 String iotToken, int platform);
    public native int userCreateV2(long handle, int uid, int timezone, String deviceId, String token,
                                 String iotToken, int platform, String appId, String msgEncodeKey, String gatewayDomain);

    @Deprecated
    public native int devLogin(String deviceId, String token);

    public native int devLoginV2(String deviceId, String token, String protocolVersion, int connectionType);

    public native int devLoginV3(String deviceId, String token, String appid);

    public native int devLogout(String deviceId);

    public native int userStart();

    public native int userStop();

    public native int caeCloudState();

    public native void sendHttpResp(int nicId, int cloudReqResult,String headerStr, long callbackId);

    public native void sendUcomHttpResp(int nicId, int cloudReqResult, String headerStr, long callbackId, long connId);

    public native void userDelete();

    public native int devControl(String controlInfo);

    public native String SignBySdkKey(String appId, String appVersion, String deviceId, String accessToken, String domain, String path, String body);

    public String getLogMainModule() {
        return "CTL";
    }

    public String getLogSubModule() {
        return "CLOUD";
    }

    public long getHandle() {
        return handle;
    }

}
