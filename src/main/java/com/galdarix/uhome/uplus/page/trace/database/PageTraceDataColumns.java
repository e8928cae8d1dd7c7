package com.galdarix.uhome.uplus.page.trace.database;

/**
 * 页面打点数据表的列名。
 */
public interface PageTraceDataColumns {
}
