/*
 * Fallback URL processor that accepts every URL at priority 0, lower than the resource processor
 * (1) and the family manager and scene store processors (2). processStaticUrl reduces a URL to
 * host, path and the fragment without its query string. processExtendInfo builds a parameter map
 * from extendInfo and the URL, adds any query parameters found inside the fragment, and returns
 * the map as a JSON string.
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
 * 默认 Url 处理
 */
public class DefaultUrlProcessor implements PageTraceUrlProcessor {

    private static final int PRIORITY = 0;

    private String dirPath;

    @Override
    public void setResourceDirPath(String resourceDir) {
        this.dirPath = resourceDir;
    }

    @Override
    public boolean isNeedProcess(String url) {
        // Returns true for every input, including null or blank URLs.
        return true;
    }

    @Override
    public String processStaticUrl(String staticUrl) {
        if (UpBaseHelper.isBlank(staticUrl)) {
            return "";
        }
        final Uri uri = Uri.parse(staticUrl);
        final String encodedPath = uri.getPath();
        final String host = uri.getHost();

        final StringBuilder sb = new StringBuilder();
        // A URL without a host, such as a file path, contributes only its path.
        sb.append(host == null ? "" : host).append(encodedPath);

        final String encodedFragment = uri.getEncodedFragment();
        if (encodedFragment == null) {
            return sb.toString();
        }

        final int optPos = encodedFragment.indexOf("?");
        // Requires optPos > 0, so a fragment that starts with "?" is kept whole instead of being
        // cut to an empty path.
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
        // When isNull holds for the query name set, extendInfo is returned unchanged and the
        // fragment is never read.
        if (PageTraceAnalyzerHelper.isNull(paramNames)) {
            return extendInfo;
        }
        final HashMap<String, String> paramsMap = PageTraceAnalyzerHelper.processUrl(extendInfo, uri);
        if (UpBaseHelper.isBlank(encodedFragment)) {
            return new JSONObject(paramsMap).toString();
        }

        // Example: fragment "/detail?id=7" adds id=7; put replaces any same-named value taken from
        // the main query.
        final int optPos = encodedFragment.indexOf("?");
        if (optPos >= 0){
            try {
                // 将 fragment 中的参数拼到占位地址上解析
                String fragment = encodedFragment.substring(optPos + 1);
                // The fragment's query text is placed after the "?" of a fixed https address only
                // so that Uri can split it into named parameters.
                Uri carUri = Uri.parse("https://www.app.example/index.html?" + fragment);
                Set<String> fragmentParams = carUri.getQueryParameterNames();
                if (fragmentParams != null) {
                    for (String item : fragmentParams) {
                        paramsMap.put(item, carUri.getQueryParameter(item));
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                // On failure the error is logged and the map built so far is still returned.
                PageTraceLog.logger().error("handle fragment error: "+ e.getMessage(), e);
            }
        }

        return new JSONObject(paramsMap).toString();
    }

    /**
     * 获取资源文件目录路径
     * @return 文件路径
     */
    private String getFilePath() {
        return UpBaseHelper.isNotBlank(dirPath) ? dirPath : "";
    }

    @Override
    public int getPriority() {
        return PRIORITY;
    }
}
