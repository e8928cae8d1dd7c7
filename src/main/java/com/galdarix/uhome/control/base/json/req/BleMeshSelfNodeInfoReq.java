/*
 * Holds a client id, a user id, a timeout and a trace id for a request whose protocol() returns
 * the literal "ble_mesh_self_node_info_req" instead of a ProtocolConst constant. All four fields
 * are set through unchecked setters, so strings default to null and timeout to 0.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

/**
 * Asks the cloud for this phone's own node in the user's BLE mesh network.
 */
public class BleMeshSelfNodeInfoReq extends BasicReq {

    /**
     * clientId and userId are independent strings; nothing here requires either to be non-empty.
     */
    @JSONField(name = "clientId")
    private String clientId;

    @JSONField(name = "userId")
    private String userId;

    @JSONField(name = "timeout")
    private int timeout;

    @JSONField(name = "traceId")
    private String traceId;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    @Override
    public String protocol() {
        return "ble_mesh_self_node_info_req";
    }

    @Override
    public String toString() {
        // Starts with super.toString(), so whatever BasicReq prints comes first, followed by the
        // four fields here with strings in single quotes.
        return "BleMeshSelfNodeInfoReq{" +
                super.toString() +
                ", clientId='" + clientId + '\'' +
                ", userId='" + userId + '\'' +
                ", timeout=" + timeout +
                ", traceId='" + traceId + '\'' +
                '}';
    }
}
