/*
 * Implementations report through isNeedProcess which urls they handle and rank themselves through
 * getPriority; setResourceDirPath takes a directory path separately from processing.
 */
package com.galdarix.uhome.uplus.page.trace.processor;

/**
 * 把页面地址处理为页面标识（静态地址）和扩展信息；优先级高的处理器先于低的被选用。
 */
public interface PageTraceUrlProcessor {

    void setResourceDirPath(String resourceDir);

    boolean isNeedProcess(String url);

    String processStaticUrl(String staticUrl);

    String processExtendInfo(String url, String extendInfo);

    int getPriority();
}
