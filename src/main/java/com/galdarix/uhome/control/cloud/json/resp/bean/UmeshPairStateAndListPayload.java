/*
 * Payload variant of BaseUmeshPairPayload binding the JSON "content" key to an
 * UmeshPairStateAndListContent.
 */
package com.galdarix.uhome.control.cloud.json.resp.bean;

import com.galdarix.library.json.annotation.JSONField;

public class UmeshPairStateAndListPayload extends BaseUmeshPairPayload {

    @JSONField(name = "content")
    private UmeshPairStateAndListContent content;

    public UmeshPairStateAndListContent getContent() {
        return content;
    }

    public void setContent(UmeshPairStateAndListContent content) {
        this.content = content;
    }

    @Override
    public String toString() {
        // Shows only content, through its own toString; fields inherited from the base class are
        // left out.
        return "UmeshPairStateAndListPayload{" +
                "content=" + content +
                '}';
    }
}
