/*
 * Handles URLs that contain the resource directory path set through setResourceDirPath, at
 * priority 1. Until that path is set and non-blank, isNeedProcess rejects every URL.
 * processStaticUrl maps the directory with replaceResourceFilePath, then keeps host, path and the
 * fragment up to its "?". processExtendInfo merges the URL's query parameters and the fragment's
 * query parameters into a JSON string.
 */
package com.galdarix.uhome.uplus.page.trace.processor.impl;

import android.net.Uri;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.page.trace.analyzer.PageTraceAnalyzerHelper;
import com.galdarix.uhome.uplus.page.trace.processor.PageTraceUrlProcessor;
import com.galdarix.uhome.uplus.page.trace.util.PageTraceLog;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

/**
 * Resource file 类型Url处理
 */
public class ResourceUrlProcessor implements PageTraceUrlProcessor {

    private static final int PRIORITY = 1;

    private String dirPath;

    @Override
    public void setResourceDirPath(String resourceDir) {
        this.dirPath = resourceDir;
    }

    @Override
    public boolean isNeedProcess(String url) {
        // The match is a plain substring test, so the directory may appear anywhere in the URL,
        // not only as its prefix.
        if (UpBaseHelper.isBlank(dirPath)) {
            return false;
        }
        return url != null && url.contains(dirPath);
    }

    @Override
    public String processStaticUrl(String staticUrl) {
        if (UpBaseHelper.isBlank(staticUrl)) {
            return "";
        }
        // A blank result after replacing the directory part gives an empty string instead of a
        // parsed URL.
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

        // Same rule as the default processor: with "#/page?a=1" only "#/page" is kept, and a
        // fragment that starts with "?" is kept whole.
        final int optPos = encodedFragment.indexOf("?");
        if (optPos > 0) {
            final String tempPath = encodedFragment.substring(0, optPos);
            sb.append("#").append(tempPath);
        } else {
            sb.append("#").append(encodedFragment);
        }
        return sb.toString();
    }

    @Override
    public String processExtendInfo(String url, String extendInfo) {
        if (UpBaseHelper.isBlank(url)) {
            return extendInfo;
        }

        final Uri uri = Uri.parse(url);
        final Set<String> paramNames = uri.getQueryParameterNames();
        final String encodedFragment = uri.getEncodedFragment();
        if (PageTraceAnalyzerHelper.isNull(paramNames)) {
            return extendInfo;
        }
        final HashMap<String, String> paramsMap = PageTraceAnalyzerHelper.processUrl(extendInfo, uri);
        // Without a fragment, only the map from processUrl is serialized.
        if (UpBaseHelper.isBlank(encodedFragment)) {
            return new JSONObject(paramsMap).toString();
        }

        final int optPos = encodedFragment.indexOf("?");
        // Fragment parameters are read by re-parsing them under a fixed https address; they
        // replace same-named entries from the main query.
        if (optPos >= 0){
            try {
                String fragment = encodedFragment.substring(optPos + 1);
                Uri carUri = Uri.parse("https://www.app.example/index.html?" + fragment);
                Set<String> fragmentParams = carUri.getQueryParameterNames();
                if (fragmentParams != null) {
                    for (String item : fragmentParams) {
                        paramsMap.put(item, carUri.getQueryParameter(item));
                    }
                }
            } catch (IndexOutOfBoundsException e){
                // Logged at info level here, and the map built so far is still returned.
                PageTraceLog.logger().info("handle fragment error: " + e.getMessage(), e);
            }
        }

        return new JSONObject(paramsMap).toString();
    }

    /**
     * 获取资源文件目录路径
     * @return 文件路径
     */
    private String getFilePath() {
        // Returns "" when no directory has been set.
        return UpBaseHelper.isNotBlank(dirPath) ? dirPath : "";
    }

    @Override
    public int getPriority() {
        return PRIORITY;
    }
}
