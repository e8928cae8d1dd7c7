package com.galdarix.uhome.uplus.page.trace.database;

/**
 * 页面打点记录的存储，由页面打点管理使用。
 */
public interface PageTraceDatabase {
}
