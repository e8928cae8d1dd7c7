/*
 * Content object whose only field is an error number, kept as a String and read from the key shown
 * below.
 */
package com.galdarix.uhome.control.cloud.json.resp.bean;

import com.galdarix.library.json.annotation.JSONField;

public class UmeshEmptyContent {
    /**
     * The same key appears in UmeshPairStateAndListContent, where it is also stored as a String.
     */
    @JSONField(name = "proxy2303ContentErrNo")
    private String contentErrNo;

    public String getContentErrNo() {
        return contentErrNo;
    }

    public void setContentErrNo(String contentErrNo) {
        this.contentErrNo = contentErrNo;
    }

    @Override
    public String toString() {
        return "UmeshEmptyContent{" +
                "contentErrNo='" + contentErrNo + '\'' +
                '}';
    }
}
