/*
 * Stores a CloudStrategyDTO payload but never returns it whole. Four getters each reach into it
 * for one part: the device strategy, the BLERSSIStrategy, the QCRSSIStrategy or the swShortId
 * list.
 */
package com.galdarix.library.sumhttp.response;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.library.sumhttp.bean.dto.CloudStrategyDTO;
import com.galdarix.library.sumhttp.bean.dto.StrategyDto;
import com.galdarix.uhome.usdk.base.api.BLERSSIStrategy;
import com.galdarix.uhome.usdk.base.api.QCRSSIStrategy;

import java.util.List;

/**
 * The cloud's configuration and signal strategies for this app and SDK version.
 */
public class DeviceStrategyResponse extends CommonResponse {

    @JSONField(name = "payload")
    private CloudStrategyDTO payload;

    /**
     * payload has a setter but no getter, so any reads go through the accessors below.
     */
    public void setPayload(CloudStrategyDTO payload) {
        this.payload = payload;
    }

    /**
     * Each accessor returns null when payload is null, so a caller cannot tell a missing payload
     * from a payload whose part is null.
     */
    public StrategyDto getDeviceStrategy() {
        return payload == null ? null : payload.getStrategy();
    }

    public BLERSSIStrategy getBLERSSIStrategy() {
        return payload == null ? null : payload.getBleRSSIStrategy();
    }

    public QCRSSIStrategy getQCRSSIStrategy() {
        return payload == null ? null : payload.getQcRSSIStrategy();
    }

    /**
     * Hands back whatever list payload returns; this class makes no copy of it.
     */
    public List<String> getSwShortIdList() {
        return payload == null ? null : payload.getSwShortIdList();
    }

    @Override
    public String toString() {
        return "DeviceStrategyResponse{retCode=" + getRetCode() + ", retInfo=" + getRetInfo() + ", payload=" + payload + '}';
    }
}
