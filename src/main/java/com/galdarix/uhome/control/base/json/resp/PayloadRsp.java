package com.galdarix.uhome.control.base.json.resp;

import com.galdarix.library.json.annotation.JSONField;

import java.util.Map;

/**
 * Payload of an umesh switch reply: its content entries are copied into the error on failure.
 */
public class PayloadRsp {

    @JSONField(name = "content")
    public Map<String, Object> content;
}
