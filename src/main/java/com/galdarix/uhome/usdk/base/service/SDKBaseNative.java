/*
 * Declares JNI methods implemented in native code, alongside static helpers for logging, thread
 * naming and DNS lookup. DNS resolution tries HttpDns first and falls back to NetUtil, with a cap
 * on how many lookups run at once. Instances are created by SDKBaseNativeService through the
 * protected constructor.
 */
package com.galdarix.uhome.usdk.base.service;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.NetUtil;
import com.galdarix.library.okhttp.httpdns.HttpDns;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class SDKBaseNative extends BaseNative {
    
    /**
     * Lookups are admitted while the count before the call is at most this value, so up to 51 can
     * run together.
     */
    private static final int DNS_MAX_CONCURRENT = 50;
    
    private static final AtomicInteger dnsReferenceCount = new AtomicInteger(0);

    /**
     * One HttpDns shared by all lookups.
     */
    private static HttpDns DNS = new HttpDns();
    
    /* NEVER TRY TO CREATE THE Instance! Try SDKBaseNativeService first. */
    protected SDKBaseNative() {
    }

    public static void log(int level, String tag, String message) {
        uSDKLogger.writeCustomerLog(level, tag, message);
    }

    public static String resolveIpByName(String domain) {
        // Compares the count before this call; e.g. with 51 lookups running the new count is 52,
        // 52 - 1 = 51 exceeds 50, so the call undoes its increment and returns null without
        // resolving.
        if(dnsReferenceCount.incrementAndGet() - 1 > DNS_MAX_CONCURRENT) {
            dnsReferenceCount.decrementAndGet();
            uSDKLogger.w("resolveIpByName overflow so do nothing！");
            return null;
        }

        String ip = doResolveIpByName(domain);

        // Released after the lookup so the slot frees for the next caller.
        dnsReferenceCount.decrementAndGet();

        return ip;
    }

    public static String doResolveIpByName(String domain) {
        try {
            List<InetAddress> list = DNS.lookup(domain);
            // A null result returns null directly, without the NetUtil fallback.
            if(null == list) {
                return null;
            }

            // Only the first address is used; an empty list throws IndexOutOfBoundsException here,
            // which the catch turns into the fallback below.
            return list.get(0).getHostAddress();
        } catch (Exception e) {
            uSDKLogger.e("resolveIpByName Exception: " + e.toString());
        }

        //androidapi fallback
        return NetUtil.resolveIpByName(domain);
    }
    
    public static void set_task_name(String name) {
        // Renames whichever thread makes the call.
        Thread.currentThread().setName(name);
    }
    /** uss algorithm begin */
    public native byte[] ussMD5_16(byte[] data);
    public native byte[] ussEncryptWithSn(byte[] data, int sn, byte[] key);
    public native byte[] ussDecryptWithSn(byte[] enc, int sn, byte[] key);
    /** uss algorithm end */
    
    public native String getLocalKey(String devType, int[] keyIdResult);

    public native int init();

    public native int unInit();
    
    public native long getProfileHandle();
    
    public native int sendRequest(String json);
    
    /** set SSL cert path*/
    public native int setCertPath(String certPath);
    
    static native String tlv2json(String tlv, String devType);
    static native String json2tlv(String json, String devType);
        
    /** epp2std*/
    public native int epp2std(String protocol, byte[] attributes,
            Object[] outAttributeNameCodes,
            Object[] outAttributeNames,
            Object[] outAttributeDatatypes);

    public native int std2eppWrite(String protocol, String attributeNameCode, String attributeDatatype, String attributeValue, Object[] outEncOutput);
    public native int std2eppOp(String protocol, String attributeOpCode, String attributeDatatype, String attributeValue, Object[] outEncOutput);
    /** md5 */
    public static native String genPasswdMd5(String inPasswd);

    public static native void bleSearchLogOutSpin();

    public static native String getDeviceAttribute(String attr, String protocolID);
   
}
