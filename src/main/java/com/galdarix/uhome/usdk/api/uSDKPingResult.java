package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.net.PingResult;
import com.galdarix.library.common.net.SinglePingResult;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The result of pinging one address, as the SDK hands it to apps.
 */
public class uSDKPingResult {

    public final PingResult result;

    public uSDKPingResult(PingResult result) {
        this.result = result;
    }

    public Integer getSendCount() {
        return result.getSendCount();
    }

    public Integer getReceiveCount() {
        return result.getReceiveCount();
    }

    public Double getAverageTimeCost() {
        return result.getAverageTimeCost();
    }

    /**
     * The reply of each packet by its sequence number; empty when no packet came back.
     */
    public Map<Integer, PingResultWrapper> getSequenceNumber2Result() {
        Map<Integer, PingResultWrapper> map = new LinkedHashMap<>();
        if (result == null || result.getSequenceNumber2Result() == null) {
            return map;
        }
        for (Map.Entry<Integer, SinglePingResult> entry : result.getSequenceNumber2Result().entrySet()) {
            map.put(entry.getKey(), new PingResultWrapper(entry.getValue()));
        }
        return map;
    }
}
