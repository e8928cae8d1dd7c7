/*
 * Stores a Page bundle in an Intent extra under one key and reads its fields back on the receiving
 * side. Each getter tolerates a null intent or a missing bundle: getPageUrl gives null,
 * getPageFlag gives 0 and getPageParameter gives a fresh empty Bundle.
 */
package com.galdarix.uhome.vdn.util;

import android.content.Intent;
import android.os.Bundle;

import com.galdarix.uhome.vdn.navigator.Page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 启动器与被打开页面之间传递页面信息（VDN bundle）的工具。
 */
public final class VdnHelper {
    public static final String KEY_VDN_BUNDLE = "com.galdarix.uhome.vdn.KEY_VDN_BUNDLE";

    private VdnHelper() {
    }

    public static List<String> asList(String... items) {
        List<String> list = new ArrayList<>();
        // Returns a new ArrayList rather than a fixed-size Arrays.asList view, so callers can add
        // to it.
        Collections.addAll(list, items);
        return list;
    }

    public static void setVdnBundle(Intent intent, Bundle vdnBundle) {
        intent.putExtra(KEY_VDN_BUNDLE, vdnBundle);
    }

    public static Bundle getVdnBundle(Intent intent) {
        return intent == null ? null : intent.getBundleExtra(KEY_VDN_BUNDLE);
    }

    /**
     * 页面地址参数；没有时为空 Bundle。
     */
    public static Bundle getPageParameter(Intent intent) {
        Bundle vdnBundle = getVdnBundle(intent);
        Bundle parameter = vdnBundle == null ? null : vdnBundle.getBundle(Page.KEY_PAGE_PARAMETER);
        return parameter == null ? new Bundle() : parameter;
    }

    public static String getPageUrl(Intent intent) {
        Bundle vdnBundle = getVdnBundle(intent);
        return vdnBundle == null ? null : vdnBundle.getString(Page.KEY_PAGE_URL);
    }

    public static long getPageFlag(Intent intent) {
        Bundle vdnBundle = getVdnBundle(intent);
        // getLong also returns 0 when the bundle is present but has no flag key.
        return vdnBundle == null ? 0L : vdnBundle.getLong(Page.KEY_PAGE_FLAG);
    }
}
