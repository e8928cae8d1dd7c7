/*
 * Contract for a component that declares which page addresses it serves and opens a given Page
 * with a context.
 */
package com.galdarix.uhome.vdn.launcher;

import android.content.Context;

import com.galdarix.uhome.vdn.navigator.Page;

import java.util.List;
import java.util.Map;

/**
 * 页面启动器。getHandledPaths 以 scheme 为键，值为处理的页面地址（不含参数）；
 * 空串表示处理该 scheme 下的所有页面。
 */
public interface PageLauncher {
    Map<String, List<String>> getHandledPaths();

    void launchPage(Context context, Page page);
}
