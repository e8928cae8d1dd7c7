package com.galdarix.uhome.uplus.page.trace.model;

/**
 * 页面打点的一条数据。
 */
public class PageTraceClickModel {
}
