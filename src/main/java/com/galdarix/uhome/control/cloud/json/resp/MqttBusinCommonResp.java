/*
 * Response that carries its business payload as a JSON string. parsePayload turns that string into
 * a BaseMqttPayload whose content is of the caller's class. It returns null in three cases: the
 * inherited error number is not RET_USDK_OK, the payload is null or blank, or parsing throws.
 */
package com.galdarix.uhome.control.cloud.json.resp;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.json.JSON;
import com.galdarix.library.json.TypeReference;
import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.resp.BaseMqttBusinCommonResp;
import com.galdarix.uhome.control.cloud.json.resp.bean.BaseMqttPayload;
import com.galdarix.uhome.usdk.base.api.ErrorConst;

/**
 * Desc:<br/> Mqtt Busin Common Response
 */
public class MqttBusinCommonResp extends BaseMqttBusinCommonResp {

    @JSONField(name = "payload")
    private String payload;//payload是字符串，是经过json转换成string的

    public MqttBusinCommonResp(){}

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    //将payload转换成用户定义的resp
    public <T> BaseMqttPayload<T> parsePayload(Class<T> clazz) {
        // The error number is checked first, so an error response gives null even when it has a
        // payload.
        if (getErrNo() != ErrorConst.RET_USDK_OK.getErrorId()) {
            return null;
        }

        // A null or blank payload gives null and parsing is never tried.
        if (StringUtil.isNullOrBlank(getPayload())) {
            return null;
        }

        try {
            // clazz is passed to the anonymous TypeReference so the content type T, which generics
            // do not keep at runtime, can be given to the parser.
            return JSON.parseObject(getPayload()
                    , new TypeReference<BaseMqttPayload<T>>(clazz) {
                    });
        } catch (Exception e) {
            // Parse errors are only logged at warning level, so callers receive the same null as
            // in the two earlier cases and cannot tell them apart.
            uSDKLogger.w("Parse payload failure e=%s", e.getMessage());
            return null;
        }
    }

}
