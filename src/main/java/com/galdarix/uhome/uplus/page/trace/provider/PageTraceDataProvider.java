package com.galdarix.uhome.uplus.page.trace.provider;

/**
 * 页面打点数据的公共部分（应用、客户端），由页面打点管理使用。
 */
public interface PageTraceDataProvider {
}
