/*
 * Divider between rows of the multi-permission dialog list; DividerItemDecoration does all the
 * drawing for the given orientation.
 */
package com.galdarix.uhome.uppermission.widget;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * 多个权限弹框列表项之间的分隔线。
 */
public class Decoration extends DividerItemDecoration {
    public Decoration(Context context, int orientation) {
        super(context, orientation);
    }
}
