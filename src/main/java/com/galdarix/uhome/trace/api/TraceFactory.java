/*
 * Builds and dispatches trace nodes for device binding, configuration, quick-connect and
 * local-scene flows, with one public method per step. Each step method creates a TraceNode,
 * usually through getBaseNode so it carries the app id and token. It then fills fields such as
 * dId, code, ver and a JSON ipm payload, and hands the node to send (immediately, to the named
 * TraceImpl under the USDK tag) or to sendScene (after a random delay, under ESSDK). It returns
 * the node so the caller can pass it as relatedNode to the next step. Methods that report a span
 * keep a start timestamp in a field of the shared singleton, so a start call (SR or CS) must
 * precede its matching end call (SS or CR). The DI methods instead build DITraceNode objects, add
 * them to a Trace from Trace.createDITrace or Trace.createTrace, and return that call's int result
 * or -1.
 */
package com.galdarix.uhome.trace.api;

import android.os.Build;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.Encrypt;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.library.common.util.NetUtil;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.json.JSON;
import com.galdarix.library.json.JSONObject;
import com.galdarix.uhome.trace.service.TraceImpl;
import com.galdarix.uhome.trace.service.TraceNodeSystem;
import com.galdarix.uhome.trace.service.TraceNodeType;
import com.galdarix.uhome.trace.service.TraceService;
import com.galdarix.uhome.trace.util.TraceUtils;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.VersionManager;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.SDKUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 埋点节点工厂
 */
public class TraceFactory {

    /**
     * Start time in ms of the latest getWifiInfoOfAddedSR call; getWifiInfoOfAddedSS subtracts it
     * to fill span. It starts at 0 and is shared by every caller of the singleton.
     */
    private long getWifiInfoOfAddedSRTS;
    /**
     * Set by bindDeviceByBleWithoutWifiSR just before it sends; bindDeviceByBleWithoutWifiSS
     * reports now minus this value as span, so the SR call has to come first.
     */
    private long bindDeviceWithoutWifiSRTs;//记录 bind step的缓存时间戳
    /**
     * Trace id taken from a non-empty uTraceId in bindDeviceByBleWithoutWifiSS; both
     * getWifiInfoOfAdded methods prefer it over their other sources. Nothing in this class clears
     * it, so once set it is reused by later calls on the singleton.
     */
    private String mGetWifiInfoTraceId;

    /**
     * Start time of the last qcConnectSR call that passed its empty-id check; qcConnectOK and
     * qcConnectSS measure span from it.
     */
    private long qcConnectSRTS;
    /**
     * Start time of the last uSDKReqQCDevAuthCS call that passed its empty-id check;
     * uSDKReqQCDevAuthCR measures span from it.
     */
    private long uSDKReqQCDevAuthCSTS;

    /**
     * 扫码绑定时，记录埋点时间
     */
    private long cameraQRBindSRTs;

    /**
     * Holder class: the JVM initializes it, and so creates the single TraceFactory, only when
     * getSingleInstance first touches it, and class initialization runs once, so all callers share
     * one instance and its timestamp fields.
     */
    private static class SingletonFactory {
        private static TraceFactory  sInstance = new TraceFactory ();
    }

    /**
     * Returns the shared instance. Because the start timestamps live on it, two binding flows
     * running at the same time overwrite each other's start times, and a span then measures from
     * the later start.
     */
    public static TraceFactory getSingleInstance() {
        return SingletonFactory.sInstance;
    }

    /**
     * Looks up the TraceImpl registered under bindName at call time and adds the node to it tagged
     * USDK, returning that call's result. When no impl is registered it returns ERR_INTERNAL and
     * the node goes nowhere. Every call in this class passes "bind" and discards the returned
     * code.
     */
    private ErrorConst send(String bindName, TraceNode traceNode) {
        TraceImpl traceImpl = TraceService.getInstance().getTraceImpl(bindName);
        if (traceImpl != null) {
            return traceImpl.addTraceNode(traceNode, TraceNodeSystem.USDK);
        } else {
            return ErrorConst.ERR_INTERNAL;
        }
    }

    /**
     * Schedules the add through TraceUtils.lazyTrace with TraceUtils.getRandomDelaySeconds as the
     * delay in seconds, so scene nodes reach the trace some time after the caller returns. The
     * TraceImpl is looked up only when the task runs, so an impl registered in the meantime still
     * gets the node, and a missing one drops it with no error reported. Nodes are tagged ESSDK
     * rather than USDK.
     */
    private void sendScene(final String traceName, final TraceNode traceNode) {
        TraceUtils.lazyTrace(() -> {
            TraceImpl traceImpl = TraceService.getInstance().getTraceImpl(traceName);
            if (traceImpl != null) {
                traceImpl.addTraceNode(traceNode, TraceNodeSystem.ESSDK);
            }
        }, TraceUtils.getRandomDelaySeconds(), TimeUnit.SECONDS);
    }

    /**
     * Start-request node for smart-link configuration. ctype is "1" when isCloud is true, else
     * "2"; dId takes the bssid argument. The ipm JSON holds the comma-joined type ids, the ssid
     * ("" for null) and the timeout, e.g. typeIds [A, B], ssid null and timeout 60 give typeid
     * "A,B", ssid "" and timeout 60.
     */
    public TraceNode configDeviceBySmartLinkSR(final String ssid, final String bssid,
                                               final boolean isCloud, final ArrayList<String> typeIds,
                                               final int timeout, final TraceNode relatedNode) {
        TraceNode step = getBaseNode("configBySmartLink", "local", TraceNodeType.SR, relatedNode);
        step.add("ctype", isCloud ? "1" : "2");
        step.add("cfg", "1");
        step.add("dId", bssid);
        step.add("ver", VersionManager.getInstance().getSDKVersion());

        JSONObject ipm = new JSONObject();
        ipm.put("typeid", getIpmTypeId(typeIds));
        ipm.put("ssid", ssid == null ? "" : ssid);
        ipm.put("timeout", timeout);
        step.add("ipm", ipm.toJSONString());
        // Phone model as brand|model from android.os.Build, e.g. brand X and model Y give "X|Y";
        // mver is the Android release string.
        step.add("mdl", String.format("%s|%s", Build.BRAND, Build.MODEL));
        step.add("mver", Build.VERSION.RELEASE);
        send("bind", step);
        return step;
    }

    /**
     * Result node: code is always recorded, while dId and stype only on success (code 0). A
     * negative stype is passed to add as null, e.g. stype 3 gives "3" and stype -1 gives null.
     */
    public TraceNode configDeviceBySmartLinkSS(final int code, final String devId, final int stype,
                                               final TraceNode relatedNode) {
        TraceNode step = getBaseNode("configBySmartLink", "local", TraceNodeType.SS, relatedNode);
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("code", code + "");
        if (code == 0) {
            step.add("dId", devId);
            step.add("stype", stype > -1 ? String.valueOf(stype): null);
        }

        send("bind", step);

        return step;
    }

    /**
     * Bind-flow counterpart of configDeviceBySmartLinkSR: dId takes devId, ipm also carries bssid,
     * and ad is the MD5 of ssid concatenated with the ad argument, so that raw value is not put in
     * the payload. Java string concatenation turns a null ssid into the text "null" before
     * hashing, while the ssid field itself becomes "" for null.
     */
    public TraceNode bindDeviceBySmartLinkSR(final String ssid, final String bssid,
                                             final String ad, final String devId, final boolean isCloud,
                                             final ArrayList<String> typeids, final int timeout, final TraceNode relatedNode) {
        TraceNode step = getBaseNode("bindBySmartLink", "local", TraceNodeType.SR, relatedNode);
        step.add("ctype", isCloud ? "1" : "2");
        step.add("cfg", "1");
        step.add("dId", devId);
        step.add("ver", VersionManager.getInstance().getSDKVersion());

        JSONObject ipm = new JSONObject();
        ipm.put("typeid", getIpmTypeId(typeids));
        ipm.put("ssid", ssid == null ? "" : ssid);
        ipm.put("bssid", bssid == null ? "" : bssid);
        ipm.put("timeout", timeout);
        ipm.put("ad", Encrypt.md5(ssid + ad));
        step.add("ipm", ipm.toJSONString());
        step.add("mdl", String.format("%s|%s", Build.BRAND, Build.MODEL));
        step.add("mver", Build.VERSION.RELEASE);
        send("bind", step);

        return step;
    }

    /**
     * Minimal start node with only cfg, version and phone model data, for callers that have no ipm
     * parameters to report.
     */
    public TraceNode bindDeviceBySmartLinkSRWithNoIpm(TraceNode relatedNode) {
        TraceNode step = getBaseNode("bindBySmartLink", "local", TraceNodeType.SR, relatedNode);
        step.add("cfg", "1");
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("mdl", String.format("%s|%s", Build.BRAND, Build.MODEL));
        step.add("mver", Build.VERSION.RELEASE);
        send("bind", step);
        return step;
    }

    /**
     * Result node whose protocol comes from the caller instead of a fixed "local". dId and code
     * are always set; ipm is a preformatted string attached only when TextUtils.isEmpty reports it
     * non-empty, so null and "" both leave the field out.
     */
    public TraceNode bindDeviceBySmartLinkSS(final int code, final String mac, final String typeCode,
                                             final TraceNode relatedNode, String prot, String ipm) {
        TraceNode step = getBaseNode("bindBySmartLink", prot, TraceNodeType.SS, relatedNode);
        step.add("dId", mac);
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("code", code + "");
        if (!TextUtils.isEmpty(ipm)) {
            step.add("ipm", ipm);
        }
        send("bind", step);
        return step;
    }

    /**
     * Client-send node for the smart-link sub-step; bsn carries the caller's custom trace id so
     * the matching smartLinkCR node can carry the same value.
     */
    public TraceNode smartLinkCS(final String wifiType, final boolean isCloud,
                                 final TraceNode relatedNode, String customTraceId) {
        TraceNode step = getBaseNode("smartLink", "local", TraceNodeType.CS, relatedNode);
        step.add("bsn", customTraceId);
        send("bind", step);
        return step;
    }

    /**
     * Client-receive counterpart of smartLinkCS: records the mac as dId, the result code, scm as
     * given, typeCode under usn and the same bsn id. stype follows the null-for-negative rule.
     */
    public TraceNode smartLinkCR(int code, String mac, int stype, String scm, String typeCode,
                                 final TraceNode relatedNode, String customTraceId) {
        TraceNode step = getBaseNode("smartLink", "local", TraceNodeType.CR, relatedNode);
        step.add("dId", mac);
        step.add("code", code + "");
        step.add("scm", scm);
        step.add("usn", typeCode);
        step.add("stype", stype > -1 ? String.valueOf(stype): null);
        step.add("bsn", customTraceId);
        send("bind", step);
        return step;
    }

    /**
     * Gateway bind step built with TraceNode.createNode directly instead of getBaseNode, so this
     * node gets no aId or tk field. ipm is a one-key JSON object holding typeid.
     */
    public TraceNode gwBindCS(final String mac, final String typeId,
                                 final TraceNode relatedNode) {
        TraceNode childNode = TraceNode.createNode("bind", "local", TraceNodeType.CS, relatedNode);
        childNode.add("dId", mac);
        JSONObject ipm = new JSONObject();
        ipm.put("typeid", typeId);
        childNode.add("ipm", ipm.toJSONString());
        send("bind", childNode);
        return childNode;
    }

    /**
     * Gateway bind result; like gwBindCS it skips getBaseNode, and the caller chooses the
     * protocol.
     */
    public TraceNode gwBindCR(int code, String mac, String prot,
                              final TraceNode relatedNode) {
        TraceNode childNode = TraceNode.createNode("bind", prot, TraceNodeType.CR, relatedNode);
        childNode.add("dId", mac);
        childNode.add("code", code + "");
        send("bind", childNode);
        return childNode;
    }

    /**
     * Start node for fetching soft-AP config info; it carries cfg "2" and the SDK version but no
     * ipm.
     */
    public TraceNode getSoftApDeviceConfigInfoSR(final TraceNode relatedNode) {
        TraceNode step = getBaseNode("getSoftApDeviceConfigInfo", "local", TraceNodeType.SR,
                                     relatedNode);
        step.add("cfg", "2");
        step.add("ver", VersionManager.getInstance().getSDKVersion());

        send("bind", step);
        return step;
    }

    /**
     * Client-send step of the soft-AP config fetch, under the bName getConfigInfo, which differs
     * from the getSoftApDeviceConfigInfo bName used by the SR and SS nodes.
     */
    public TraceNode getSoftApDeviceConfigInfoCS(final TraceNode relatedNode) {
        TraceNode step = getBaseNode("getConfigInfo", "local", TraceNodeType.CS, relatedNode);
        send("bind", step);
        return step;
    }

    /**
     * dId is added only on code 0 and btp only when non-empty. A given scm is unboxed and 2 is
     * added to it before string conversion, because scm + 2 is evaluated first, left to right: scm
     * 3 gives "5", not "32". A null scm leaves the field out and so never reaches the unboxing.
     */
    public TraceNode getSoftApDeviceConfigInfoCR(final int code, final String devId, String btp,
                                                 Integer scm, final TraceNode relatedNode) {
        TraceNode step = getBaseNode("getConfigInfo", "local", TraceNodeType.CR, relatedNode);
        step.add("code", code + "");
        if (code == 0) {
            step.add("dId", devId);
        }
        if (!TextUtils.isEmpty(btp)) {
            step.add("btp", btp);
        }
        if (scm != null) {
            step.add("scm", scm + 2 + "");
        }

        send("bind", step);
        return step;
    }

    /**
     * Result node of the config fetch; the usn goes to dId only on code 0, while code is always
     * set.
     */
    public TraceNode getSoftApDeviceConfigInfoSS(final int code, final String usn,
                                                 final TraceNode relatedNode) {
        TraceNode step = getBaseNode("getSoftApDeviceConfigInfo", "local", TraceNodeType.SS,
                                     relatedNode);
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        if (code == 0) {
            step.add("dId", usn);
        }
        step.add("code", code + "");
        send("bind", step);
        return step;
    }

    /**
     * Soft-AP configuration start node; dId holds typeCode. ipm always has ssid ("" when empty)
     * and timeout. domain and port are added together only when beBoundHost is non-empty, so
     * bePort is never reported alone, and country only when non-empty.
     */
    public TraceNode configDeviceBySoftApSR(final String ssid, final String typeCode,
                                            final boolean isCloud, final int timeout, final String
                                            beBoundHost, final int bePort, final String country,
                                            final TraceNode relatedNode) {
        TraceNode step = getBaseNode("configBySoftap", "local", TraceNodeType.SR, relatedNode);
        step.add("ctype", isCloud ? "1" : "2");
        step.add("cfg", "2");
        step.add("dId", typeCode);
        step.add("ver", VersionManager.getInstance().getSDKVersion());

        JSONObject ipm = new JSONObject();
        ipm.put("ssid", TextUtils.isEmpty(ssid) ? "" : ssid);
        ipm.put("timeout", timeout);
        if (!TextUtils.isEmpty(beBoundHost)) {
            ipm.put("domain", beBoundHost);
            ipm.put("port", bePort);
        }
        if (!TextUtils.isEmpty(country)) {
            ipm.put("country", country);
        }
        step.add("ipm", ipm.toJSONString());
        step.add("mdl", String.format("%s|%s", Build.BRAND, Build.MODEL));
        step.add("mver", Build.VERSION.RELEASE);
        send("bind", step);
        return step;
    }

    /**
     * Client-send step of the soft-AP exchange with bName softap; ctype follows the same cloud
     * rule as the SR node.
     */
    public TraceNode configDeviceBySoftApCS(final String mac, final boolean isCloud,
                                            final TraceNode relatedNode) {
        TraceNode step = getBaseNode("softap", "local", TraceNodeType.CS, relatedNode);
        step.add("ctype", isCloud ? "1" : "2");
        step.add("dId", mac);
        send("bind", step);
        return step;
    }

    /**
     * Client-receive step; scm gets the same add-two rule as getSoftApDeviceConfigInfoCR, e.g. scm
     * 1 gives "3", and a null scm leaves the field out.
     */
    public TraceNode configDeviceBySoftApCR(int code, String mac, Integer scm,
                                            TraceNode relatedNode) {
        TraceNode step = getBaseNode("softap", "local", TraceNodeType.CR, relatedNode);
        step.add("code", code + "");
        step.add("dId", mac);
        if (scm != null) {
            step.add("scm", scm + 2 + "");
        }
        send("bind", step);
        return step;
    }

    /**
     * Result of soft-AP configuration. dId is recorded for every code here, unlike
     * configDeviceBySoftApV2SS, which records it only on success; stype is added only on code 0.
     */
    public TraceNode configDeviceBySoftApSS(final int code, final String mac, final int stype,
                                            final TraceNode relatedNode) {
        TraceNode step = getBaseNode("configBySoftap", "local", TraceNodeType.SS, relatedNode);
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("dId", mac);
        step.add("code", code + "");
        if (code == 0) {
            step.add("dId", mac);
            step.add("stype", stype > -1 ? String.valueOf(stype): null);
        }
        send("bind", step);
        return step;
    }

    /**
     * Second soft-AP start variant: it has no dId, and its ipm adds bkgcnt ("1" or "0") and the
     * comma-joined type ids to the ssid, timeout, optional domain and port pair and optional
     * country used by configDeviceBySoftApSR.
     */
    public TraceNode configDeviceBySoftApV2SR(final String ssid, final boolean isCloud,
                                              final boolean isBkgcnt, final List<String> typeids,
                                              final int timeout, final String beBoundHost,
                                              final int bePort, final String country,
                                              final TraceNode relatedNode) {
        TraceNode step = getBaseNode("configBySoftap", "local", TraceNodeType.SR, relatedNode);
        step.add("ctype", isCloud ? "1" : "2");
        step.add("cfg", "2");
        step.add("ver", VersionManager.getInstance().getSDKVersion());

        JSONObject ipm = new JSONObject();
        ipm.put("ssid", TextUtils.isEmpty(ssid) ? "" : ssid);
        ipm.put("timeout", timeout);
        ipm.put("bkgcnt", isBkgcnt ? "1" : "0");
        ipm.put("typeid", getIpmTypeId(typeids));
        if (!TextUtils.isEmpty(beBoundHost)) {
            ipm.put("domain", beBoundHost);
            ipm.put("port", bePort);
        }
        if (!TextUtils.isEmpty(country)) {
            ipm.put("country", country);
        }

        step.add("ipm", ipm.toJSONString());
        step.add("mdl", String.format("%s|%s", Build.BRAND, Build.MODEL));
        step.add("mver", Build.VERSION.RELEASE);
        send("bind", step);

       return step;
    }

    /**
     * Result for the V2 flow: on code 0 it records usn as dId plus the stype, otherwise only the
     * version and code.
     */
    public TraceNode configDeviceBySoftApV2SS(final int code, final String usn, final int stype,
                                              final TraceNode relatedNode) {
        TraceNode step = getBaseNode("configBySoftap", "local", TraceNodeType.SS, relatedNode);
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("code", code + "");
        if (code == 0) {
            step.add("dId", usn);
            step.add("stype", stype > -1 ? String.valueOf(stype): null);
        }
        send("bind", step);
        return step;
    }

    /**
     * Start of the bind-info query. ipm holds token ("" for null) and timeout; stype follows the
     * null-for-negative rule.
     */
    public TraceNode getDeviceBindInfoSR(final String usn, final int stype, final String token,
                                         final int timeout, final TraceNode relatedNode) {
        TraceNode step = getBaseNode("getDeviceBindInfo", "local", TraceNodeType.SR, relatedNode);
        step.add("dId", usn);
        step.add("stype", stype > -1 ? String.valueOf(stype): null);
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        JSONObject ipm = new JSONObject();
        ipm.put("token", token == null ? "" : token);
        ipm.put("timeout", timeout);
        step.add("ipm", ipm.toJSONString());
        send("bind", step);
        return step;
    }

    /**
     * Client-send step of the bind-info query; it shares its bName with the SR and SS nodes and
     * differs from them only by node type.
     */
    public TraceNode getDeviceBindInfoCS(final String usn, final int stype,
                                         final TraceNode relatedNode) {
        TraceNode step = getBaseNode("getDeviceBindInfo", "local", TraceNodeType.CS, relatedNode);
        step.add("stype", stype > -1 ? String.valueOf(stype): null);
        step.add("dId", usn);
        send("bind", step);
        return step;
    }

    /**
     * Client-receive step with the same fields as the CS node plus the result code.
     */
    public TraceNode getDeviceBindInfoCR(int code, final String usn, final int stype,
                                         final TraceNode relatedNode) {
        TraceNode step = getBaseNode("getDeviceBindInfo", "local", TraceNodeType.CR, relatedNode);
        step.add("stype", stype > -1 ? String.valueOf(stype): null);
        step.add("code", code + "");
        step.add("dId", usn);
        send("bind", step);
        return step;
    }

    /**
     * Result of the bind-info query. The bindinfo text is wrapped in an ipm JSON object ("" for
     * null), so it travels as a JSON string value rather than being attached raw.
     */
    public TraceNode getDeviceBindInfoSS(final int code, final String usn, final int stype,
                                         final String bindInfo, final TraceNode relatedNode) {
        TraceNode step = getBaseNode("getDeviceBindInfo", "local", TraceNodeType.SS, relatedNode);
        step.add("dId", usn);
        JSONObject ipm = new JSONObject();
        ipm.put("bindinfo", bindInfo == null ? "" : bindInfo);
        step.add("ipm", ipm.toJSONString());
        step.add("code", code + "");
        step.add("stype", stype > -1 ? String.valueOf(stype): null);
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        send("bind", step);
        return step;
    }

    /**
     * Bind start: ipm carries clientId and dname, each "" when null; dId is the usn.
     */
    public TraceNode bindDeviceSR(final String usn, final String clientId, String devName,
                                  final TraceNode relatedNode) {
        TraceNode step = getBaseNode("bindDevice", "local", TraceNodeType.SR, relatedNode);
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        JSONObject ipm = new JSONObject();
        ipm.put("clientId", clientId == null ? "" : clientId);
        ipm.put("dname", devName == null ? "" : devName);
        step.add("ipm", ipm.toJSONString());
        step.add("dId", usn);
        send("bind", step);
        return step;
    }

    /**
     * Bind result; it records code and usn as dId whatever the code.
     */
    public TraceNode bindDeviceSS(final int code, final String usn,
                                  final TraceNode relatedNode) {
        TraceNode step = getBaseNode("bindDevice", "local", TraceNodeType.SS, relatedNode);
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("code", code + "");
        step.add("dId", usn);
        send("bind", step);
        return step;
    }

    /**
     * Client-send step of the V2 bind; dId holds typeCode here, while the CR node records usn.
     */
    public TraceNode bindDeviceV2CS(final String typeCode, final TraceNode relatedNode) {
        TraceNode step = getBaseNode("bindDevice_v2", "local", TraceNodeType.CS, relatedNode);
        step.add("dId", typeCode);
        send("bind", step);
        return step;
    }
    /**
     * Client-receive step of the V2 bind, keyed by usn with the result code.
     */
    public TraceNode bindDeviceV2CR(int code, String usn,final TraceNode relatedNode){
        TraceNode step = getBaseNode("bindDevice_v2", "local", TraceNodeType.CR, relatedNode);
        step.add("dId", usn);
        step.add("code", code + "");
        send("bind", step);
        return step;
    }

    /**
     * V2 bind start. ipm clientid comes from SDKRuntime's app client id, not from the clientId
     * argument, which is written to dname ("" for null). timeout is put as a long.
     */
    public TraceNode bindDeviceV2SR(final String usn, final String clientId, final long timeout,
                                    final TraceNode relatedNode) {
        TraceNode step = getBaseNode("bindDevice_v2", "local", TraceNodeType.SR, relatedNode);
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("dId", usn);
        JSONObject ipm = new JSONObject();
        ipm.put("clientid", SDKRuntime.getInstance().getAppClientId());
        ipm.put("dname", clientId == null ? "" : clientId);
        ipm.put("timeout", timeout);
        step.add("ipm", ipm.toJSONString());
        send("bind", step);
        return step;
    }

    /**
     * Builds the same fields, in the same order, as getDeviceBindInfoCS.
     */
    public TraceNode getDeviceBindInfoV2CS(final String usn, final int stype,
                                           final TraceNode relatedNode) {
        TraceNode step = getBaseNode("getDeviceBindInfo", "local", TraceNodeType.CS, relatedNode);
        step.add("stype", stype > -1 ? String.valueOf(stype): null);
        step.add("dId", usn);
        send("bind", step);
        return step;
    }

    /**
     * Builds the same fields, in the same order, as getDeviceBindInfoCR.
     */
    public TraceNode getDeviceBindInfoV2CR(int code, final String usn, final int stype,
                                           final TraceNode relatedNode) {
        TraceNode step = getBaseNode("getDeviceBindInfo", "local", TraceNodeType.CR, relatedNode);
        step.add("stype", stype > -1 ? String.valueOf(stype): null);
        step.add("code", code + "");
        step.add("dId", usn);
        send("bind", step);
        return step;
    }

    /**
     * HTTP client-send node whose bName is the second argument, named mac, rather than a fixed
     * name; dId is the usn.
     */
    public TraceNode bindDeviceHttpCS(final String usn, final String mac, final TraceNode
            relatedNode) {
        TraceNode step = getBaseNode(mac, "http", TraceNodeType.CS, relatedNode);
        step.add("dId", usn);
        send("bind", step);
        return step;
    }

    /**
     * HTTP client-receive node with the category argument as bName; dId is the usn and code the
     * result.
     */
    public TraceNode bindDeviceHttpCR(int code, final String usn, final String category, final
    TraceNode relatedNode) {
        TraceNode step = getBaseNode(category, "http", TraceNodeType.CR, relatedNode);
        step.add("code", code + "");
        step.add("dId", usn);
        send("bind", step);
        return step;
    }

    /**
     * V2 bind result; code and usn are recorded whatever the code.
     */
    public TraceNode bindDeviceV2SS(final int code, final String usn, final TraceNode
            relatedNode) {
        TraceNode step = getBaseNode("bindDevice_v2", "local", TraceNodeType.SS, relatedNode);
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("code", code + "");
        step.add("dId", usn);
        send("bind", step);
        return step;
    }

    /**
     * Same as getDeviceBindInfoSR except that ipm holds only the token, with no timeout.
     */
    public TraceNode getDeviceBindInfoV2SR(final String usn, final int stype, final String
            token, final TraceNode relatedNode) {
        TraceNode step = getBaseNode("getDeviceBindInfo", "local", TraceNodeType.SR, relatedNode);
        step.add("dId", usn);
        step.add("stype", stype > -1 ? String.valueOf(stype): null);
        step.add("ver", VersionManager.getInstance().getSDKVersion());

        JSONObject ipm = new JSONObject();
        ipm.put("token", token == null ? "" : token);
        step.add("ipm", ipm.toJSONString());
        send("bind", step);
        return step;
    }

    /**
     * Same layout as getDeviceBindInfoSS: bindinfo wrapped in ipm, code, stype and version.
     */
    public TraceNode getDeviceBindInfoV2SS(final int code, final String usn, final int stype,
                                           final String bindInfo, final TraceNode relatedNode) {
        TraceNode step = getBaseNode("getDeviceBindInfo", "local", TraceNodeType.SS, relatedNode);
        step.add("dId", usn);
        JSONObject ipm = new JSONObject();
        ipm.put("bindinfo", bindInfo == null ? "" : bindInfo);
        step.add("ipm", ipm.toJSONString());
        step.add("code", code + "");
        step.add("stype", stype > -1 ? String.valueOf(stype): null);
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        send("bind", step);
        return step;
    }

    /**
     * No-password configuration start: ctype is fixed at "2" and cfg at "1" whatever the input;
     * ipm has typeid ("" for null) and timeout.
     */
    public TraceNode configDeviceByNoPasswordSR(final String usn, final String typeId,
                                                final int timeout, final TraceNode relatedNode) {
        TraceNode step = getBaseNode("configDeviceByNoPassword", "local", TraceNodeType.SR,
                                     relatedNode);
        step.add("ctype", "2");
        step.add("cfg", "1");
        step.add("dId", usn);

        step.add("ver", VersionManager.getInstance().getSDKVersion());
        JSONObject ipm = new JSONObject();
        ipm.put("typeid", typeId == null ? "" : typeId);
        ipm.put("timeout", timeout);
        step.add("ipm", ipm.toJSONString());
        step.add("mdl", String.format("%s|%s", Build.BRAND, Build.MODEL));
        step.add("mver", Build.VERSION.RELEASE);
        send("bind", step);

        return step;
    }

    /**
     * On success it adds usn, stype and the scm string; on failure only the version and code.
     */
    public TraceNode configDeviceByNoPasswordSS(final int code, final String usn, final int stype,
                                                final String scm, final TraceNode relatedNode) {
        TraceNode step = getBaseNode("configDeviceByNoPassword", "local", TraceNodeType.SS,
                                     relatedNode);
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("code", code + "");
        if (code == 0) {
            step.add("dId", usn);
            step.add("stype", stype > -1 ? String.valueOf(stype): null);
            step.add("scm", scm);
        }
        send("bind", step);
        return step;
    }

    /**
     * Pure-BLE bind start with cfg "5"; ipm holds only the timeout.
     */
    public TraceNode pureBleBindSR(final String usn, final int timeout, final TraceNode
            relatedNode) {
        TraceNode step = getBaseNode("bindPureBLEDevice", "local", TraceNodeType.SR, relatedNode);
        step.add("cfg", "5");
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("dId", usn);
        JSONObject ipm = new JSONObject();
        ipm.put("timeout", timeout);
        step.add("ipm", ipm.toJSONString());
        step.add("mdl", String.format("%s|%s", Build.BRAND, Build.MODEL));
        step.add("mver", Build.VERSION.RELEASE);
        send("bind", step);
        return step;
    }

    /**
     * Pure-BLE bind result; the caller picks prot, and a non-empty preformatted ipm string is
     * attached as it is.
     */
    public TraceNode pureBleBindSS(final int code, final String usn, final
                                   TraceNode relatedNode, String prot, String ipm) {
        TraceNode step = getBaseNode("bindPureBLEDevice", prot, TraceNodeType.SS, relatedNode);
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("dId", usn);
        step.add("code", code + "");
        if (!TextUtils.isEmpty(ipm)) {
            step.add("ipm", ipm);
        }
        send("bind", step);
        return step;
    }

    /**
     * Client-send step of setting the BLE device id; dId is the bluetooth usn.
     */
    public TraceNode setBleDevIdCS(final String bluetoothUsn, final TraceNode relatedNode) {
        TraceNode step = getBaseNode("setBleDevId", "local", TraceNodeType.CS, relatedNode);
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("dId", bluetoothUsn);
        send("bind", step);
        return step;
    }

    /**
     * The usn argument is written under the ipm key typeid, while dId keeps the bluetooth usn.
     */
    public TraceNode setBleDevIdCR(final int code, final String bluetoothUsn, final String usn,
                                   final TraceNode relatedNode) {
        TraceNode step = getBaseNode("setBleDevId", "local", TraceNodeType.CR, relatedNode);
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        JSONObject ipm = new JSONObject();
        ipm.put("typeid", usn);
        step.add("ipm", ipm.toJSONString());
        step.add("dId", bluetoothUsn);
        step.add("code", code + "");
        send("bind", step);
        return step;
    }

    /**
     * Start time of the last setSecurityAuthCS call; setSecurityAuthCR reports the elapsed ms
     * since it as span.
     */
    private long securityAuthCSsTs;
    /**
     * Records the start time before building the node, so the span includes node building and
     * sending. tk is added with bleToken after getBaseNode already added the runtime token under
     * the same key, and TraceNode.add decides how that repeated key is handled. ipm also carries
     * bleDevId, token, timeout and the caller's traceId.
     */
    public TraceNode setSecurityAuthCS(final String bluetoothUsn, final String bleToken, String
            traceId,
                                       final int timeout, final TraceNode relatedNode) {
        securityAuthCSsTs = System.currentTimeMillis();
        TraceNode step = getBaseNode("bioCer", "local", TraceNodeType.CS, relatedNode);
        step.add("dId", bluetoothUsn);
        step.add("tk", bleToken);
        step.add("aId", SDKRuntime.getInstance().getAppId());
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        JSONObject ipm = new JSONObject();
        ipm.put("bleDevId", bluetoothUsn);
        ipm.put("token", bleToken);
        ipm.put("timeout", timeout);
        ipm.put("traceId", traceId);
        step.add("ipm", ipm.toJSONString());
        send("bind", step);
        return step;
    }

    /**
     * span is now minus securityAuthCSsTs, e.g. CS at 1000 ms and CR at 1450 ms give "450". The
     * elapsed time is read before the node is built. Before any CS call the field is 0, so span
     * then equals the current epoch time.
     */
    public TraceNode setSecurityAuthCR(final int code, final String bluetoothUsn, final String
            bleToken,
                                       final TraceNode relatedNode) {
        long time = System.currentTimeMillis() - securityAuthCSsTs;
        TraceNode step = getBaseNode("bioCer", "local", TraceNodeType.CR, relatedNode);
        step.add("dId", bluetoothUsn);
        step.add("code", code + "");
        step.add("tk", bleToken);
        step.add("aId", SDKRuntime.getInstance().getAppId());
        step.add("span", String.valueOf(time));
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        send("bind", step);
        return step;
    }

    /**
     * Start time of the last getBleCertConfigCS call; setBleCertConfigCR measures span from it.
     */
    private long bleCertConfigCSTs;
    /**
     * Client-send node with the generic bName "bind"; ipm holds the bluetooth usn under devId.
     */
    public TraceNode getBleCertConfigCS(final String bluetoothUsn,
                                   final TraceNode relatedNode) {
        bleCertConfigCSTs = System.currentTimeMillis();
        TraceNode step = getBaseNode("bind", "local", TraceNodeType.CS, relatedNode);
        step.add("dId", bluetoothUsn);
        step.add("tk", SDKRuntime.getInstance().getToken());
        step.add("aId", SDKRuntime.getInstance().getAppId());
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        JSONObject ipm = new JSONObject();
        ipm.put("devId", bluetoothUsn);
        step.add("ipm", ipm.toJSONString());
        send("bind", step);
        return step;
    }

    /**
     * Elapsed time since getBleCertConfigCS becomes span; the CR node repeats the token and app id
     * fields.
     */
    public TraceNode setBleCertConfigCR(final int code, final String bluetoothUsn,
                                        final TraceNode relatedNode) {
        long time = System.currentTimeMillis() - bleCertConfigCSTs;
        TraceNode step = getBaseNode("bind", "local", TraceNodeType.CR, relatedNode);
        step.add("dId", bluetoothUsn);
        step.add("code", code + "");
        step.add("tk", SDKRuntime.getInstance().getToken());
        step.add("aId", SDKRuntime.getInstance().getAppId());
        step.add("span", String.valueOf(time));
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        send("bind", step);
        return step;
    }

    /**
     * Start time of the last bleCertBindSR call; bleCertBindSS measures span from it.
     */
    private long bleCertBindSRTs;
    /**
     * Certificate BLE bind start with cfg "7"; ipm has timeout, devId and uplusId, and stype
     * follows the null-for-negative rule.
     */
    public TraceNode bleCertBindSR(final int stype, final String bluetoothUsn, String uplusId,
                                   final int timeout, final TraceNode relatedNode) {
        bleCertBindSRTs = System.currentTimeMillis();
        TraceNode step = getBaseNode("bindByBioCerBLE", "local", TraceNodeType.SR, relatedNode);
        step.add("dId", bluetoothUsn);
        step.add("tk", SDKRuntime.getInstance().getToken());
        step.add("aId", SDKRuntime.getInstance().getAppId());

        step.add("stype", stype > -1 ? String.valueOf(stype): null);
        step.add("cfg", "7");
        step.add("mdl", String.format("%s|%s", Build.BRAND, Build.MODEL));
        step.add("mver", Build.VERSION.RELEASE);
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        JSONObject ipm = new JSONObject();
        ipm.put("timeout", timeout);
        ipm.put("devId", bluetoothUsn);
        ipm.put("uplusId", uplusId);
        step.add("ipm", ipm.toJSONString());
        send("bind", step);
        return step;
    }

    /**
     * Result node; span is measured from bleCertBindSRTs before the node is built, and the cfg,
     * stype and optional ipm fields mirror the start node.
     */
    public TraceNode bleCertBindSS(final int code, final int stype, final String bluetoothUsn,
                                   final TraceNode relatedNode, String ipm) {
        long time = System.currentTimeMillis() - bleCertBindSRTs;
        TraceNode step = getBaseNode("bindByBioCerBLE", "local", TraceNodeType.SS, relatedNode);
        step.add("dId", bluetoothUsn);
        step.add("code", code + "");
        step.add("tk", SDKRuntime.getInstance().getToken());
        step.add("aId", SDKRuntime.getInstance().getAppId());
        step.add("span", String.valueOf(time));
        step.add("stype", stype > -1 ? String.valueOf(stype): null);
        step.add("cfg", "7");
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        if (!TextUtils.isEmpty(ipm)) {
            step.add("ipm", ipm);
        }
        send("bind", step);
        return step;
    }

    /**
     * Start node for the new direct-link flow; bName is the caller's category, and ipm is an empty
     * JSON object, so the field is present but holds no keys.
     */
    public TraceNode bindByNewDirectLinkSR(String category, String typeId, TraceNode relatedNode) {
        TraceNode step = getBaseNode(category, "local", TraceNodeType.SR, relatedNode);
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        JSONObject ipm = new JSONObject();
        step.add("dId", typeId);
        step.add("ipm", ipm.toJSONString());
        step.add("cfg", "4");
        step.add("mdl", String.format("%s|%s", Build.BRAND, Build.MODEL));
        step.add("mver", Build.VERSION.RELEASE);
        send("bind", step);
        return step;
    }

    /**
     * Convenience overload that passes "" as type, so the wifiBrandAdaptation245 arg comes out
     * "1".
     */
    public TraceNode bindDeviceByBLESR(String mHomeId, String ssid, String psk, String bssid,
                                       int timeout, int rssi, TraceNode relatedNode,
                                       String devTypeId, String extField) {
        return bindDeviceByBLESR(mHomeId, ssid, psk, bssid, timeout, rssi, "",
                                 relatedNode, devTypeId, extField);
    }
    /**
     * Brand|model text computed once when the singleton is constructed. Instance initializers run
     * before any method can be called, so the BLE methods can use it even though it is declared
     * below the first of them.
     */
    private String mdl = String.format("%s|%s", Build.BRAND, Build.MODEL);

    /**
     * BLE bind start. ipm ad is the MD5 of ssid + psk, so the password is not stored as it is;
     * name holds devTypeId and ExtField holds extField.
     */
    public TraceNode bindDeviceByBLESR(String mHomeId, String ssid, String psk, String bssid,
                                       int timeout, int rssi, String type, TraceNode relatedNode,
                                       String devTypeId, String extField) {
        TraceNode step = getBaseNode("bindByBLE", "local", TraceNodeType.SR, relatedNode);
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("dId", mHomeId);

        JSONObject ipm = new JSONObject();
        ipm.put("ssid", ssid);
        ipm.put("bssid", bssid);
        ipm.put("timeout", timeout);
        ipm.put("ad", Encrypt.md5(ssid + psk));
        ipm.put("rssi", rssi);
        ipm.put("name", devTypeId);
        ipm.put("ExtField", extField);

        step.add("ipm", ipm.toJSONString());
        step.add("cfg", "4");
        step.add("mdl", mdl);
        step.add("mver", Build.VERSION.RELEASE);

        // args carries the router brand code from NetUtil.getRouterBrand as a string, and
        // wifiBrandAdaptation245 is "2" only when type equals "8", otherwise "1".
        JSONObject args = new JSONObject();
        int routerBrand = NetUtil.getRouterBrand(SDKRuntime.getInstance().getContext(), ssid, bssid);
        args.put("wifiBrandAdaptation245", StringUtil.equals(type, "8") ? "2" : "1");
        args.put("routerBrand", String.valueOf(routerBrand));
        step.add("args", args.toJSONString());

        send("bind", step);
        return step;
    }

    /**
     * Uses bindByBLE as the bName.
     */
    public TraceNode bindDeviceByBLESRWithNoIpm(TraceNode relatedNode) {
        return bindDeviceByBLESRWithNoIpm("bindByBLE", relatedNode);
    }

    /**
     * Shared no-ipm BLE start builder for both the bindByBLE and bindDeviceWithoutWifi flows,
     * which differ only in bName.
     */
    public TraceNode bindDeviceByBLESRWithNoIpm(String category, TraceNode relatedNode) {
        TraceNode step = getBaseNode(category, "local", TraceNodeType.SR, relatedNode);
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("cfg", "4");
        step.add("mdl", mdl);
        step.add("mver", Build.VERSION.RELEASE);

        send("bind", step);
        return step;
    }

    /**
     * Reuses the no-ipm BLE builder with the bindDeviceWithoutWifi name, so this node also carries
     * cfg "4".
     */
    public TraceNode bindDeviceByBleWithoutWifiSRWithNoIpm(TraceNode relatedNode) {
        return bindDeviceByBLESRWithNoIpm("bindDeviceWithoutWifi", relatedNode);
    }

    /**
     * When uTraceId is empty the node comes from getBaseNode; otherwise createNode is used and the
     * node carries uTraceId, so aId is not added on that path, while tk is added further down on
     * both paths. The start timestamp is stored for bindDeviceByBleWithoutWifiSS.
     */
    public TraceNode bindDeviceByBleWithoutWifiSR(String mHomeId, int timeout, int rssi,
                                                  String uTraceId, TraceNode relatedNode,
                                                  String devTypeId, String extField) {
        TraceNode step;
        if (TextUtils.isEmpty(uTraceId)) {
            step = getBaseNode("bindDeviceWithoutWifi", "local", TraceNodeType.SR, relatedNode);
        } else {
            step = TraceNode.createNode("bindDeviceWithoutWifi", "local", TraceNodeType.SR, relatedNode);
            step.add("uTraceId", uTraceId);
        }
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("dId", mHomeId);

        JSONObject ipm = new JSONObject();
        ipm.put("timeout", timeout);
        ipm.put("rssi", rssi);
        ipm.put("name", devTypeId);
        ipm.put("ExtField", extField);

        this.bindDeviceWithoutWifiSRTs = System.currentTimeMillis();

        step.add("ipm", ipm.toJSONString());
        step.add("cfg", "4");
        step.add("mdl", mdl);
        step.add("mver", Build.VERSION.RELEASE);
        step.add("tk", SDKRuntime.getInstance().getToken());
        step.add("ts", String.valueOf(System.currentTimeMillis()));
        send("bind", step);
        // setTraceId applies uTraceId only after send has already handed the node to the trace.
        if (!TextUtils.isEmpty(uTraceId)) {
            step.setTraceId(uTraceId);
        }
        return step;
    }

    /**
     * BLE transport client-send step; both the bName and prot are "ble".
     */
    public TraceNode bindDeviceByBLECS(String bluetoothUsn, TraceNode relatedNode) {
        TraceNode step = getBaseNode("ble", "ble", TraceNodeType.CS, relatedNode);
        step.add("dId", bluetoothUsn);
        send("bind", step);
        return step;
    }

    /**
     * BLE transport client-receive step with the result code.
     */
    public TraceNode bindDeviceByBLECR(int code, String bluetoothUsn, TraceNode relatedNode) {
        TraceNode step = getBaseNode("ble", "ble", TraceNodeType.CR, relatedNode);
        step.add("dId", bluetoothUsn);
        step.add("code", code + "");
        send("bind", step);
        return step;
    }

    /**
     * Reports a module state code to the DI trace under the given trace id. It returns -1 with a
     * warning when Trace.createDITrace yields null, otherwise addDITraceNode's result. The code is
     * stringified into the DITraceNode constructor, and ipm carries timeoutLeft in ms and
     * bindChannelType.
     */
    public int traceModuleStateCodeDI(final String traceId, final String bluetoothUsn, int code, final long timeoutLeftInMs,
                                  final int bindChannelType) {
        Trace diTrace = Trace.createDITrace();
        if(null == diTrace) {
            uSDKLogger.w("diTrace is empty,so return");
            return -1;
        }
        DITraceNode module_config_state_notify = new DITraceNode("bind", "module_config_state_notify", bluetoothUsn, code + "", VersionManager.getInstance().getSDKVersion());
        module_config_state_notify.add("sys", TraceNodeSystem.USDK.name());
        module_config_state_notify.add("aId", SDKRuntime.getInstance().getAppId());
        module_config_state_notify.add("dId", bluetoothUsn);
        module_config_state_notify.add("prot", "local");
        module_config_state_notify.add("ver", VersionManager.getInstance().getSDKVersion());
        module_config_state_notify.add("tk", SDKRuntime.getInstance().getToken());
        module_config_state_notify.add("ts", String.valueOf(System.currentTimeMillis()));

        JSONObject ipm = new JSONObject();
        ipm.put("timeoutLeft", timeoutLeftInMs);
        ipm.put("bindChannelType", bindChannelType);
        module_config_state_notify.add("ipm", ipm.toJSONString());
        return diTrace.addDITraceNode(traceId, module_config_state_notify);
    }

    /**
     * Result node for the new direct-link flow: dId only on success, and args always holds scode
     * ("" for null), unlike bindDeviceByBLESS, which omits args for an empty scode.
     */
    public TraceNode bindDeviceByNewDirectLinkSS(String category, final int code, final String
            scode, final String devId, final TraceNode relatedNode, String ipm) {
        TraceNode step = getBaseNode(category, "local", TraceNodeType.SS, relatedNode);
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        if (code == 0) {
            step.add("dId", devId);
        }
        step.add("code", code + "");
        JSONObject o = new JSONObject();
        o.put("scode", scode == null ? "" : scode);
        step.add("args", o.toJSONString());
        if (!TextUtils.isEmpty(ipm)) {
            step.add("ipm", ipm);
        }
        send("bind", step);
        return step;
    }

    /**
     * BLE bind result with a caller-chosen prot: dId only on code 0, args only for a non-empty
     * scode, and ipm only when non-empty.
     */
    public TraceNode bindDeviceByBLESS(int code, String scode, String usn, TraceNode
            relatedNode, String prot, String ipm) {
        TraceNode step = getBaseNode("bindByBLE", prot, TraceNodeType.SS, relatedNode);
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        if (code == 0) {
            step.add("dId", usn);
        }
        step.add("code", code + "");
        if (!TextUtils.isEmpty(scode)) {
            JSONObject o = new JSONObject();
            o.put("scode", scode);
            step.add("args", o.toJSONString());
        }
        if (!TextUtils.isEmpty(ipm)) {
            step.add("ipm", ipm);
        }
        send("bind", step);
        return step;
    }

    /**
     * A non-empty uTraceId becomes the node's uTraceId and is also stored in mGetWifiInfoTraceId,
     * where the getWifiInfoOfAdded methods pick it up. span is now minus
     * bindDeviceWithoutWifiSRTs, so the start node must have been sent first, e.g. SR at 20000 ms
     * and SS at 23500 ms give "3500".
     */
    public TraceNode bindDeviceByBleWithoutWifiSS(final int code, String usn, String uTraceId,
                                                  final TraceNode relatedNode, String prot,
                                                  String ipm) {

        TraceNode step;
        if (TextUtils.isEmpty(uTraceId)) {
            step = getBaseNode("bindDeviceWithoutWifi", prot, TraceNodeType.SS, relatedNode);
        } else {
            step = TraceNode.createNode("bindDeviceWithoutWifi", prot, TraceNodeType.SS, relatedNode);
            step.add("uTraceId", uTraceId);
            mGetWifiInfoTraceId = uTraceId;
        }
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        if (code == 0) {
            step.add("dId", usn);
        }
        if (!TextUtils.isEmpty(ipm)) {
            step.add("ipm", ipm);
        }
        step.add("code", String.valueOf(code));
        step.add("span", String.valueOf(System.currentTimeMillis() - this.bindDeviceWithoutWifiSRTs));
        step.add("ts", String.valueOf(System.currentTimeMillis()));
        send("bind", step);
        return step;
    }

    /**
     * Soft-AP bind start with the fullest payload. Unlike the configuration variants, domain, port
     * and country are always put; ssid, bssid and iotDeviceSSID fall back to ""; and ad is the MD5
     * of ssid + psk. args carries the router brand code derived from ssid and bssid.
     */
    public TraceNode bindDeviceBySoftApSR(final String ssid, final String psk, final String
            bssid, final boolean isCloud, final boolean isBkgcnt, final List<String> typeids,
                                          final int timeout, String domain, final int port,
                                          final String country, final String iotDeviceSSID,
                                          final int softApLevel, final String mHomeId,
                                          final TraceNode relatedNode) {
        TraceNode step = getBaseNode("bindBySoftap", "local", TraceNodeType.SR, relatedNode);
        step.add("ctype", isCloud ? "1" : "2");
        step.add("cfg", "2");
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("dId", mHomeId);

        JSONObject ipm = new JSONObject();
        ipm.put("ssid", TextUtils.isEmpty(ssid) ? "" : ssid);
        ipm.put("bssid", TextUtils.isEmpty(bssid) ? "" : bssid);
        ipm.put("timeout", timeout);
        ipm.put("bkgcnt", isBkgcnt ? "1" : "0");
        ipm.put("domain", domain);
        ipm.put("port", port);
        ipm.put("country", country);
        ipm.put("iotDeviceSSID", !TextUtils.isEmpty(iotDeviceSSID) ? iotDeviceSSID : "");
        ipm.put("softapLevel", softApLevel);
        ipm.put("ad", Encrypt.md5(ssid + psk));
        step.add("ipm", ipm.toJSONString());
        step.add("mdl", String.format("%s|%s", Build.BRAND, Build.MODEL));
        step.add("mver", Build.VERSION.RELEASE);

        JSONObject args = new JSONObject();
        int routerBrand = NetUtil.getRouterBrand(SDKRuntime.getInstance().getContext(), ssid, bssid);
        args.put("routerBrand", String.valueOf(routerBrand));

        step.add("args", args.toJSONString());
        send("bind", step);

        return step;
    }

    /**
     * Minimal soft-AP bind start; ctype is fixed at "2" because no cloud flag is passed.
     */
    public TraceNode bindDeviceBySoftApSRWithNoIpm(TraceNode relatedNode) {
        TraceNode step = getBaseNode("bindBySoftap", "local", TraceNodeType.SR, relatedNode);
        step.add("ctype", "2");
        step.add("cfg", "2");
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("mdl", String.format("%s|%s", Build.BRAND, Build.MODEL));
        step.add("mver", Build.VERSION.RELEASE);
        send("bind", step);
        return step;
    }

    /**
     * dId gets typeCode whatever the code, and stype only on success. args with scode and the ipm
     * string are each attached only when non-empty.
     */
    public TraceNode bindDeviceBySoftApSS(int code, String scode, String typeCode,
                                          final int stype, TraceNode relatedNode, String prot,
                                          String ipm) {
        TraceNode step = getBaseNode("bindBySoftap", prot, TraceNodeType.SS, relatedNode);
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("code", code + "");
        step.add("dId", typeCode);
        if (code == 0) {
            step.add("stype", stype > -1 ? String.valueOf(stype): null);
        }
        if (!TextUtils.isEmpty(scode)) {
            JSONObject args = new JSONObject();
            args.put("scode", scode);
            step.add("args", args.toJSONString());
        }
        if (!TextUtils.isEmpty(ipm)) {
            step.add("ipm", ipm);
        }
        send("bind", step);
        return step;
    }

    /**
     * QR bind start; ipm qrCode is "" when the content is null.
     */
    public TraceNode bindDeviceByQRCodeSR(String qrCodeContent, TraceNode relatedNode) {
        TraceNode step = getBaseNode("bindByQRCode", "local", TraceNodeType.SR, relatedNode);
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        JSONObject ipm = new JSONObject();
        ipm.put("qrCode", qrCodeContent == null ? "" : qrCodeContent);
        step.add("ipm", ipm.toJSONString());
        step.add("mdl", String.format("%s|%s", Build.BRAND, Build.MODEL));
        step.add("mver", Build.VERSION.RELEASE);
        send("bind", step);
        return step;
    }

    /**
     * QR bind start without payload, carrying only the version and phone model data.
     */
    public TraceNode bindDeviceByQRCodeSRWithNoIpm(TraceNode relatedNode) {
        TraceNode step = getBaseNode("bindByQRCode", "local", TraceNodeType.SR, relatedNode);
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("mdl", String.format("%s|%s", Build.BRAND, Build.MODEL));
        step.add("mver", Build.VERSION.RELEASE);
        send("bind", step);
        return step;
    }

    /**
     * QR bind result; typeCode becomes dId only on code 0.
     */
    public TraceNode bindDeviceByQRCodeSS(int code, String typeCode, TraceNode relatedNode,
                                          String prot, String ipm) {
        TraceNode step = getBaseNode("bindByQRCode", prot, TraceNodeType.SS, relatedNode);
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("code", code + "");
        if (code == 0) {
            step.add("dId", typeCode);
        }
        if (!TextUtils.isEmpty(ipm)) {
            step.add("ipm", ipm);
        }
        send("bind", step);
        return step;
    }

    /**
     * HTTP online-bind client-send node with the category as bName and qrCode as dId. The ipm keys
     * take the arguments by position: bindCode gets wifiSignal and isSecurityCheck gets
     * autoBindDelay. timeout is sliceCompatibleWindow divided by 1000 with integer division, e.g.
     * 4500 gives 4.
     */
    public TraceNode bindDeviceOnlineCS(String category, String qrCode, String uplusId, String
            devName, long wifiSignal, int autoBindDelay, long sliceCompatibleWindow, final TraceNode
                                                relatedNode) {
        TraceNode step = getBaseNode(category, "http", TraceNodeType.CS, relatedNode);
        step.add("dId", qrCode);
        JSONObject ipm = new JSONObject();
        ipm.put("uplusId", uplusId);
        ipm.put("devName", devName);
        ipm.put("bindCode", wifiSignal);
        ipm.put("isSecurityCheck", autoBindDelay);
        ipm.put("timeout", sliceCompatibleWindow / 1000);
        step.add("ipm", ipm.toJSONString());
        send("bind", step);
        return step;
    }

    /**
     * ipm uplusId holds deviceId, onLine holds wifiSignal, and bts holds the bind timestamp as a
     * long.
     */
    public TraceNode bindDeviceOnlineCR(String category, int code, String qrCode, String
            deviceId, int wifiSignal, long bindTs, TraceNode relatedNode) {
        TraceNode step = getBaseNode(category, "http", TraceNodeType.CR, relatedNode);
        step.add("dId", qrCode);
        step.add("code", code + "");
        JSONObject ipm = new JSONObject();
        ipm.put("uplusId", deviceId);
        ipm.put("onLine", wifiSignal);
        ipm.put("bts", bindTs);
        step.add("ipm", ipm.toJSONString());
        send("bind", step);
        return step;
    }

    /**
     * Retry start node whose prot is the category argument. Its custom trace id is the related
     * node's trace id, or "" when relatedNode is null.
     */
    public TraceNode retryBindDeviceSR(String typeCode, String category, int timeout,
                                       TraceNode relatedNode) {
        TraceNode step = getBaseNode("retryBindDevice", category, TraceNodeType.SR, relatedNode);
        step.add("dId", typeCode);
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        JSONObject ipm = new JSONObject();
        ipm.put("timeout", timeout);
        step.add("ipm", ipm.toJSONString());
        step.setCustomTraceId(relatedNode != null ? relatedNode.getTraceId() : "");
        send("bind", step);
        return step;
    }

    /**
     * Retry result. The category reaches prot both through getBaseNode and as an explicit field,
     * and the custom trace id follows the same related-node rule as the SR node.
     */
    public TraceNode retryBindDeviceSS(String typeCode, String category, int code,
                                       TraceNode relatedNode, String ipm) {
        TraceNode step = getBaseNode("retryBindDevice", category, TraceNodeType.SS, relatedNode);
        step.add("dId", typeCode);
        step.add("prot", category);
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("code", String.valueOf(code));
        if (!TextUtils.isEmpty(ipm)) {
            step.add("ipm", ipm);
        }
        step.setCustomTraceId(relatedNode != null ? relatedNode.getTraceId() : "");
        send("bind", step);
        return step;
    }

    /**
     * Self-device bind start; dId holds the category argument, and the timeout is put into ipm as
     * a double.
     */
    public TraceNode bindSelfDeviceSR(String category, double timeout, TraceNode relatedNode) {
        TraceNode step = getBaseNode("bindSelfDevice", "local", TraceNodeType.SR, relatedNode);
        step.add("dId", category);
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        JSONObject ipm = new JSONObject();
        ipm.put("timeout", timeout);
        step.add("ipm", ipm.toJSONString());
        step.add("mdl", String.format("%s|%s", Build.BRAND, Build.MODEL));
        step.add("mver", Build.VERSION.RELEASE);
        send("bind", step);
        return step;
    }

    /**
     * Client-send step of the self-device bind; dId holds the category argument.
     */
    public TraceNode bindSelfDeviceCS(String category, TraceNode relatedNode) {
        TraceNode step = getBaseNode("bindSelfDevice", "local", TraceNodeType.CS, relatedNode);
        step.add("dId", category);
        send("bind", step);
        return step;
    }

    /**
     * Client-receive step; it records the code and version along with the category as dId.
     */
    public TraceNode bindSelfDeviceCR(int code, String category, TraceNode relatedNode) {
        TraceNode step = getBaseNode("bindSelfDevice", "local", TraceNodeType.CR, relatedNode);
        step.add("dId", category);
        step.add("code", code + "");
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        send("bind", step);
        return step;
    }

    /**
     * Result of the self-device bind with the same fields as the CR node.
     */
    public TraceNode bindSelfDeviceSS(int code, String category, TraceNode relatedNode) {
        TraceNode step = getBaseNode("bindSelfDevice", "local", TraceNodeType.SS, relatedNode);
        step.add("dId", category);
        step.add("code", code + "");
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        send("bind", step);
        return step;
    }

    /**
     * BLE advertising bind start without payload.
     */
    public TraceNode bleAdvBindSRWithNoIpm(TraceNode relatedNode) {
        TraceNode step = getBaseNode("bindBLEAdvDevice", "local", TraceNodeType.SR, relatedNode);
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("mdl", String.format("%s|%s", Build.BRAND, Build.MODEL));
        step.add("mver", Build.VERSION.RELEASE);
        send("bind", step);
        return step;
    }

    /**
     * Advertising bind start; dId is the qrCode and ipm holds only the timeout.
     */
    public TraceNode bleAdvBindSR(String qrCode, int timeout, TraceNode relatedNode) {
        TraceNode step = getBaseNode("bindBLEAdvDevice", "local", TraceNodeType.SR, relatedNode);
        step.add("dId", qrCode);
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("aId", SDKRuntime.getInstance().getAppId());
        JSONObject ipm = new JSONObject();
        ipm.put("timeout", timeout);
        step.add("ipm", ipm.toJSONString());
        step.add("mdl", String.format("%s|%s", Build.BRAND, Build.MODEL));
        step.add("mver", Build.VERSION.RELEASE);
        send("bind", step);
        return step;
    }

    /**
     * Client-send step of saving the device version; dId is the category argument.
     */
    public TraceNode saveDeviceVersionCS(String category, TraceNode relatedNode) {
        TraceNode step = getBaseNode("saveDeviceVersion", "local", TraceNodeType.CS, relatedNode);
        step.add("dId", category);
        send("bind", step);
        return step;
    }

    /**
     * Client-receive step of saving the device version, with the result code.
     */
    public TraceNode saveDeviceVersionCR(int code, String category, TraceNode relatedNode) {
        TraceNode step = getBaseNode("saveDeviceVersion", "local", TraceNodeType.CR, relatedNode);
        step.add("dId", category);
        step.add("code", code + "");
        send("bind", step);
        return step;
    }


    /**
     * Advertising bind result; prot is the caller's category, and the ipm string is attached only
     * when non-empty.
     */
    public TraceNode bleAdvBindSS(int code, String qrCode, String category, TraceNode relatedNode,
                                  String ipm) {
        TraceNode step = getBaseNode("bindBLEAdvDevice", category, TraceNodeType.SS, relatedNode);
        step.add("dId", qrCode);
        step.add("code", code + "");
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("aId", SDKRuntime.getInstance().getAppId());
        if (!TextUtils.isEmpty(ipm)) {
            step.add("ipm", ipm);
        }
        send("bind", step);
        return step;
    }

    /**
     * Base for most nodes: createNode with the given name, protocol, type and related node, plus
     * the runtime app id as aId and token as tk. Methods that call createNode directly add these
     * fields themselves where they want them, and gwBindCS and gwBindCR add neither.
     */
    private TraceNode getBaseNode(String bName, String prot, TraceNodeType type, TraceNode
            relatedNode) {
        TraceNode ret = TraceNode.createNode(bName, prot, type, relatedNode);
        ret.add("aId", SDKRuntime.getInstance().getAppId());
        ret.add("tk", SDKRuntime.getInstance().getToken());
        return ret;
    }

    /**
     * Joins the list with commas and no trailing separator, e.g. ["A","B","C"] gives "A,B,C" and
     * ["A"] gives "A". A list that ListUtil.isNullOrBlank reports as null or blank gives "".
     */
    private String getIpmTypeId(List<String> typeIds) {
        if (ListUtil.isNullOrBlank(typeIds)) {
            return "";
        }
        // The loop works on a copy, so the size checked against i stays fixed for the whole join.
        List<String> copy = new ArrayList<>(typeIds);
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < copy.size(); i++) {
            if (i == copy.size() - 1) {
                builder.append(copy.get(i));
            } else {
                builder.append(copy.get(i)).append(",");
            }
        }
        return builder.toString();
    }

    /**
     * 记录云端扫码流程
     */
    public TraceNode cameraQRBindSR(final String productCode, final String bssid, final String
            qrCodeSize,
                                    final String ssid, final int timeout, final String uplusId,
                                       final String psk, final TraceNode relatedNode) {
        // Stores the start time first so cameraQRBindSS can report span. relatedNode must be
        // non-null because its trace id is read for uTraceId. ipm holds the product code, BSSID,
        // QR image size, ssid, timeout and uplusID, and under the key password the MD5 of ssid +
        // psk rather than the psk itself.
        this.cameraQRBindSRTs = System.currentTimeMillis();
        TraceNode step = getBaseNode("bindDeviceByCameraScanQRCode", "local", TraceNodeType.SR, relatedNode);
        step.add("cfg", "6");
        step.add("uTraceId", relatedNode.getTraceId());
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("sys", TraceNodeSystem.USDK.name());
        JSONObject ipm = new JSONObject();
        ipm.put("productCode", productCode);
        ipm.put("BSSID", bssid);
        ipm.put("QRCodeImgSize", qrCodeSize);
        ipm.put("ssid", ssid);
        ipm.put("timeoutInterval", timeout);
        ipm.put("uplusID", uplusId);
        ipm.put("password", Encrypt.md5(ssid + psk));
        step.add("ipm", ipm.toJSONString());
        step.add("mdl", String.format("%s|%s", Build.BRAND, Build.MODEL));
        step.add("mver", Build.VERSION.RELEASE);
        step.add("ts", String.valueOf(System.currentTimeMillis()));
        send("bind", step);
        return step;
    }

    /**
     * span is now minus cameraQRBindSRTs. code is first added as the plain number; when code is 0,
     * dId is added and code is added again as "00000", with TraceNode.add deciding how that
     * repeated key is handled.
     */
    public TraceNode cameraQRBindSS(final int code, final String deviceId,
                                    final TraceNode relatedNode, String prot, String ipm) {
        long time = System.currentTimeMillis() - this.cameraQRBindSRTs;
        TraceNode step = getBaseNode("bindDeviceByCameraScanQRCode", prot, TraceNodeType.SS, relatedNode);
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("uTraceId", relatedNode.getTraceId());
        step.add("sys", TraceNodeSystem.USDK.name());
        step.add("span", String.valueOf(time));
        step.add("code", code + "");

        if (("" + code).equals("00000") || code == 0) {
            step.add("dId", deviceId);
            step.add("code", "00000");
        }
        if (!TextUtils.isEmpty(ipm)) {
            step.add("ipm", ipm);
        }
        step.add("ts", String.valueOf(System.currentTimeMillis()));
        send("bind", step);
        return step;
    }
    /**
     * Cellular bind start; the usn serves as both dId and ipm moduleId.
     */
    public TraceNode traceCellularBindSR(final TraceNode relatedNode, final String usn,
                                         final int timeout) {
        TraceNode step = getBaseNode("bindCellularDevice", "local", TraceNodeType.SR, relatedNode);
        step.add("dId", usn);
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("aId", SDKRuntime.getInstance().getAppId());
        JSONObject ipm = new JSONObject();
        ipm.put("moduleId", usn);
        ipm.put("timeout", timeout);
        step.add("ipm", ipm.toJSONString());
        step.add("mdl", String.format("%s|%s", Build.BRAND, Build.MODEL));
        step.add("mver", Build.VERSION.RELEASE);
        send("bind", step);
        return step;
    }

    /**
     * Cellular result; resultCode is a string recorded as given. A non-empty deviceId is
     * serialized with JSON.toJSONString, so ipm holds a quoted JSON string value rather than an
     * object.
     */
    public TraceNode traceCellularSS(final TraceNode relatedNode, final String uDeviceId,
                                         final String resultCode, final String deviceId) {
        TraceNode step = getBaseNode("bindCellularDevice", "local", TraceNodeType.SS, relatedNode);
        step.add("dId", uDeviceId);
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("aId", SDKRuntime.getInstance().getAppId());
        step.add("code", resultCode);
        if (!TextUtils.isEmpty(deviceId)) {
            step.add("ipm", JSON.toJSONString(deviceId));
        }
        send("bind", step);
        return step;
    }

    /**
     * Start times of the one-key-connect SR and CS nodes; the SS node measures span from the first
     * and the CR node from the second.
     */
    private long oneKeyConnectSRTS;
    private long oneKeyConnectCSTS;

    /**
     * ipm targetDevices is the related device list already turned into a JSON array string, so it
     * sits inside ipm as an escaped string value; routerId repeats dId.
     */
    public TraceNode traceOneKeyConnectBindSR(final TraceNode relatedNode, final String dId,
                                              final int timeout, final List<String> relatedDevs) {
        this.oneKeyConnectSRTS = System.currentTimeMillis();
        TraceNode step = getBaseNode("bindDeviceByOneKeyConnect", "local", TraceNodeType.SR, relatedNode);
        step.add("sys", TraceNodeSystem.USDK.name());
        step.add("dId", dId);
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("aId", SDKRuntime.getInstance().getAppId());
        step.add("tk", SDKRuntime.getInstance().getToken());
        step.add("ts", String.valueOf(System.currentTimeMillis()));

        JSONObject ipm = new JSONObject();
        ipm.put("targetDevices", JSON.toJSONString(relatedDevs));
        ipm.put("routerId", dId);
        ipm.put("timeout", timeout);
        step.add("ipm", ipm.toJSONString());
        step.add("mdl", String.format("%s|%s", Build.BRAND, Build.MODEL));
        step.add("mver", Build.VERSION.RELEASE);
        send("bind", step);
        return step;
    }

    /**
     * Records the CS start time before building the message-send node, which uses a different
     * bName from the SR and SS nodes.
     */
    public TraceNode traceOneKeyConnectBindCS(final String dId, final TraceNode relatedNode) {
        this.oneKeyConnectCSTS = System.currentTimeMillis();
        TraceNode step = getBaseNode("bindDeviceByOneKeyConnectMsgSend", "local", TraceNodeType.CS, relatedNode);
        step.add("sys", TraceNodeSystem.USDK.name());
        step.add("dId", dId);
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("aId", SDKRuntime.getInstance().getAppId());
        step.add("tk", SDKRuntime.getInstance().getToken());
        step.add("ts", String.valueOf(System.currentTimeMillis()));
        send("bind", step);
        return step;
    }

    /**
     * span is now minus oneKeyConnectCSTS, computed before the node is built, so it covers only
     * the message exchange.
     */
    public TraceNode traceOneKeyConnectBindCR(final String dId, final int code, final TraceNode relatedNode) {
        long time = System.currentTimeMillis() - this.oneKeyConnectCSTS;
        TraceNode step = getBaseNode("bindDeviceByOneKeyConnectMsgSend", "local", TraceNodeType.CR, relatedNode);
        step.add("sys", TraceNodeSystem.USDK.name());
        step.add("dId", dId);
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("aId", SDKRuntime.getInstance().getAppId());
        step.add("tk", SDKRuntime.getInstance().getToken());
        step.add("ts", String.valueOf(System.currentTimeMillis()));
        step.add("code", code + "");
        step.add("span", String.valueOf(time));
        send("bind", step);
        return step;
    }

    /**
     * span runs from the SR start, so it covers the whole one-key connect flow rather than only
     * the message exchange.
     */
    public TraceNode traceOneKeyConnectBindSS(final String dId, final int code, final TraceNode relatedNode, String ipm) {
        long time = System.currentTimeMillis() - this.oneKeyConnectSRTS;
        TraceNode step = getBaseNode("bindDeviceByOneKeyConnect", "local", TraceNodeType.SS, relatedNode);
        step.add("sys", TraceNodeSystem.USDK.name());
        step.add("dId", dId);
        step.add("code", code + "");
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("aId", SDKRuntime.getInstance().getAppId());
        step.add("span", String.valueOf(time));
        step.add("tk", SDKRuntime.getInstance().getToken());
        step.add("ts", String.valueOf(System.currentTimeMillis()));
        if (!TextUtils.isEmpty(ipm)) {
            step.add("ipm", ipm);
        }
        send("bind", step);
        return step;
    }
    /**
     * DI node for a cellular step with prot http and resultCode as its code; ipm moduleType is
     * added only for a non-empty deviceId. relatedNode must be non-null, since its trace id
     * selects the DI trace entry. Returns -1 when no DI trace is available.
     */
    public int traceCellularDIOpened(final TraceNode relatedNode, final String
            category, final String uDeviceId, final String deviceId, String resultCode, String
                                             rrt) {

        Trace diTrace = Trace.createDITrace();
        if(null == diTrace) {
            uSDKLogger.w("diTrace is empty,so return");
            return -1;
        }
        DITraceNode cellularNode = new DITraceNode("bind", category, uDeviceId, resultCode,
                                                   VersionManager.getInstance().getSDKVersion());
        cellularNode.add("aId", SDKRuntime.getInstance().getAppId());
        cellularNode.add("prot", "http");
        cellularNode.add("sys", TraceNodeSystem.USDK.name());
        JSONObject ipm = new JSONObject();
        ipm.put("moduleId", uDeviceId);
        if (!TextUtils.isEmpty(deviceId)) {
            ipm.put("moduleType", deviceId);
        }
        cellularNode.add("ipm", ipm.toJSONString());
        cellularNode.add("rrt", rrt);
        return diTrace.addDITraceNode(relatedNode.getTraceId(), cellularNode);
    }

    /**
     * Same shape as traceCellularDIOpened, but with prot local and a null code passed to
     * DITraceNode.
     */
    public int traceCellularDIDescList(final TraceNode relatedNode, final String
            category, final String uDeviceId, final String deviceId, String rrt) {

        Trace diTrace = Trace.createDITrace();
        if(null == diTrace) {
            uSDKLogger.w("diTrace is empty,so return");
            return -1;
        }
        DITraceNode cellularNode = new DITraceNode("bind", category, uDeviceId, null,
                VersionManager.getInstance().getSDKVersion());
        cellularNode.add("aId", SDKRuntime.getInstance().getAppId());
        cellularNode.add("prot", "local");
        cellularNode.add("sys", TraceNodeSystem.USDK.name());
        JSONObject ipm = new JSONObject();
        ipm.put("moduleId", uDeviceId);
        if (!TextUtils.isEmpty(deviceId)) {
            ipm.put("moduleType", deviceId);
        }
        cellularNode.add("ipm", ipm.toJSONString());
        cellularNode.add("rrt", rrt);
        return diTrace.addDITraceNode(relatedNode.getTraceId(), cellularNode);
    }
    /**
     * Without uTraceId a related node is required: a null one returns null with nothing sent,
     * otherwise its trace id becomes uTraceId. With uTraceId, createNode is used, so that path
     * lacks the aId and tk from getBaseNode. ipm ad is the MD5 of ssid + password, and dId holds
     * typeId.
     */
    public TraceNode updateRouterSSIDSR(final String typeId, final String ssid, final String password, final String bssid, final int timeout,
                                        final String uTraceId, final TraceNode relatedNode) {
        TraceNode step;
        if (TextUtils.isEmpty(uTraceId)) {
            if (null == relatedNode) {
                return null;
            }
            step = getBaseNode("updateRouterSSID", "local", TraceNodeType.SR, relatedNode);
            step.add("uTraceId", relatedNode.getTraceId());
        } else {
            step = TraceNode.createNode("updateRouterSSID", "local", TraceNodeType.SR, relatedNode);
            step.add("uTraceId", uTraceId);
        }
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("sys", TraceNodeSystem.USDK.name());
        JSONObject ipm = new JSONObject();
        ipm.put("ad", Encrypt.md5(ssid + password));
        ipm.put("bssid", bssid);
        ipm.put("ssid", ssid);
        ipm.put("timeout", timeout);
        step.add("ipm", ipm.toJSONString());
        step.add("dId", typeId);
        step.add("ts", String.valueOf(System.currentTimeMillis()));
        send("bind", step);
        return step;
    }

    /**
     * Follows the same uTraceId and null rules as updateRouterSSIDSR and adds the result code as a
     * string.
     */
    public TraceNode updateRouterSSIDSS(final String typeId, final int code, final String uTraceId, final TraceNode relatedNode) {
        TraceNode step;
        if (TextUtils.isEmpty(uTraceId)) {
            if (null == relatedNode) {
                return null;
            }
            step = getBaseNode("updateRouterSSID", "local", TraceNodeType.SS, relatedNode);
            step.add("uTraceId", relatedNode.getTraceId());
        } else {
            step = TraceNode.createNode("updateRouterSSID", "local", TraceNodeType.SS, relatedNode);
            step.add("uTraceId", uTraceId);
        }
        step.add("code", String.valueOf(code));
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("sys", TraceNodeSystem.USDK.name());
        step.add("dId", typeId);
        step.add("ts", String.valueOf(System.currentTimeMillis()));
        send("bind", step);
        return step;
    }

    /**
     * Uses true for isGetAllProperty and 1 for QCFlowType.
     */
    public TraceNode qcConnectSR(final String typeCode, final String localTraceId, final String controlState, final int rssi) {
        return qcConnectSR(typeCode, localTraceId, controlState, rssi, true, 1);
    }

    /**
     * An empty localTraceId returns null before qcConnectSRTS is touched, so a later span still
     * measures from the previous accepted start. The node has no related node and carries the id
     * only as uTraceId; ipm records controlState, rssi, isGetAllProperty and QCFlowType.
     */
    public TraceNode qcConnectSR(final String typeCode, final String localTraceId, final String controlState, final int rssi,
                                 boolean isGetAllProperty, int qcFlowType) {
        if (TextUtils.isEmpty(localTraceId)) {
            return null;
        }
        this.qcConnectSRTS = System.currentTimeMillis();
        TraceNode step = TraceNode.createNode("qcConnect", "ble", TraceNodeType.SR, null);
        step.add("uTraceId", localTraceId);
        step.add("sys", TraceNodeSystem.USDK.name());
        step.add("aId", SDKRuntime.getInstance().getAppId());
        step.add("dId", typeCode);
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("tk", SDKRuntime.getInstance().getToken());
        step.add("ts", String.valueOf(System.currentTimeMillis()));
        JSONObject ipm = new JSONObject();
        ipm.put("controlState", controlState);
        ipm.put("rssi", rssi);
        ipm.put("isGetAllProperty", isGetAllProperty);
        ipm.put("QCFlowType", qcFlowType);
        step.add("ipm", ipm.toJSONString());

        send("bind", step);
        return step;
    }

    /**
     * Gets a trace by id for "bind" through Trace.createTrace, returning -1 with a warning when it
     * is null. The DI node's code is fixed at "00000", and span is measured from qcConnectSRTS, so
     * qcConnectSR has to run first.
     */
    public int qcConnectOK(String dId, String qcControlTraceId) {
        Trace diTrace = Trace.createTrace(qcControlTraceId, "bind");
        if (null == diTrace) {
            uSDKLogger.w("diTrace is empty,so return");
            return -1;
        }
        DITraceNode qcConnectOK = new DITraceNode("bind", "qcConnectOK", dId, "00000",
                VersionManager.getInstance().getSDKVersion());
        qcConnectOK.add("sys", TraceNodeSystem.USDK.name());
        qcConnectOK.add("aId", SDKRuntime.getInstance().getAppId());
        qcConnectOK.add("prot", "ble");
        qcConnectOK.add("span", String.valueOf(System.currentTimeMillis()  - qcConnectSRTS));
        qcConnectOK.add("tk", SDKRuntime.getInstance().getToken());
        qcConnectOK.add("ts", String.valueOf(System.currentTimeMillis()));
        return diTrace.addDITraceNode(qcConnectOK);
    }

    /**
     * An empty traceId returns null without sending. span is measured from the last accepted
     * qcConnectSR, and addressName is recorded as dId.
     */
    public TraceNode qcConnectSS(final String addressName, final int code, final String traceId, final TraceNode relatedNode) {
        if (TextUtils.isEmpty(traceId)) {
            return null;
        }
        TraceNode step = TraceNode.createNode("qcConnect", "ble", TraceNodeType.SS, relatedNode);
        step.add("uTraceId", traceId);
        step.add("sys", TraceNodeSystem.USDK.name());
        step.add("code", String.valueOf(code));
        step.add("aId", SDKRuntime.getInstance().getAppId());
        step.add("dId", addressName);
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("span", String.valueOf(System.currentTimeMillis() - this.qcConnectSRTS));
        step.add("tk", SDKRuntime.getInstance().getToken());
        step.add("ts", String.valueOf(System.currentTimeMillis()));
        send("bind", step);
        return step;
    }

    /**
     * Records a control state to the DI trace with an empty code; returns -1 when
     * Trace.createTrace gives null, otherwise the add result.
     */
    public int diControlState(final String typeCode, final String traceId, final String controlState) {
        Trace diTrace = Trace.createTrace(traceId, "bind");
        if (null == diTrace) {
            uSDKLogger.w("diTrace is empty,so return");
            return -1;
        }
        DITraceNode diControlState = new DITraceNode("bind", "controlState", typeCode, "",
                VersionManager.getInstance().getSDKVersion());
        diControlState.add("prot", "ble");
        diControlState.add("sys", TraceNodeSystem.USDK.name());
        diControlState.add("aId", SDKRuntime.getInstance().getAppId());
        diControlState.add("tk", SDKRuntime.getInstance().getToken());
        diControlState.add("ts", String.valueOf(System.currentTimeMillis()));

        JSONObject ipm = new JSONObject();
        ipm.put("controlState", controlState);
        diControlState.add("ipm", ipm.toJSONString());

        return diTrace.addDITraceNode(diControlState);
    }

    /**
     * Uses false for isGDAuth, so ipm gets no isGDAuth key.
     */
    public TraceNode uSDKReqQCDevAuthCS(String typeCode, String rssi, String traceId,
                                        TraceNode bindDeviceFlowTraceNode) {
        return uSDKReqQCDevAuthCS(typeCode, rssi, false, traceId, bindDeviceFlowTraceNode);
    }

    /**
     * An empty traceId returns null before the start time is saved. ipm isGDAuth is the number 1
     * only when the flag is true; deviceRSSIThreshold is the rssi string as passed.
     */
    public TraceNode uSDKReqQCDevAuthCS(String typeCode, String rssi, boolean isGDAuth,
                                        String traceId, TraceNode bindDeviceFlowTraceNode) {
        if (TextUtils.isEmpty(traceId)) {
            return  null;
        }

        this.uSDKReqQCDevAuthCSTS = System.currentTimeMillis();
        TraceNode uSDKReqQCDevAuth = TraceNode.createNode("uSDKReqQCDevAuth", "local", TraceNodeType.CS, bindDeviceFlowTraceNode);
        uSDKReqQCDevAuth.add("uTraceId", traceId);
        uSDKReqQCDevAuth.add("sys", TraceNodeSystem.USDK.name());
        uSDKReqQCDevAuth.add("aId", SDKRuntime.getInstance().getAppId());
        uSDKReqQCDevAuth.add("dId", typeCode);
        JSONObject ipm = new JSONObject();
        ipm.put("deviceRSSIThreshold", rssi);
        if(isGDAuth) {
            ipm.put("isGDAuth", 1);
        }
        uSDKReqQCDevAuth.add("ipm", ipm.toJSONString());

        uSDKReqQCDevAuth.add("ver", VersionManager.getInstance().getSDKVersion());
        uSDKReqQCDevAuth.add("tk", SDKRuntime.getInstance().getToken());
        uSDKReqQCDevAuth.add("ts", String.valueOf(System.currentTimeMillis()));
        send("bind", uSDKReqQCDevAuth);
        return uSDKReqQCDevAuth;
    }

    /**
     * An empty traceId returns null; otherwise span is now minus uSDKReqQCDevAuthCSTS.
     */
    public TraceNode uSDKReqQCDevAuthCR(final String typeCode, final int code, final String traceId, final TraceNode relatedNode) {
        if (TextUtils.isEmpty(traceId)) {
            return null;
        }
        TraceNode uSDKReqQCDevAuth = TraceNode.createNode("uSDKReqQCDevAuth", "local", TraceNodeType.CR, relatedNode);
        uSDKReqQCDevAuth.add("uTraceId", traceId);
        uSDKReqQCDevAuth.add("sys", TraceNodeSystem.USDK.name());
        uSDKReqQCDevAuth.add("aId", SDKRuntime.getInstance().getAppId());
        uSDKReqQCDevAuth.add("dId", typeCode);
        uSDKReqQCDevAuth.add("ver", VersionManager.getInstance().getSDKVersion());
        uSDKReqQCDevAuth.add("span", String.valueOf(System.currentTimeMillis() - this.uSDKReqQCDevAuthCSTS));
        uSDKReqQCDevAuth.add("tk", SDKRuntime.getInstance().getToken());
        uSDKReqQCDevAuth.add("code", String.valueOf(code));
        uSDKReqQCDevAuth.add("ts", String.valueOf(System.currentTimeMillis()));
        send("bind", uSDKReqQCDevAuth);

        return uSDKReqQCDevAuth;
    }

    /**
     * uTraceId is chosen in this order: mGetWifiInfoTraceId, else the trace id of the "bind"
     * TraceImpl, else the empty or null value left when no impl exists. The start time is saved
     * for getWifiInfoOfAddedSS. adSource is a router label when the flag is true, otherwise
     * "Device".
     */
    public TraceNode getWifiInfoOfAddedSR(boolean huaweiRouter) {
        String traceId = mGetWifiInfoTraceId;

        if (TextUtils.isEmpty(traceId)) {
            TraceImpl traceImpl = TraceService.getInstance().getTraceImpl("bind");
            traceId = null == traceImpl? traceId: traceImpl.getTraceId();
        }
        this.getWifiInfoOfAddedSRTS = System.currentTimeMillis();

        TraceNode getWifiInfoOfAddedSR = TraceNode.createNode("getWifiInfoOfAdded", "local", TraceNodeType.SR, null);
        JSONObject ipm = new JSONObject();
        ipm.put("adSource", huaweiRouter ? "Huawei-router" :"Device");

        getWifiInfoOfAddedSR.add("uTraceId", traceId);
        getWifiInfoOfAddedSR.add("sys", TraceNodeSystem.USDK.name());
        getWifiInfoOfAddedSR.add("aId", SDKRuntime.getInstance().getAppId());
        getWifiInfoOfAddedSR.add("ver", VersionManager.getInstance().getSDKVersion());
        getWifiInfoOfAddedSR.add("tk", SDKRuntime.getInstance().getToken());
        getWifiInfoOfAddedSR.add("ts", String.valueOf(System.currentTimeMillis()));

        getWifiInfoOfAddedSR.add("ipm", ipm.toJSONString());
        send("bind", getWifiInfoOfAddedSR);

        return getWifiInfoOfAddedSR;
    }

    /**
     * uTraceId is mGetWifiInfoTraceId when set, otherwise bsn; unlike the SR method, this one does
     * not consult the TraceImpl. span is measured from getWifiInfoOfAddedSRTS.
     */
    public TraceNode getWifiInfoOfAddedSS(final String bsn, final String typeCode, final String code, final String rrt,
                                      boolean huaweiRouter) {
        String callId = !TextUtils.isEmpty(mGetWifiInfoTraceId) ? mGetWifiInfoTraceId: bsn;

        JSONObject ipm = new JSONObject();
        ipm.put("adSource", huaweiRouter ? "Huawei-router" :"Device");
        TraceNode getWifiInfoOfAddedSS = TraceNode.createNode("getWifiInfoOfAdded", "local", TraceNodeType.SS, null);
        getWifiInfoOfAddedSS.add("uTraceId", callId);
        getWifiInfoOfAddedSS.add("sys", TraceNodeSystem.USDK.name());
        getWifiInfoOfAddedSS.add("code", code);
        getWifiInfoOfAddedSS.add("aId", SDKRuntime.getInstance().getAppId());
        getWifiInfoOfAddedSS.add("ver", VersionManager.getInstance().getSDKVersion());
        getWifiInfoOfAddedSS.add("ipm", ipm.toJSONString());

        // dId goes through putParams, so it is dropped when typeCode is null or empty.
        putParams(getWifiInfoOfAddedSS, "dId", typeCode);
        getWifiInfoOfAddedSS.add("rrt", rrt);
        getWifiInfoOfAddedSS.add("span", String.valueOf(System.currentTimeMillis() - this.getWifiInfoOfAddedSRTS));
        getWifiInfoOfAddedSS.add("tk", SDKRuntime.getInstance().getToken());
        getWifiInfoOfAddedSS.add("ts", String.valueOf(System.currentTimeMillis()));
        send("bind", getWifiInfoOfAddedSS);
        return getWifiInfoOfAddedSS;
    }

    /**
     * Builds a node from an app-supplied TraceEntity: base fields from getBaseNode, then each
     * entity field through putParams, so empty string values, and negative values of any int
     * field, are left out. The node is sent to the "bind" TraceImpl and also added to diTrace,
     * which must be non-null.
     */
    public TraceNode appSend(Trace diTrace, TraceEntity entity){
        TraceNode node =getBaseNode(entity.getbName(),entity.getProt(),entity.getStep(),entity.getRelatedNode());
        putParams(node,"sys",entity.getSys());
        putParams(node,"code",entity.getCode());
        putParams(node,"dId",entity.getDid());
        putParams(node,"ProductCode",entity.getTypeCode());
        putParams(node,"uId",entity.getuId());
        putParams(node,"mac",entity.getMac());
        putParams(node,"bcode",entity.getBcode());
        putParams(node,"isnp",entity.getIsnp());
        putParams(node,"qrno",entity.getQrno());
        putParams(node,"dmth",entity.getDmth());
        putParams(node,"ipm",entity.getIpm());
        putParams(node,"rrt",entity.getRrt());
        putParams(node,"ver",entity.getVer());
        putParams(node,"scm",entity.getScm());
        putParams(node,"spdev",entity.getSpdev());
        putParams(node,"prdtype",entity.getPrdtype());
        putParams(node,"apptypeCode",entity.getApptypeCode());
        putParams(node,"proc",entity.getProc());
        putParams(node,"parentTID;",entity.getParentTID());
        putParams(node,"mVer", Build.VERSION.RELEASE);
        putParams(node,"aId", entity.getAid());

        putParams(node, "tk", SDKRuntime.getInstance().getToken());
        putParams(node,"ts",String.valueOf(System.currentTimeMillis()));
        //提供参数的备份传递
        Map<String, String> newMap = entity.getBackup();
        // Backup-map entries are applied after the fixed fields and pass through putParams too, so
        // an entry with an empty value is skipped. They follow the map's own iteration order.
        if(newMap != null && newMap.size() >0 ){
            uSDKLogger.d("map size:"+newMap.size());
            Iterator<Map.Entry<String, String>> iterator = newMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> next = iterator.next();
                putParams(node, next.getKey() , next.getValue());
            }
        }

        send("bind",node);
        diTrace.addTraceNode(node);
        return node;

    }

    /**
     * DI counterpart of appSend: callId fills the DITraceNode's first constructor argument, and
     * category is passed to addDITraceNode. Returns -1 when no DI trace is available.
     */
    public int appSendDI(TraceEntity entity, String callId, String category){
        Trace diTrace = Trace.createDITrace();
        if(null == diTrace) {
            uSDKLogger.w("diTrace is empty,so return");
            return -1;
        }
        DITraceNode node =new DITraceNode(callId,entity.getbName(),entity.getDid(),entity.getCode(),entity.getVer());
        putParams(node,"prot",entity.getProt());
        putParams(node,"sys",entity.getSys());
        putParams(node,"typeCode",entity.getTypeCode());
        putParams(node,"uId",entity.getuId());
        putParams(node,"bcode",entity.getBcode());
        putParams(node,"mac",entity.getMac());
        putParams(node,"isnp",entity.getIsnp());
        putParams(node,"qrno",entity.getQrno());
        putParams(node,"dmth",entity.getDmth());
        putParams(node,"ipm",entity.getIpm());
        putParams(node,"rrt",entity.getRrt());
        putParams(node,"scm",entity.getScm());
        putParams(node,"spdev",entity.getSpdev());
        putParams(node,"prdtype",entity.getPrdtype());
        putParams(node,"apptypeCode",entity.getApptypeCode());
        putParams(node,"proc",entity.getProc());
        putParams(node,"mVer", Build.VERSION.RELEASE);
        putParams(node,"aId", entity.getAid());
        putParams(node,"parentTID;",entity.getParentTID());
        putParams(node, "tk", SDKRuntime.getInstance().getToken());
        putParams(node, "ts", String.valueOf(System.currentTimeMillis()));
        //提供参数的备份传递
        Map<String, String> newMap = entity.getBackup();
        if(newMap != null && newMap.size() >0 ){
            uSDKLogger.d("map size:"+newMap.size());
            Iterator<Map.Entry<String, String>> iterator = newMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> next = iterator.next();
                putParams(node, next.getKey() , next.getValue());
            }
        }

        return diTrace.addDITraceNode(category,node);
    }

    /**
     * String values are added only when non-empty; TextUtils.isEmpty treats null as empty, so null
     * never reaches add.
     */
    private void putParams(DITraceNode node,String key ,String val){
        if(TextUtils.isEmpty(val)) return;
        node.add(key,val);
    }

    /**
     * Int values are added as decimal strings only when zero or positive, e.g. -1 adds nothing and
     * 0 adds "0".
     */
    private void putParams(DITraceNode node,String key ,int val){
        if(val < 0) return;
        node.add(key,val+"");
    }

    /**
     * Same non-empty rule as the DITraceNode overload, for TraceNode.
     */
    private void putParams(TraceNode node,String key ,String val){
        if(TextUtils.isEmpty(val)) return;
        node.add(key,val);
    }

    /**
     * Same non-negative rule as the DITraceNode overload, for TraceNode.
     */
    private void putParams(TraceNode node,String key ,int val){
        if(val < 0) return;
        node.add(key,val+"");
    }

    /**
     * Local-scene nodes go through sendScene, so they are queued with a random delay and tagged
     * ESSDK. This init start carries bId esDevRegister, the gateway id as mac and gwMac as dId.
     */
    public TraceNode localSceneInitSR(final String gwMac, final TraceNode relatedNode) {
        TraceNode step = getBaseNode("localSceneInit", "local", TraceNodeType.SR, relatedNode);
        step.add("dId", gwMac);
        step.add("bId", "esDevRegister");
        step.add("ts", String.valueOf(System.currentTimeMillis()));
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("tk", SDKRuntime.getInstance().getToken());
        step.add("mac", SDKUtils.getGatewayId());
        sendScene("bind", step);
        return step;
    }

    /**
     * Client-send step of scene init; it has no dId.
     */
    public TraceNode localSceneInitCS(final TraceNode relatedNode) {
        TraceNode step = getBaseNode("localSceneInit", "local", TraceNodeType.CS, relatedNode);
        step.add("bId", "esDevRegister");
        step.add("ts", String.valueOf(System.currentTimeMillis()));
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("tk", SDKRuntime.getInstance().getToken());
        step.add("mac", SDKUtils.getGatewayId());
        sendScene("bind", step);
        return step;
    }

    /**
     * Has no related node: the caller's customId is set directly as the custom trace id, and the
     * int code is stringified.
     */
    public TraceNode localSceneInitCR(final int code, final String customId) {
        TraceNode step = getBaseNode("localSceneInit", "local", TraceNodeType.CR, null);
        step.setCustomTraceId(customId);
        step.add("bId", "esDevRegisterACK");
        step.add("ts", String.valueOf(System.currentTimeMillis()));
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("tk", SDKRuntime.getInstance().getToken());
        step.add("mac", SDKUtils.getGatewayId());
        step.add("code", code + "");

        sendScene("bind", step);
        return step;
    }

    /**
     * Result of scene init; the code is a string passed through as it is.
     */
    public TraceNode localSceneInitSS(final TraceNode relatedNode, String code) {
        TraceNode step = getBaseNode("localSceneInit", "local", TraceNodeType.SS, relatedNode);
        step.add("bId", "esDevRegisterACK");
        step.add("ts", String.valueOf(System.currentTimeMillis()));
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("tk", SDKRuntime.getInstance().getToken());
        step.add("mac", SDKUtils.getGatewayId());
        step.add("code", code);
        sendScene("bind", step);
        return step;
    }

    /**
     * ipm is a one-entry map with familyId, serialized through JSON.toJSONString; dId is the wifi
     * mac and customId the custom trace id.
     */
    public TraceNode localSceneInitHttpCS(final String customId, final String wifiMac, final String homeId, final TraceNode relatedNode) {
        TraceNode step = getBaseNode("localSceneInitHttp", "local", TraceNodeType.CS, relatedNode);
        step.add("bId", "esDevRegister");
        step.add("dId", wifiMac);
        step.setCustomTraceId(customId);
        Map<String, String> ipm = new HashMap<>(1);
        ipm.put("familyId", homeId);
        step.add("ipm", JSON.toJSONString(ipm));
        step.add("ts", String.valueOf(System.currentTimeMillis()));
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("tk", SDKRuntime.getInstance().getToken());
        step.add("mac", SDKUtils.getGatewayId());

        sendScene("bind", step);
        return step;
    }

    /**
     * Copies the custom trace id from the related node when one is given; with a null relatedNode
     * this method sets none.
     */
    public TraceNode localSceneInitHttpCR(final int code, final TraceNode relatedNode) {
        TraceNode step = getBaseNode("localSceneInitHttp", "local", TraceNodeType.CR, relatedNode);
        if (null != relatedNode) {
            step.setCustomTraceId(relatedNode.getCustomTraceId());
        }
        step.add("bId", "esDevRegisterACK");
        step.add("ts", String.valueOf(System.currentTimeMillis()));
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("tk", SDKRuntime.getInstance().getToken());
        step.add("mac", SDKUtils.getGatewayId());
        step.add("code", code + "");

        sendScene("bind", step);
        return step;
    }

    /**
     * Un-init start; it mirrors localSceneInitSR with bId esDevunRegister.
     */
    public TraceNode localSceneUnInitSR(final String gwMac, final TraceNode relatedNode) {
        TraceNode step = getBaseNode("localSceneUnInit", "local", TraceNodeType.SR, relatedNode);
        step.add("dId", gwMac);
        step.add("bId", "esDevunRegister");
        step.add("ts", String.valueOf(System.currentTimeMillis()));
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("tk", SDKRuntime.getInstance().getToken());
        step.add("mac", SDKUtils.getGatewayId());
        sendScene("bind", step);
        return step;
    }

    /**
     * Client-send step of scene un-init.
     */
    public TraceNode localSceneUnInitCS(final TraceNode relatedNode) {
        TraceNode step = getBaseNode("localSceneUnInit", "local", TraceNodeType.CS, relatedNode);
        step.add("bId", "esDevunRegister");
        step.add("ts", String.valueOf(System.currentTimeMillis()));
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("tk", SDKRuntime.getInstance().getToken());
        step.add("mac", SDKUtils.getGatewayId());
        sendScene("bind", step);
        return step;
    }

    /**
     * Unlike localSceneInitCR, this takes a related node rather than a custom id.
     */
    public TraceNode localSceneUnInitCR(final int code, final TraceNode relatedNode) {
        TraceNode step = getBaseNode("localSceneUnInit", "local", TraceNodeType.CR, relatedNode);
        step.add("bId", "esDevunRegisterACK");
        step.add("ts", String.valueOf(System.currentTimeMillis()));
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("tk", SDKRuntime.getInstance().getToken());
        step.add("mac", SDKUtils.getGatewayId());
        step.add("code", code + "");

        sendScene("bind", step);
        return step;
    }

    /**
     * Result of scene un-init with a string code.
     */
    public TraceNode localSceneUnInitSS(final TraceNode relatedNode, String code) {
        TraceNode step = getBaseNode("localSceneUnInit", "local", TraceNodeType.SS, relatedNode);
        step.add("bId", "esDevunRegisterACK");
        step.add("ts", String.valueOf(System.currentTimeMillis()));
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("tk", SDKRuntime.getInstance().getToken());
        step.add("mac", SDKUtils.getGatewayId());
        step.add("code", code);
        sendScene("bind", step);
        return step;
    }

    /**
     * ipm is serialized from a one-entry map, e.g. state 1 gives {"param":1}.
     */
    public TraceNode localSceneResetSR(final int state, final TraceNode relatedNode) {
        TraceNode step = getBaseNode("localSceneReset", "local", TraceNodeType.SR, relatedNode);
        Map<String, Integer> ipm = new HashMap<>(1);
        ipm.put("param", state);
        step.add("ipm", JSON.toJSONString(ipm));
        step.add("bId", "edgeSceneReseAck");
        step.add("ts", String.valueOf(System.currentTimeMillis()));
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("tk", SDKRuntime.getInstance().getToken());
        step.add("mac", SDKUtils.getGatewayId());
        sendScene("bind", step);
        return step;
    }

    /**
     * Client-send step of scene reset with bId edgeSceneReset.
     */
    public TraceNode localSceneResetCS(final TraceNode relatedNode) {
        TraceNode step = getBaseNode("localSceneReset", "local", TraceNodeType.CS, relatedNode);
        step.add("bId", "edgeSceneReset");
        step.add("ts", String.valueOf(System.currentTimeMillis()));
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("tk", SDKRuntime.getInstance().getToken());
        step.add("mac", SDKUtils.getGatewayId());
        sendScene("bind", step);
        return step;
    }

    /**
     * The customId is set directly as the custom trace id, since there is no related node.
     */
    public TraceNode localSceneResetCR(final int code, final String customId) {
        TraceNode step = getBaseNode("localSceneReset", "local", TraceNodeType.CR, null);
        step.setCustomTraceId(customId);
        step.add("bId", "edgeSceneReseAck");
        step.add("ts", String.valueOf(System.currentTimeMillis()));
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("tk", SDKRuntime.getInstance().getToken());
        step.add("mac", SDKUtils.getGatewayId());
        step.add("code", code + "");
        sendScene("bind", step);
        return step;
    }

    /**
     * Result of scene reset with a string code.
     */
    public TraceNode localSceneResetSS(final TraceNode relatedNode, String code) {
        TraceNode step = getBaseNode("localSceneReset", "local", TraceNodeType.SS, relatedNode);
        step.add("bId", "edgeSceneReset");
        step.add("ts", String.valueOf(System.currentTimeMillis()));
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("tk", SDKRuntime.getInstance().getToken());
        step.add("mac", SDKUtils.getGatewayId());
        step.add("code", code);
        sendScene("bind", step);
        return step;
    }

    /**
     * HTTP reset client-send: customId is the custom trace id and the from text goes to ipm msg.
     */
    public TraceNode localSceneResetHttpCS(final String customId, final String from, final TraceNode relatedNode) {
        TraceNode step = getBaseNode("localSceneResetHttp", "local", TraceNodeType.CS, relatedNode);
        step.add("bId", "edgeSceneRese");
        step.setCustomTraceId(customId);
        Map<String, String> ipm = new HashMap<>(1);
        ipm.put("msg", from);
        step.add("ipm", JSON.toJSONString(ipm));

        step.add("ts", String.valueOf(System.currentTimeMillis()));
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("tk", SDKRuntime.getInstance().getToken());
        step.add("mac", SDKUtils.getGatewayId());

        sendScene("bind", step);
        return step;
    }

    /**
     * Copies the related node's custom trace id when present.
     */
    public TraceNode localSceneResetHttpCR(final int code, final TraceNode relatedNode) {
        TraceNode step = getBaseNode("localSceneResetHttp", "local", TraceNodeType.CR, relatedNode);
        if (null != relatedNode) {
            step.setCustomTraceId(relatedNode.getCustomTraceId());
        }
        step.add("bId", "edgeSceneReseAck");
        step.add("ts", String.valueOf(System.currentTimeMillis()));
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("tk", SDKRuntime.getInstance().getToken());
        step.add("mac", SDKUtils.getGatewayId());
        step.add("code", code + "");

        sendScene("bind", step);
        return step;
    }

    /**
     * Scene control start; bId opck is shared with the CR node, while CS and SS use op.
     */
    public TraceNode localSceneControlSR(final String devId, final TraceNode relatedNode) {
        TraceNode step = getBaseNode("localSceneControl", "local", TraceNodeType.SR, relatedNode);
        step.add("dId", devId);
        step.add("bId", "opck");
        step.add("ts", String.valueOf(System.currentTimeMillis()));
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("tk", SDKRuntime.getInstance().getToken());
        step.add("mac", SDKUtils.getGatewayId());
        sendScene("bind", step);
        return step;
    }

    /**
     * Client-send step of scene control with bId op.
     */
    public TraceNode localSceneControlCS(final TraceNode relatedNode) {
        TraceNode step = getBaseNode("localSceneControl", "local", TraceNodeType.CS, relatedNode);
        step.add("bId", "op");
        step.add("ts", String.valueOf(System.currentTimeMillis()));
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("tk", SDKRuntime.getInstance().getToken());
        step.add("mac", SDKUtils.getGatewayId());
        sendScene("bind", step);
        return step;
    }

    /**
     * The customId is set directly as the custom trace id; bId is opck.
     */
    public TraceNode localSceneControlCR(final int code, final String customId) {
        TraceNode step = getBaseNode("localSceneControl", "local", TraceNodeType.CR, null);
        step.setCustomTraceId(customId);
        step.add("bId", "opck");
        step.add("ts", String.valueOf(System.currentTimeMillis()));
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("tk", SDKRuntime.getInstance().getToken());
        step.add("mac", SDKUtils.getGatewayId());
        step.add("code", code + "");
        sendScene("bind", step);
        return step;
    }

    /**
     * Result of scene control with a string code.
     */
    public TraceNode localSceneControlSS(final TraceNode relatedNode, String code) {
        TraceNode step = getBaseNode("localSceneControl", "local", TraceNodeType.SS, relatedNode);
        step.add("bId", "op");
        step.add("ts", String.valueOf(System.currentTimeMillis()));
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("tk", SDKRuntime.getInstance().getToken());
        step.add("mac", SDKUtils.getGatewayId());
        step.add("code", code);
        sendScene("bind", step);
        return step;
    }

    /**
     * Status start with the state in ipm param, using the same esDevRegister bId as scene init.
     */
    public TraceNode localSceneStatusSR(final int state, final TraceNode relatedNode) {
        TraceNode step = getBaseNode("localSceneStatus", "local", TraceNodeType.SR, relatedNode);
        Map<String, Integer> ipm = new HashMap<>(1);
        ipm.put("param", state);
        step.add("ipm", JSON.toJSONString(ipm));
        step.add("bId", "esDevRegister");
        step.add("ts", String.valueOf(System.currentTimeMillis()));
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("tk", SDKRuntime.getInstance().getToken());
        step.add("mac", SDKUtils.getGatewayId());
        sendScene("bind", step);
        return step;
    }

    /**
     * Client-send step of the status exchange.
     */
    public TraceNode localSceneStatusCS(final TraceNode relatedNode) {
        TraceNode step = getBaseNode("localSceneStatus", "local", TraceNodeType.CS, relatedNode);
        step.add("bId", "esDevRegister");
        step.add("ts", String.valueOf(System.currentTimeMillis()));
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("tk", SDKRuntime.getInstance().getToken());
        step.add("mac", SDKUtils.getGatewayId());
        sendScene("bind", step);
        return step;
    }

    /**
     * Client-receive step of the status exchange with bId esDevRegisterACK.
     */
    public TraceNode localSceneStatusCR(final int code, final TraceNode relatedNode) {
        TraceNode step = getBaseNode("localSceneStatus", "local", TraceNodeType.CR, relatedNode);
        step.add("bId", "esDevRegisterACK");
        step.add("ts", String.valueOf(System.currentTimeMillis()));
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("tk", SDKRuntime.getInstance().getToken());
        step.add("mac", SDKUtils.getGatewayId());
        step.add("code", code + "");
        sendScene("bind", step);
        return step;
    }

    /**
     * Result of the status exchange with a string code.
     */
    public TraceNode localSceneStatusSS(final TraceNode relatedNode, String code) {
        TraceNode step = getBaseNode("localSceneStatus", "local", TraceNodeType.SS, relatedNode);
        step.add("bId", "esDevRegisterACK");
        step.add("ts", String.valueOf(System.currentTimeMillis()));
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("tk", SDKRuntime.getInstance().getToken());
        step.add("mac", SDKUtils.getGatewayId());
        step.add("code", code);
        sendScene("bind", step);
        return step;
    }

    /**
     * Script download client-send: pipe "2", the from text in ipm msg, and the version placed
     * inside the args JSON rather than as a top-level ver.
     */
    public TraceNode localSceneScriptHttpCS(final String customId, final String from,
                                      final TraceNode relatedNode) {
        TraceNode step = getBaseNode("localSceneScriptHttp", "local", TraceNodeType.CS, relatedNode);
        step.add("bId", "sceneScriptDownLoad");
        step.setCustomTraceId(customId);
        step.add("ts", String.valueOf(System.currentTimeMillis()));
        step.add("tk", SDKRuntime.getInstance().getToken());
        step.add("mac", SDKUtils.getGatewayId());
        step.add("pipe", "2");
        Map<String, String> ipm = new HashMap<>(1);
        ipm.put("msg", from);
        step.add("ipm", JSON.toJSONString(ipm));

        Map<String, String> args = new HashMap<>(1);
        args.put("ver", VersionManager.getInstance().getSDKVersion());
        step.add("args", JSON.toJSONString(args));

        sendScene("bind", step);
        return step;
    }

    /**
     * Script download result: copies the related node's custom trace id, puts sceneId in ipm msg,
     * and records the version both as ver and inside args.
     */
    public TraceNode localSceneScriptHttpCR(final int code, final String sceneId,
                                            final TraceNode relatedNode) {
        TraceNode step = getBaseNode("localSceneScriptHttp", "local", TraceNodeType.CR, relatedNode);
        if (null != relatedNode) {
            step.setCustomTraceId(relatedNode.getCustomTraceId());
        }
        step.add("bId", "sceneScriptDownLoad");
        step.add("ts", String.valueOf(System.currentTimeMillis()));
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("tk", SDKRuntime.getInstance().getToken());
        step.add("mac", SDKUtils.getGatewayId());
        step.add("code", code + "");
        step.add("pipe", "2");
        Map<String, String> ipm = new HashMap<>(1);
        ipm.put("msg", sceneId);
        step.add("ipm", JSON.toJSONString(ipm));

        Map<String, String> args = new HashMap<>(1);
        args.put("ver", VersionManager.getInstance().getSDKVersion());
        step.add("args", JSON.toJSONString(args));

        sendScene("bind", step);
        return step;
    }

    /**
     * Upload-log client-send: unlike the other scene nodes it adds no mac field and carries the
     * version only inside args; tk comes only from getBaseNode.
     */
    public TraceNode localSceneUpLogHttpCS(final String customId, final String from,
                                      final TraceNode relatedNode) {
        TraceNode step = getBaseNode("localSceneUpLogHttp", "local", TraceNodeType.CS, relatedNode);
        step.add("bId", "uplog");
        step.setCustomTraceId(customId);
        Map<String, String> ipm = new HashMap<>(1);
        ipm.put("msg", from);
        step.add("ipm", JSON.toJSONString(ipm));
        step.add("ts", String.valueOf(System.currentTimeMillis()));

        Map<String, String> args = new HashMap<>(1);
        args.put("ver", VersionManager.getInstance().getSDKVersion());
        step.add("args", JSON.toJSONString(args));

        sendScene("bind", step);
        return step;
    }

    /**
     * Upload-log result with bId uplogAck; upLogSceneId goes to ipm msg, and the custom trace id
     * is copied from the related node when present.
     */
    public TraceNode localSceneUpLogHttpCR(final int code, final String upLogSceneId,
                                           final TraceNode relatedNode) {
        TraceNode step = getBaseNode("localSceneUpLogHttp", "local", TraceNodeType.CR, relatedNode);
        if (null != relatedNode) {
            step.setCustomTraceId(relatedNode.getCustomTraceId());
        }
        step.add("bId", "uplogAck");
        Map<String, String> ipm = new HashMap<>(1);
        ipm.put("msg", upLogSceneId);
        step.add("ipm", JSON.toJSONString(ipm));

        step.add("ts", String.valueOf(System.currentTimeMillis()));
        step.add("code", code + "");

        Map<String, String> args = new HashMap<>(1);
        args.put("ver", VersionManager.getInstance().getSDKVersion());
        step.add("args", JSON.toJSONString(args));

        sendScene("bind", step);
        return step;
    }

    /**
     * Scene report client-send with customId as its custom trace id.
     */
    public TraceNode localSceneReportHttpCS(final String customId, final TraceNode relatedNode) {
        TraceNode step = getBaseNode("localSceneReportHttp", "local", TraceNodeType.CS, relatedNode);
        step.add("bId", "edgeSceneReport");
        step.setCustomTraceId(customId);
        step.add("ts", String.valueOf(System.currentTimeMillis()));
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("tk", SDKRuntime.getInstance().getToken());
        step.add("mac", SDKUtils.getGatewayId());
        sendScene("bind", step);
        return step;
    }

    /**
     * Scene report result; copies the related node's custom trace id when present.
     */
    public TraceNode localSceneReportHttpCR(final int code, final TraceNode relatedNode) {
        TraceNode step = getBaseNode("localSceneReportHttp", "local", TraceNodeType.CR, relatedNode);
        if (null != relatedNode) {
            step.setCustomTraceId(relatedNode.getCustomTraceId());
        }
        step.add("bId", "edgeSceneReportAck");
        step.add("ts", String.valueOf(System.currentTimeMillis()));
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("tk", SDKRuntime.getInstance().getToken());
        step.add("mac", SDKUtils.getGatewayId());
        step.add("code", code + "");

        sendScene("bind", step);
        return step;
    }

    /**
     * Scene list client-send with customId as its custom trace id.
     */
    public TraceNode localSceneListHttpCS(final String customId, final TraceNode relatedNode) {
        TraceNode step = getBaseNode("localSceneListHttp", "local", TraceNodeType.CS, relatedNode);
        step.add("bId", "edgeSceneList");
        step.setCustomTraceId(customId);
        step.add("ts", String.valueOf(System.currentTimeMillis()));
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("tk", SDKRuntime.getInstance().getToken());
        step.add("mac", SDKUtils.getGatewayId());
        sendScene("bind", step);
        return step;
    }

    /**
     * Scene list result; copies the related node's custom trace id when present.
     */
    public TraceNode localSceneListHttpCR(final int code, final TraceNode relatedNode) {
        TraceNode step = getBaseNode("localSceneListHttp", "local", TraceNodeType.CR, relatedNode);
        if (null != relatedNode) {
            step.setCustomTraceId(relatedNode.getCustomTraceId());
        }
        step.add("bId", "edgeSceneListAck");
        step.add("ts", String.valueOf(System.currentTimeMillis()));
        step.add("ver", VersionManager.getInstance().getSDKVersion());
        step.add("tk", SDKRuntime.getInstance().getToken());
        step.add("mac", SDKUtils.getGatewayId());
        step.add("code", code + "");
        sendScene("bind", step);
        return step;
    }

    /**
     * Node with an empty bName, sent to the TraceImpl named ListSceneByGW rather than "bind". Its
     * custom trace id is copied from the related node when present, and scid, ipm and rrt are
     * added as empty strings.
     */
    public TraceNode getLocalSceneListCS(final TraceNode relatedNode) {
        TraceNode newNode = getBaseNode("", "local", TraceNodeType.CS, relatedNode);

        if(relatedNode != null) {
            newNode.setCustomTraceId(relatedNode.getCustomTraceId());
        }
        newNode.add("bId", "ListSceneByGW");
        newNode.add("sys", TraceNodeSystem.ESSDK.name());
        newNode.add("ts", String.valueOf(System.currentTimeMillis()));
        newNode.add("ver", VersionManager.getInstance().getSDKVersion());
        newNode.add("aId", SDKRuntime.getInstance().getAppId());
        newNode.add("scid",  "");
        newNode.add("ipm",  "");
        newNode.add("rrt",  "");

        sendScene("ListSceneByGW", newNode);
        return newNode;
    }

    /**
     * Same as getLocalSceneListCS plus the stringified code.
     */
    public TraceNode getLocalSceneListCR(final int code, final TraceNode relatedNode) {
        TraceNode newNode = getBaseNode("", "local", TraceNodeType.CR, relatedNode);

        if (null != relatedNode) {
            newNode.setCustomTraceId(relatedNode.getCustomTraceId());
        }
        newNode.add("bId", "ListSceneByGW");
        newNode.add("sys", TraceNodeSystem.ESSDK.name());
        newNode.add("ts", String.valueOf(System.currentTimeMillis()));
        newNode.add("ver", VersionManager.getInstance().getSDKVersion());
        newNode.add("aId", SDKRuntime.getInstance().getAppId());
        newNode.add("scid",  "");
        newNode.add("ipm",  "");
        newNode.add("rrt",  "");
        newNode.add("code", code + "");
        sendScene("ListSceneByGW", newNode);
        return newNode;
    }
}
