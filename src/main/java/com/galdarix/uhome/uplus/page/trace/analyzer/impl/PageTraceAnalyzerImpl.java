/*
 * Routes each page url to one of four url processors and returns that processor's result.
 * setResourceDirPath passes the directory to all of them, and both analyze methods pick a
 * processor through findProcessor.
 */
package com.galdarix.uhome.uplus.page.trace.analyzer.impl;

import com.galdarix.uhome.uplus.page.trace.analyzer.PageTraceAnalyzer;
import com.galdarix.uhome.uplus.page.trace.processor.PageTraceUrlProcessor;
import com.galdarix.uhome.uplus.page.trace.processor.impl.DefaultUrlProcessor;
import com.galdarix.uhome.uplus.page.trace.processor.impl.FamilyManagerUrlProcessor;
import com.galdarix.uhome.uplus.page.trace.processor.impl.ResourceUrlProcessor;
import com.galdarix.uhome.uplus.page.trace.processor.impl.SceneStoreUrlProcessor;

import java.util.Arrays;
import java.util.List;

/**
 * 页面地址分析：由需要处理该地址的、优先级最高的 Url 处理器处理（默认处理器处理所有地址）。
 */
public class PageTraceAnalyzerImpl implements PageTraceAnalyzer {

    /**
     * List order settles ties: with equal priorities the earlier processor is kept.
     */
    private final List<PageTraceUrlProcessor> processors = Arrays.asList(new DefaultUrlProcessor(),
            new ResourceUrlProcessor(), new FamilyManagerUrlProcessor(), new SceneStoreUrlProcessor());

    @Override
    public void setResourceDirPath(String resourceDir) {
        for (PageTraceUrlProcessor processor : processors) {
            processor.setResourceDirPath(resourceDir);
        }
    }

    @Override
    public String analyzeStaticUrl(String url) {
        return findProcessor(url).processStaticUrl(url);
    }

    @Override
    public String analyzeExtendInfo(String url, String extendInfo) {
        return findProcessor(url).processExtendInfo(url, extendInfo);
    }

    /**
     * Returns null if no processor accepts the url, and both analyze methods call the result
     * directly, so at least one must accept every url.
     */
    private PageTraceUrlProcessor findProcessor(String url) {
        PageTraceUrlProcessor found = null;
        for (PageTraceUrlProcessor processor : processors) {
            // Strict > keeps the first of equal priorities; e.g. if two processors accept a url
            // with priorities 1 and 2, the one with 2 wins.
            if (processor.isNeedProcess(url) && (found == null || processor.getPriority() > found.getPriority())) {
                found = processor;
            }
        }
        return found;
    }
}
