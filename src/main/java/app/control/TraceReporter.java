package app.control;

import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;
import com.galdarix.uhome.usdk.base.api.ProtocolType;

import app.alarm.ErrorStringCallback;

public interface TraceReporter {
    void uploadTraceWithCallback(String deviceId,String traceId,String callBackTopic,int traceType,String traceName, int retCode, String retInfo, String reportJson, ProtocolType protocolType, ISimpleCallback simpleCallback);
    void uploadTrace(String deviceId,String traceId,int traceType,String traceName,String reportJson,ProtocolType protocolType, boolean isOTANet, TraceNode node, ErrorStringCallback callback);
}
