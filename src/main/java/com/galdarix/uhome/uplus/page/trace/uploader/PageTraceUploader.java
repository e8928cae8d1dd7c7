package com.galdarix.uhome.uplus.page.trace.uploader;

/**
 * 上传页面打点数据的通道，由应用提供。
 */
public interface PageTraceUploader {
}
