/*
 * Holds one navigation request: a PageUri parsed from the url, a 64-bit flag and the current
 * Stage. Stage changes go through moveToStage, which also sets a moved mark. takeStageMoved reads
 * and clears that mark, so a caller can tell whether anything moved the page between two checks.
 * toVdnBundle packs the address, the original address, the full flag and the decoded query
 * parameters under the KEY_ constants, which VdnHelper reads back on the receiving side.
 */
package com.galdarix.uhome.vdn.navigator;

import android.os.Bundle;

import java.util.Map;

/**
 * 一次页面跳转：地址、跳转标志与所处阶段。
 * 标志的低 32 位为 Intent 标志，由启动器加到启动 Intent 上。
 */
public class Page {
    public static final String KEY_PAGE_URL = "KEY_PAGE_URL";
    public static final String KEY_PAGE_ORIGIN_URL = "KEY_PAGE_ORIGIN_URL";
    public static final String KEY_PAGE_FLAG = "KEY_PAGE_FLAG";
    public static final String KEY_PAGE_PARAMETER = "KEY_PAGE_PARAMETER";

    private final PageUri uri;
    private final long flag;
    private Stage stage = Stage.VDNS;
    private boolean stageMoved;

    public Page(String url, long flag) {
        this.uri = PageUri.create(url);
        this.flag = flag;
    }

    public PageUri getUri() {
        return uri;
    }

    public String getOriginUrl() {
        return uri.getOriginPageInfo();
    }

    public int getIntentFlag() {
        // The mask keeps the low 32 bits and the cast then wraps them to an int, so flag
        // 0x1_8000_0000 gives 0x8000_0000, which is negative as an int.
        return (int) (flag & 0xFFFFFFFFL);
    }

    public Stage getStage() {
        return stage;
    }

    public void moveToStage(Stage stage) {
        this.stage = stage;
        this.stageMoved = true;
    }

    /**
     * 返回自上次调用以来页面是否被移动过阶段，并清除该记录。
     */
    public boolean takeStageMoved() {
        boolean moved = stageMoved;
        stageMoved = false;
        return moved;
    }

    /**
     * 交给被打开页面的信息：当前地址、原始地址、标志与地址参数。
     */
    public Bundle toVdnBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PAGE_URL, uri.toString());
        bundle.putString(KEY_PAGE_ORIGIN_URL, getOriginUrl());
        bundle.putLong(KEY_PAGE_FLAG, flag);
        Bundle parameter = new Bundle();
        for (Map.Entry<String, String> entry : uri.getQuery().entrySet()) {
            parameter.putString(entry.getKey(), entry.getValue());
        }
        bundle.putBundle(KEY_PAGE_PARAMETER, parameter);
        return bundle;
    }

    @Override
    public String toString() {
        return "Page{uri=" + uri + ", origin=" + getOriginUrl() + ", flag=" + flag + ", stage=" + stage + "}";
    }
}
