/*
 * Keeps a parsed android.net.Uri next to the raw url string it was created from. set swaps only
 * the parsed Uri, so originPageInfo keeps the first url until setOriginPageInfo changes it. The
 * getters rebuild pieces of the current Uri and skip parts that are null or empty. Query
 * parameters are read only from hierarchical uris.
 */
package com.galdarix.uhome.vdn.navigator;

import android.net.Uri;

import com.galdarix.uhome.vdn.util.Utils;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 页面地址。主体部分为 scheme://host/path#fragment（不含参数）；
 * originPageInfo 为调用方请求的原始地址，补丁改写地址后仍保留，除非补丁另行设置。
 */
public class PageUri {
    private Uri uri;
    private String originPageInfo;

    private PageUri(String url) {
        uri = Uri.parse(url);
        originPageInfo = url;
    }

    public static PageUri create(String url) {
        if (url == null) {
            throw new IllegalArgumentException("url is null");
        }
        return new PageUri(url);
    }

    /**
     * 改为另一个地址；originPageInfo 不变。
     */
    public void set(PageUri other) {
        // Only the reference is copied, so a later set on other replaces other's field and leaves
        // this one unchanged.
        uri = other.uri;
    }

    public void setOriginPageInfo(String originPageInfo) {
        this.originPageInfo = originPageInfo;
    }

    public String getOriginPageInfo() {
        return originPageInfo;
    }

    public String getScheme() {
        return uri.getScheme();
    }

    public String getHost() {
        return uri.getHost();
    }

    public String getMainPart() {
        StringBuilder sb = new StringBuilder(getPathPart());
        if (Utils.isNotEmptyString(uri.getFragment())) {
            sb.append('#').append(uri.getFragment());
        }
        return sb.toString();
    }

    /**
     * scheme://host/path，不含参数与 fragment。
     */
    public String getPathPart() {
        StringBuilder sb = new StringBuilder();
        if (Utils.isNotEmptyString(uri.getScheme())) {
            sb.append(uri.getScheme()).append("://");
        }
        if (Utils.isNotEmptyString(uri.getHost())) {
            sb.append(uri.getHost());
        }
        if (Utils.isNotEmptyString(uri.getPath())) {
            sb.append(uri.getPath());
        }
        return sb.toString();
    }

    /**
     * 地址参数（已解码），按出现顺序；同名参数取第一个。
     */
    public HashMap<String, String> getQuery() {
        LinkedHashMap<String, String> query = new LinkedHashMap<>();
        // Opaque uris, which have no slash after the scheme, are skipped because
        // getQueryParameterNames throws UnsupportedOperationException for them, so the returned
        // map is empty.
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                query.put(name, uri.getQueryParameter(name));
            }
        }
        return query;
    }

    public String getQueryAttribute(String key) {
        return uri.isHierarchical() ? uri.getQueryParameter(key) : null;
    }

    @Override
    public String toString() {
        return uri.toString();
    }
}
