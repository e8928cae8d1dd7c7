package com.galdarix.uhome.uplus.page.trace.scheduler;

/**
 * 页面打点任务的调度器。
 */
public interface PageTraceScheduler {
}
