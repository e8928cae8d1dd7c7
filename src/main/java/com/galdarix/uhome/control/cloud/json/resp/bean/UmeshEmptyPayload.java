/*
 * Payload variant of BaseUmeshPairPayload whose JSON "content" key is bound to an
 * UmeshEmptyContent, exposed through a getter and setter.
 */
package com.galdarix.uhome.control.cloud.json.resp.bean;

import com.galdarix.library.json.annotation.JSONField;

public class UmeshEmptyPayload extends BaseUmeshPairPayload {

    @JSONField(name = "content")
    private UmeshEmptyContent content;

    public UmeshEmptyContent getContent() {
        return content;
    }

    public void setContent(UmeshEmptyContent content) {
        this.content = content;
    }
}
