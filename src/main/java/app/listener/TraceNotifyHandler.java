/*
 * Builds a DI trace node from a ucom trace callback notify. The receive time is captured at once,
 * then building is handed to TraceUtils.lazyTrace as a lambda. The builder picks the business ID,
 * joins the notify's trace or creates a new DI trace, and attaches one node holding device,
 * platform, SDK version and user fields.
 */
package app.listener;

import android.os.Build;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.json.JSONObject;
import com.galdarix.uhome.control.base.json.notify.UcomTraceCbNotify;
import com.galdarix.uhome.trace.api.DITraceNode;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.service.TraceNodeSystem;
import com.galdarix.uhome.trace.util.TraceUtils;
import com.galdarix.uhome.usdk.base.api.VersionManager;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;

/**
 * 处理ucom上报的trace回调通知，生成打点节点
 */
public class TraceNotifyHandler extends NotifyHandler {
    public static final String DEFAULT_BID = "common";

    @Override
    public void handleReceive(BasicNotify notify) {

        uSDKLogger.d("UcomTraceCbNotifyHandler : %s", notify);

        // Captured here and passed into the lambda, so "ts" is the time of receipt whenever the
        // lambda actually runs.
        final long startTime = System.currentTimeMillis();
        TraceUtils.lazyTrace(() -> buildTraceNode((UcomTraceCbNotify) notify, startTime));
    }

    public final void buildTraceNode(UcomTraceCbNotify notify, long start) {
        // A null notify, including a failed-cast-free null, produces no node.
        if (notify == null) {
            return;
        }

        final String bId;

        // A null or empty bId falls back to DEFAULT_BID, "common", which is then used for both the
        // trace and the node.
        if (TextUtils.isEmpty(notify.getbId())) {
            bId = DEFAULT_BID;
        } else {
            bId = notify.getbId();
        }
        Trace trace;

        // Without a trace ID a fresh DI trace is created; otherwise the existing trace is joined
        // with that ID and the chosen bId.
        if (TextUtils.isEmpty(notify.getTraceId())) {
            trace = Trace.createDITrace();
        } else {
            trace = Trace.createTrace(notify.getTraceId(), bId);
        }

        // If neither factory returns a trace, nothing is recorded.
        if (trace == null) {
            return;
        }

        DITraceNode traceNode = new DITraceNode(bId, notify.getbName(), notify.getDevId(), String.valueOf(notify.getCode()),
                VersionManager.getInstance().getSDKVersion());
        traceNode.add("sys", TraceNodeSystem.USDK.name());
        traceNode.add("bId",bId);
        traceNode.add("prot",notify.getProt());
        // Joins brand and model with a bar, so brand "A" and model "B" give "A|B".
        traceNode.add("mdl",String.format("%s|%s",Build.BRAND,Build.MODEL));
        traceNode.add("mver",Build.VERSION.RELEASE);
        traceNode.add("subSys",notify.getSubSys());
        traceNode.add("bName",notify.getbName());
        traceNode.add("dId",notify.getDevId());
        traceNode.add("exp",notify.getExp());
        traceNode.add("code",String.valueOf(notify.getCode()));
        JSONObject object = new JSONObject();
        // A null uplus ID becomes an empty string, so the field is then {"typeid":""}.
        object.put("typeid",notify.getUplusId() == null ? "" : notify.getUplusId());
        traceNode.add("ipm",object.toJSONString());
        traceNode.add("span",notify.getSpan());
        traceNode.add("ts",""+start);
        traceNode.add("uId",SDKRuntime.getInstance().getUserId());
        traceNode.add("args",notify.getArgs());
        trace.addDITraceNode(traceNode);
    }
}
