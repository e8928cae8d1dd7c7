package com.galdarix.uhome.uplus.page.trace.analyzer;

/**
 * 把页面地址分析为页面标识，由页面打点管理使用。
 */
public interface PageTraceAnalyzer {

    /**
     * 资源包目录，其下页面的标识不含该目录。
     */
    void setResourceDirPath(String resourceDir);

    /**
     * 页面标识（静态地址）。
     */
    String analyzeStaticUrl(String url);

    /**
     * 页面地址中的参数并入扩展信息（JSON）。
     */
    String analyzeExtendInfo(String url, String extendInfo);
}
