package com.galdarix.uhome.uplus.page.trace.exporter;

/**
 * 导出页面打点记录，由页面打点管理使用。
 */
public interface PageTraceExporter {
}
