/*
 * Records one control operation for cloud tracing. The constructor saves the start time, the
 * network type and the operation's status. recordAck later adds the acknowledgement status, the
 * elapsed span and protocol details to an "opack" node and attaches it to the trace after a random
 * delay. A null trace makes the constructor and recordAck do nothing. params is one map shared by
 * the constructor, putParam and the deferred lambda.
 */
package app.trace;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.json.JSON;
import com.galdarix.uhome.trace.api.DITraceNode;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.service.TraceNodeSystem;
import com.galdarix.uhome.trace.util.TraceUtils;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.VersionManager;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import app.alarm.AbsControlDevice;
import app.control.BaseControlService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class CloudTraceRecord {

    public Trace trace;
    public String bizName;
    public AbsControlDevice operation;
    /**
     * Field initialisers run before the constructor's null check, so params exists even when trace
     * is null.
     */
    public Map<String, Object> params = new HashMap<>(10);
    public long startTime;
    public String nodeType;

    public CloudTraceRecord(Trace trace, String bizName, AbsControlDevice operation) {
        // Uses the current wall-clock time in milliseconds as the start time, the baseline for
        // span in recordAck.
        this(trace, bizName, operation, System.currentTimeMillis());
    }

    public void putParam(String key, Object value) {
        params.put(key, value);
    }

    public CloudTraceRecord(Trace trace, String bizName, AbsControlDevice operation, long ts) {
        // An early return leaves operation, startTime and nodeType at their defaults; recordAck
        // checks trace again, so those fields are never read in that case.
        if (null == trace) {
            return;
        }
        this.trace = trace;
        this.bizName = bizName;
        this.operation = operation;
        this.startTime = ts;
        BaseControlService service = operation.getControlService();
        nodeType = service.getNetworkType();
        // The status is stored twice, under the service-specific op key and under the fixed key
        // "OPBLEST".
        params.put(service.getOpListKey(), operation.getStatus().getValue());
        params.put("OPBLEST", operation.getStatus().getValue());
        uSDKLogger.d("traceId: %s, bName: %s, op: ts = %d", trace.getTraceId(), bizName, ts);
    }

    public void recordAck(uSDKError error, long ts) {
        if (null == trace) {
            return;
        }
        // The body runs later, after TraceUtils.getRandomDelaySeconds() seconds, so it reads
        // operation.getStatus() at that moment, not at the time of the call.
        TraceUtils.lazyTrace(() -> {
            uSDKLogger.d("traceId: %s, bName: %s, opack: ts = %d", trace.getTraceId(), bizName, ts);
            BaseControlService service = operation.getControlService();
            params.put(service.getAckListKey(), operation.getStatus().getValue());
            params.put("ACKBLEST", operation.getStatus().getValue());
            DITraceNode node = new DITraceNode("opack", bizName,
                operation.getDevId(),
                String.valueOf(error == null ? ErrorConst.ERR_INTERNAL.getErrorId() : error.getCode()),
                VersionManager.getInstance().getSDKVersion()
            );
            node.add("pipe", String.valueOf(service.getProtocolMode()));
            node.add("sys", TraceNodeSystem.USDK.name());
            node.add("ts", String.valueOf(ts));
            node.add("prot", service.getProtocolName(operation));
            // span is the ack time minus the start time, for example 1350 - 1000 gives "350".
            node.add("span", String.valueOf(ts - this.startTime));
            if (params.size() > 0) {
                // ipm carries every entry in params as one JSON string, including entries added
                // through putParam.
                node.add("ipm", JSON.toJSONString(params));
            }
            node.add("ntype", nodeType);
            trace.addDITraceNode(node);
        }, TraceUtils.getRandomDelaySeconds(), TimeUnit.SECONDS);
    }

}
