/*
 * Adds a JSON payload to the common retCode and retInfo envelope; toString logs all three.
 */
package com.galdarix.uhome.mesh.http;

import com.galdarix.library.json.JSONObject;
import com.galdarix.library.sumhttp.response.CommonResponse;

/**
 * Reply of the user-group calls; payload carries the new group's devId.
 */
public class CreateGroupResponse extends CommonResponse {

    /**
     * The payload is kept as a raw JSONObject so that each caller reads its own keys from it.
     */
    public JSONObject payload;

    public JSONObject getPayload() {
        return payload;
    }

    public void setPayload(JSONObject payload) {
        this.payload = payload;
    }

    @Override
    public String toString() {
        return "CreateGroupResponse{retCode=" + getRetCode() + ", retInfo=" + getRetInfo() + ", payload=" + payload + '}';
    }
}
