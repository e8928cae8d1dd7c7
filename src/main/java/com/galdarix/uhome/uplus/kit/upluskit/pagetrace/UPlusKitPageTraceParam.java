/*
 * Mutable holder for the single uploader handed to page tracing. It is null until setUploader runs
 * and is passed on as is.
 */
package com.galdarix.uhome.uplus.kit.upluskit.pagetrace;

import com.galdarix.uhome.uplus.page.trace.uploader.PageTraceUploader;

/**
 * 页面打点的初始化参数。
 */
public class UPlusKitPageTraceParam {

    private PageTraceUploader uploader;

    public PageTraceUploader getUploader() {
        return uploader;
    }

    public void setUploader(PageTraceUploader uploader) {
        this.uploader = uploader;
    }
}
