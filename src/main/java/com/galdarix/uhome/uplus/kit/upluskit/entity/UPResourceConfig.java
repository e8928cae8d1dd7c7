/*
 * Carries resource settings: a list of string maps for resources to preload, and a merged-download
 * switch that defaults to false.
 */
package com.galdarix.uhome.uplus.kit.upluskit.entity;

import java.util.List;
import java.util.Map;

public class UPResourceConfig {

    //预加载资源列表
    private List<Map<String,String>> preloadResourceList;

    //下载合包配置开关
    private boolean downloadPageMerge = false;

    public List<Map<String, String>> getPreloadResourceList() {
        return preloadResourceList;
    }

    public boolean isDownloadPageMerge() {
        return downloadPageMerge;
    }
}
