package com.galdarix.uhome.uplus.page.trace.exporter;

import io.reactivex.Observable;

/**
 * 导出页面打点记录，由页面打点管理使用。
 */
public interface PageTraceExporter {

    /**
     * 把打点记录导出到目录 path 下的新文件；sessionId 不为空时只导出该 session 的记录。
     */
    Observable<Boolean> exportPageTraces(String path, String sessionId);

    /**
     * 把上报记录导出到目录 path 下的新文件；sessionId 不为空时只导出该 session 的记录。
     */
    Observable<Boolean> exportUploadList(String path, String sessionId);
}
