package com.galdarix.uhome.uplus.page.trace.analyzer;

import android.net.Uri;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.page.trace.util.PageTraceLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 页面地址分析的公共方法，由各 Url 处理器使用。
 */
public final class PageTraceAnalyzerHelper {

    private PageTraceAnalyzerHelper() {
    }

    public static boolean isNull(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * The entries of extendInfo (a JSON object, may be blank) and the uri's query parameters; a
     * query parameter replaces an entry of the same name.
     */
    public static HashMap<String, String> processUrl(String extendInfo, Uri uri) {
        HashMap<String, String> params = new HashMap<>();
        if (UpBaseHelper.isNotBlank(extendInfo)) {
            try {
                JSONObject json = new JSONObject(extendInfo);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    params.put(key, json.optString(key));
                }
            } catch (JSONException e) {
                PageTraceLog.logger().warn("extendInfo is not a JSON object: " + extendInfo);
            }
        }
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }

    /**
     * A page of an installed package, e.g. file://{dir}/mPaaS/mall@1.0.0/index.html, becomes
     * file://mPaaS/mall@1.0.0/index.html: the folder part of the phone is left out of the page's
     * key. Other URLs, or a blank dir, are returned as they are.
     */
    public static String replaceResourceFilePath(String url, String resourceDir) {
        if (UpBaseHelper.isBlank(url) || UpBaseHelper.isBlank(resourceDir) || !url.contains(resourceDir)) {
            return url;
        }
        String dir = resourceDir.endsWith("/") ? resourceDir : resourceDir + "/";
        return url.contains(dir) ? url.replace(dir, "") : url.replace(resourceDir, "");
    }

    /**
     * Family management pages: their fragment names the family info, add-member or description
     * page.
     */
    public static boolean isFamilyManage(Uri uri) {
        String fragment = uri.getEncodedFragment();
        return fragment != null && (fragment.contains("familyinfo") || fragment.contains("addmember")
                || fragment.contains("description"));
    }

    /**
     * Scene store pages: their fragment names a detail page.
     */
    public static boolean isSceneStore(Uri uri) {
        String fragment = uri.getEncodedFragment();
        return fragment != null && fragment.contains("detail");
    }

    /**
     * The last segment of a path such as a fragment "/familyinfo/42?x=1" ("42"); its query is
     * not part of it.
     */
    public static String getLastPath(String path) {
        if (path == null) {
            return null;
        }
        String pathPart = withoutQuery(path);
        return pathPart.substring(pathPart.lastIndexOf('/') + 1);
    }

    /**
     * The path without its last segment, its query kept: "/familyinfo/42?x=1" gives
     * "/familyinfo?x=1".
     */
    public static String removeLastPath(String path) {
        if (path == null) {
            return null;
        }
        String pathPart = withoutQuery(path);
        int slash = pathPart.lastIndexOf('/');
        return (slash >= 0 ? pathPart.substring(0, slash) : "") + path.substring(pathPart.length());
    }

    private static String withoutQuery(String path) {
        int query = path.indexOf('?');
        return query >= 0 ? path.substring(0, query) : path;
    }
}
