/*
 * Holds the process-wide trace state and does the sending. That state is the enable flags for
 * regular and DI tracing and a registry of TraceImpl instances by business id. The class also
 * generates span ids and provides add methods that fill common fields into a string map and pass
 * it to EventHandler. TraceNodeImpl.update calls genSpanId, which picks app or SDK rules that
 * build dotted ids such as "0.3" by reusing a related node's id, appending ".1" or adding one to
 * the last segment. DNS and net nodes bypass TraceImpl and are filled here directly.
 */
package com.galdarix.uhome.trace.service;

import android.content.Context;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.trace.event.EventHandler;
import com.galdarix.uhome.trace.util.TraceUtils;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.VersionManager;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class TraceService {

    /**
     * Holder class: the single instance is created when getInstance first touches it, and the
     * JVM's class initialization makes that thread-safe.
     */
    private static class SingletonFactory {
        private static TraceService sInstance = new TraceService();
    }

    /**
     * TraceImpl instances created with a generated trace id, keyed by root business id; a later
     * registration with the same id replaces the earlier one.
     */
    private final HashMap<String, TraceImpl> traceImplHashMap = new HashMap<>();
    /**
     * Both flags start enabled. The regular flag gates TraceImpl and addTraceNode, while the DI
     * flag gates only addDINode.
     */
    private final AtomicBoolean enableTrace = new AtomicBoolean(true);
    private AtomicBoolean enableDITrace = new AtomicBoolean(true);

    private TraceService() {
    }

    public static TraceService getInstance() {
        return SingletonFactory.sInstance;
    }

    public void registerTraceImpl(String businessId, TraceImpl traceImpl) {
        traceImplHashMap.put(businessId, traceImpl);
    }

    public boolean isTraceEnable() {
        return enableTrace.get();
    }

    public void setTraceEnable(final boolean trace) {
        enableTrace.set(trace);
    }

    public boolean isDITraceEnable() {
        return enableDITrace.get();
    }

    public void setDITraceEnable(final boolean trace) {
        enableDITrace.set(trace);
    }

    /**
     * Returns null rather than creating an instance when none is registered for businessId.
     */
    public TraceImpl getTraceImpl(String businessId) {
        TraceImpl traceImpl = traceImplHashMap.get(businessId);
        if (traceImpl == null) {
            // 通过Trace.createTrace(businessId)来初始化Trace
            uSDKLogger.e("no TraceImpl found in traceImplHashMap, App must call Trace.createTrace(businessId) first !!!");
            return null;
        }
        return traceImpl;
    }

    /**
     * 生成spanId
     *
     * @param node        TraceNodeImpl
     * @param sys         系统
     * @param lastAppCSNode 最后APP cs
     * @param lastSDKCSNode 最后SDK cs
     * @param lastSDKSRNode 最后SDK sr
     */
    void genSpanId(TraceNodeImpl node, TraceNodeSystem sys, TraceNode lastAppCSNode, TraceNode lastSDKCSNode, TraceNode lastSDKSRNode) {
        // APP uses the last app CS and last SDK SR, and USDK and ESSDK share the SDK rules. MODULE
        // gets no span id, which is later sent as an empty string.
        switch (sys) {
            case APP:
                genAppSpanId(node, lastAppCSNode, lastSDKSRNode);
                break;
            case USDK:
            case ESSDK:
                genSDKSpanId(node, lastSDKCSNode, lastSDKSRNode);
                break;
            case MODULE:
                break;
            default:
                uSDKLogger.w("genSpanId error with wrong sys <%s>", sys);
                break;
        }
    }

    /**
     * 生成app系统spanId
     *
     * @param node TraceNodeImpl
     */
    private synchronized void genAppSpanId(TraceNodeImpl node, TraceNode lastAppCSNode, TraceNode lastSDKSRNode) {
        // An app CS takes the last segment of its base id plus one, for example "0.3" to "0.4".
        // The base is the last app CS or the last SDK SR. With neither, the CS gets "0.1". With
        // both, the larger one by numeric comparison of segments is used, so "0.2.1" beats "0.2"
        // and "0.10" beats "0.9".
        if (node != null) {
            TraceNodeType step = node.getTraceNode().getType();
            int subId;
            String subPara, newSubPara;
            if (step != null) {
                switch (step) {
                    case CS:
                        if (lastAppCSNode == null) {
                            if (lastSDKSRNode == null) {
                                // 第一条记录
                                node.setSpanId("0.1");
                            } else {
                                // 有之前sdk,sr,srpanId,生成本条记录
                                String srSpanId = lastSDKSRNode.getSpanId();
                                // Example: SR span id "0.3" gives offset 2, prefix "0." and
                                // segment 3, so this CS becomes "0.4". An id without a dot gives
                                // offset 0, so "5" becomes "6".
                                int offset = srSpanId.lastIndexOf('.') + 1;
                                subPara = srSpanId.substring(offset);
                                newSubPara = srSpanId.substring(0, offset);
                                subId = Integer.parseInt(subPara);
                                node.setSpanId(newSubPara.concat(String.valueOf(subId + 1)));
                            }
                        } else {
                            if (lastSDKSRNode == null) {
                                // 有之前app,cs,srpanId,生成本条记录
                                String csSpanId = lastAppCSNode.getSpanId();
                                // Same increment on the last app CS id, for example "0.1.2" to
                                // "0.1.3".
                                int offset = csSpanId.lastIndexOf('.') + 1;
                                subPara = csSpanId.substring(offset);
                                newSubPara = csSpanId.substring(0, offset);
                                subId = Integer.parseInt(subPara);
                                node.setSpanId(newSubPara.concat(String.valueOf(subId + 1)));
                            } else {
                                // 有之前app,cs,csSpanId、sdk,sr,srpanId,生成本条记录
                                // 谁大取谁，兼容偏后发生的操作。
                                String csSpanId = lastAppCSNode.getSpanId();
                                String srSpanId = lastSDKSRNode.getSpanId();
                                // When the two ids compare equal, the SR id is kept.
                                if (compareSpanIds(csSpanId, srSpanId) > 0) {
                                    srSpanId = csSpanId;
                                }
                                int offset = srSpanId.lastIndexOf('.') + 1;
                                subPara = srSpanId.substring(offset);
                                newSubPara = srSpanId.substring(0, offset);
                                subId = Integer.parseInt(subPara);
                                node.setSpanId(newSubPara.concat(String.valueOf(subId + 1)));
                            }
                        }
                        break;

                    // An app CR reuses the span id of the CS it was linked to; without that link
                    // the span id stays unset.
                    case CR:
                        final TraceNode csNode = node.getTraceNode().getRelatedCSNode();
                        if (csNode != null) {
                            node.setSpanId(csNode.getSpanId());
                        } else {
                            uSDKLogger.e("genAppSpanId CR, but csNode is null!");
                        }
                        break;

                    // Other types, such as SR or SS from the app, get no span id.
                    default:
                        uSDKLogger.e("genAppSpanId type error!");
                        break;
                }
            }
        }
    }

    /**
     * Compares dotted ids segment by segment as integers, then by segment count, returning
     * negative, zero or positive like a comparator. Integer.parseInt throws NumberFormatException
     * on any segment that is not a number.
     */
    private static int compareSpanIds(String a, String b) {
        String[] as = a.split("\\.");
        String[] bs = b.split("\\.");
        int n = Math.min(as.length, bs.length);
        for (int i = 0; i < n; i++) {
            int c = Integer.compare(Integer.parseInt(as[i]), Integer.parseInt(bs[i]));
            if (c != 0) {
                return c;
            }
        }
        return Integer.compare(as.length, bs.length);
    }

    /**
     * 生成sdk系统spanId
     *
     * @param node TraceNodeImpl
     */
    private void genSDKSpanId(TraceNodeImpl node, TraceNode lastSDKCSNode, TraceNode lastSDKSRNode) {
        // Unlike the app rules, SDK ids come mainly from nodes linked to this node: the related
        // SR, the related CS and the inner SR.
        if (node != null) {
            TraceNodeType step = node.getTraceNode().getType();
            TraceNode csNode = node.getTraceNode().getRelatedCSNode();
            TraceNode srNode = node.getTraceNode().getRelatedSRNode();
            TraceNode innerSrNode = node.getTraceNode().getInnerSRNode();


            String subPara, newSubPara;
            int subId;

            if (step != null) {
                switch (step) {
                    case CS:
                        // cs只保存spanid
                        if (srNode != null) {
                            // A CS answering a related SR opens a child level, for example SR
                            // "0.2" gives CS "0.2.1".
                            node.setSpanId(srNode.getSpanId().concat(".1"));
                        } else {
                            // Without a related SR the CS follows a related CS, for example
                            // "0.2.1" to "0.2.2". With neither link the span id stays unset.
                            if (csNode != null) {
                                String csSpanId = csNode.getSpanId();
                                int offset = csSpanId.lastIndexOf('.') + 1;
                                subPara = csSpanId.substring(offset);
                                newSubPara = csSpanId.substring(0, offset);
                                subId = Integer.parseInt(subPara);
                                node.setSpanId(newSubPara.concat(String.valueOf(subId + 1)));
                            }
                        }
                        break;
                    case SR:
                        // SR priority: an inner SR is incremented, for example "0.2.1" to "0.2.2";
                        // otherwise a related CS id is reused. Failing both, the first SR gets
                        // "0.1" and later ones increment the last SDK SR.
                        if (innerSrNode != null) {
                            String srSpanId = innerSrNode.getSpanId();
                            int offset = srSpanId.lastIndexOf('.') + 1;
                            subPara = srSpanId.substring(offset);
                            newSubPara = srSpanId.substring(0, offset);
                            subId = Integer.parseInt(subPara);
                            node.setSpanId(newSubPara.concat(String.valueOf(subId + 1)));
                        } else if (csNode != null) {
                            node.setSpanId(csNode.getSpanId());
                        } else if (lastSDKSRNode == null) {
                            // 第一条记录
                            node.setSpanId("0.1");
                        } else {
                            String srSpanId = lastSDKSRNode.getSpanId();
                            int offset = srSpanId.lastIndexOf('.') + 1;
                            subPara = srSpanId.substring(offset);
                            newSubPara = srSpanId.substring(0, offset);
                            subId = Integer.parseInt(subPara);
                            node.setSpanId(newSubPara.concat(String.valueOf(subId + 1)));
                        }
                        break;
                    case CR:
                        // CR and SS close a span, so they reuse the id of the related CS or SR. A
                        // missing link leaves the span id unset.
                        if (csNode != null) {
                            node.setSpanId(csNode.getSpanId());
                        } else {
                            uSDKLogger.e("genSDKSpanId CR, but csNode is null!");
                        }
                        break;
                    case SS:
                        if (srNode != null) {
                            node.setSpanId(srNode.getSpanId());
                        } else {
                            uSDKLogger.e("genSDKSpanId SS, but srNode is null!");
                        }
                        break;
                    default:
                        uSDKLogger.e("genSDKSpanId type error!");
                        break;
                }
            }
        }
    }

    /**
     * Add DNS node
     *
     * @param bean Data
     * @return error code
     */
    public ErrorConst addDNSNode(HashMap<String, String> bean) {
        // Runs regardless of the enable flags. It overwrites bId, aId, tk and ts in the caller's
        // map, and a null token becomes an empty string.
        if (bean == null) {
            uSDKLogger.i("addDNSNode error : map is null");
            return ErrorConst.ERR_USDK_INVALID_PARAM;
        }

        bean.put("bId", "dns");
        final String appId = SDKRuntime.getInstance().getAppId();
        bean.put("aId", appId);

        String token = SDKRuntime.getInstance().getToken();
        if (token == null) {
            token = "";
        }
        bean.put("tk", token);
        bean.put("ts", String.valueOf(System.currentTimeMillis()));

        // The hash is taken before sending and identifies the map in the log without printing its
        // contents.
        final int hashCode = bean.hashCode();
        final ErrorConst ec = sendEvent("dns", bean);
        uSDKLogger.d("addDNSNode sendEvent map<%d> ret %s", hashCode, ec);
        return ec;
    }

    /**
     * Add Net node
     *
     * @param bean Data
     * @return error code
     */
    public ErrorConst addNetNode(HashMap<String, String> bean) {
        if (bean == null) {
            uSDKLogger.i("addNetNode error : map is null");
            return ErrorConst.ERR_USDK_INVALID_PARAM;
        }

        // Each net node gets a fresh trace id of its own, so net nodes are not linked to any
        // TraceImpl trace. Like DNS nodes, this runs regardless of the enable flags and overwrites
        // these keys in the caller's map.
        bean.put("uTraceId", TraceUtils.newTraceId());
        bean.put("bId", "net");
        final String appId = SDKRuntime.getInstance().getAppId();
        bean.put("aId", appId);
        bean.put("sys", TraceNodeSystem.USDK.name());
        bean.put("ts", String.valueOf(System.currentTimeMillis()));
        bean.put("ver", VersionManager.getInstance().getSDKVersion());
        final String uId = SDKRuntime.getInstance().getUserId();
        bean.put("uId", uId);
        final String uuid = SDKRuntime.getInstance().getUUID();
        bean.put("uuid", uuid);

        final int hashCode = bean.hashCode();
        final ErrorConst ec = sendEvent("net", bean);
        uSDKLogger.d("addNetNode sendEvent map<%d> ret %s", hashCode, ec);
        return ec;
    }

    /**
     * Add TraceNode
     *
     * @param bean Data
     * @return error code
     */
    public ErrorConst addTraceNode(String event, HashMap<String, String> bean) {
        // Sends the map as given under the event name, which TraceImpl maps from the root business
        // id.
        if (!isTraceEnable()) {
            uSDKLogger.i("addTraceNode error : MODULE_UNSTARTED");
            return ErrorConst.ERR_MODULE_UNSTARTED;
        }
        if (bean == null) {
            uSDKLogger.i("addTraceNode error : map is null");
            return ErrorConst.ERR_USDK_INVALID_PARAM;
        }

        final int hashCode = bean.hashCode();
        final ErrorConst ec = sendEvent(event, bean);
        uSDKLogger.d("addTraceNode sendEvent map<%d> ret %s", hashCode, ec);
        return ec;
    }

    /**
     * Add DI node
     *
     * @param bean Data
     * @return error code
     */
    public ErrorConst addDINode(HashMap<String, String> bean) {
        // Gated by the DI flag only; DI maps always go out under the "op" event.
        if (!isDITraceEnable()) {
            uSDKLogger.i("addDINode error : MODULE_UNSTARTED");
            return ErrorConst.ERR_MODULE_UNSTARTED;
        }
        if (bean == null) {
            uSDKLogger.i("addDINode error : map is null");
            return ErrorConst.ERR_USDK_INVALID_PARAM;
        }

        final int hashCode = bean.hashCode();
        final ErrorConst ec = sendEvent("op", bean);
        uSDKLogger.d("addDINode sendEvent map<%d> ret %s", hashCode, ec);
        return ec;
    }

    /**
     * Maps EventHandler's boolean result to RET_USDK_OK or ERR_INTERNAL, using the application
     * context from SDKRuntime.
     */
    private ErrorConst sendEvent(String event, HashMap<String, String> bean) {
        final Context ctx = SDKRuntime.getInstance().getContext();
        return EventHandler.getInstance().sendEvent(ctx, event, bean) ? ErrorConst.RET_USDK_OK : ErrorConst.ERR_INTERNAL;
    }
}
