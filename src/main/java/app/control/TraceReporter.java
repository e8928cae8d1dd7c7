/*
 * Contract for two device calls addressed by host, port, token and security under a ProtocolType:
 * trying to set a device's gateway and port, and querying its bind info, each answering through a
 * callback.
 */
package app.control;

import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;
import com.galdarix.uhome.usdk.base.api.ProtocolType;

import app.alarm.ErrorStringCallback;

public interface TraceReporter {
    void trySetDeviceGatewayAndPort(String devId,String uplusId,String host,int port,String gateway, int gatewayPort, String token, String security, ProtocolType protocolType, ISimpleCallback callback);
    void queryBindInfo(String devId,String host,int port,String token,String security,ProtocolType protocolType, boolean traceEnable, TraceNode parentNode, ErrorStringCallback callback);
}
