package com.galdarix.uhome.uplus.page.trace.analyzer;

/**
 * 把页面地址分析为页面标识，由页面打点管理使用。
 */
public interface PageTraceAnalyzer {
}
