/*
 * Handles scene-store URLs, as judged by PageTraceAnalyzerHelper.isSceneStore, at priority 2. For
 * fragments containing "detail", processStaticUrl drops the trailing segment so the static URL has
 * no per-scene part, and processExtendInfo records that segment as scene_id. Other fragments pass
 * through whole, query included.
 */
package com.galdarix.uhome.uplus.page.trace.processor.impl;

import android.net.Uri;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.page.trace.analyzer.PageTraceAnalyzerHelper;
import com.galdarix.uhome.uplus.page.trace.processor.PageTraceUrlProcessor;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

/**
 * StoreUrl处理器
 */
public class SceneStoreUrlProcessor implements PageTraceUrlProcessor {

    private static final int PRIORITY = 2;

    private String dirPath;

    @Override
    public void setResourceDirPath(String resourceDir) {
        this.dirPath = resourceDir;
    }

    @Override
    public boolean isNeedProcess(String url) {
        if (UpBaseHelper.isBlank(url)) {
            return false;
        }
        final Uri uri = Uri.parse(url);
        return PageTraceAnalyzerHelper.isSceneStore(uri);
    }

    @Override
    public String processStaticUrl(String staticUrl) {
        if (UpBaseHelper.isBlank(staticUrl)) {
            return "";
        }
        // Maps the resource directory through replaceResourceFilePath; blank dirPath is passed as
        // "".
        final String replaceUrl = PageTraceAnalyzerHelper.replaceResourceFilePath(staticUrl, getFilePath());
        if (UpBaseHelper.isBlank(replaceUrl)) {
            return "";
        }
        final Uri uri = Uri.parse(replaceUrl);
        final String encodedPath = uri.getPath();
        final String host = uri.getHost();

        final StringBuilder sb = new StringBuilder();
        sb.append(host == null ? "" : host).append(encodedPath);

        final String encodedFragment = uri.getEncodedFragment();

        if (encodedFragment == null) {
            return sb.toString();
        }
        // A substring test, so "/details/42" matches as well as "/detail/42"; either way the last
        // segment "42" is not "detail" and is removed, while a fragment ending in "/detail" is
        // kept whole.
        if (encodedFragment.contains("detail")) {
            final String lastPath = PageTraceAnalyzerHelper.getLastPath(encodedFragment);
            if (!UpBaseHelper.equals(lastPath, "detail")) {
                final String afterRemovePath = PageTraceAnalyzerHelper.removeLastPath(encodedFragment);
                sb.append("#").append(afterRemovePath);
                return sb.toString();
            }
        }
        sb.append("#").append(encodedFragment);
        return sb.toString();
    }

    @Override
    public String processExtendInfo(String url, String extendInfo) {
        if (UpBaseHelper.isBlank(url)) {
            return extendInfo;
        }
        final Uri uri = Uri.parse(url);
        final Set<String> paramNames = uri.getQueryParameterNames();
        // Uses the decoded fragment, unlike processStaticUrl, which reads the encoded one.
        final String encodedFragment = uri.getFragment();
        if (PageTraceAnalyzerHelper.isNull(paramNames)) {
            return extendInfo;
        }

        final HashMap<String, String> paramsMap = PageTraceAnalyzerHelper.processUrl(extendInfo, uri);

        if (UpBaseHelper.isBlank(encodedFragment)) {
            return new JSONObject(paramsMap).toString();
        }

        if (encodedFragment.contains("detail")) {
            final String lastPath = PageTraceAnalyzerHelper.getLastPath(encodedFragment);
            // For "/detail/42" this puts scene_id "42", replacing any scene_id from the query.
            if (!UpBaseHelper.equals(lastPath, "detail")) {
                paramsMap.put("scene_id", lastPath);
            }
        }

        return new JSONObject(paramsMap).toString();
    }

    /**
     * 获取资源文件目录路径
     * @return 文件路径
     */
    private String getFilePath() {
        // Returns "" instead of null when no directory has been set.
        return UpBaseHelper.isNotBlank(dirPath) ? dirPath : "";
    }

    @Override
    public int getPriority() {
        return PRIORITY;
    }
}
