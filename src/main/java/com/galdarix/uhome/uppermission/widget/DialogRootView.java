/*
 * Root layout of the permission dialogs. It forwards configuration changes, such as rotation or a
 * size change, to a listener so the dialog can lay out its window again.
 */
package com.galdarix.uhome.uppermission.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 权限弹框的根布局：配置（屏幕方向、尺寸）变化时通知弹框重新调整窗口。
 */
public class DialogRootView extends LinearLayout {
    private ConfigChangeListener configChangeListener;

    public DialogRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setConfigChangeListener(ConfigChangeListener listener) {
        this.configChangeListener = listener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // The layout handles the change first, then the optional listener runs.
        super.onConfigurationChanged(newConfig);
        if (configChangeListener != null) {
            configChangeListener.onConfigChange();
        }
    }

    public interface ConfigChangeListener {
        void onConfigChange();
    }
}
