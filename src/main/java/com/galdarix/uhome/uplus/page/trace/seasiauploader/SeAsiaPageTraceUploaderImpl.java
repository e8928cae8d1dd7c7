package com.galdarix.uhome.uplus.page.trace.seasiauploader;

import android.content.Context;

import com.galdarix.uhome.uplus.page.trace.uploader.PageTraceUploader;

/**
 * 东南亚版的页面打点上传通道。
 */
public class SeAsiaPageTraceUploaderImpl implements PageTraceUploader {

    private final Context context;

    public SeAsiaPageTraceUploaderImpl(Context context) {
        this.context = context.getApplicationContext();
    }
}
