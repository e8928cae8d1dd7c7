package com.galdarix.uhome.uplus.page.trace.uploader;

/**
 * 页面打点上报结果的回调。
 */
public interface PageTraceReportDelegate {
}
