/*
 * Base for the permission dialogs: a dialog that cannot be cancelled, sized from the Activity's
 * display and docked at the bottom. onCreate locks cancelling and, while the Activity is alive,
 * listens for layout changes on its content view; a dismiss listener removes that listener again.
 * show, content size changes and configuration changes all lead to updateWindowAttributes, and
 * exceptions from showing or resizing are logged rather than thrown. Subclasses send tracing
 * events through dialogShowTrace and dialogClickTrace, built from the shared key constants.
 */
package com.galdarix.uhome.uppermission.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.gyf.immersionbar.ImmersionBar;
import com.galdarix.uhome.uplus.upsystem.UpSystemUtils;
import com.galdarix.uhome.uppermission.log.UpPermissionLog;
import com.galdarix.uhome.uppermission.trace.TraceUtil;

import java.util.HashMap;
import java.util.Map;

public class PermissionDialog extends Dialog implements View.OnLayoutChangeListener, DialogInterface.OnDismissListener {
    private View contentView;
    /**
     * The last seen content width and height. The -1 values make the first layout callback count
     * as a change.
     */
    final int[] lastSize = {-1, -1};
    private Activity context;
    /**
     * Assigned by subclasses in their onCreate; nothing in this class reads it.
     */
    protected DialogRootView rootView;

    protected static final String EVENT_TRACE_SHOW = "MB34844";
    protected static final String EVENT_TRACE_CLICK = "MB34845";
    protected static final String KEY_TRACE_MULTI = "multi_permission";
    protected static final String KEY_TRACE_NAME = "permission_name";
    protected static final String KEY_TRACE_BTN_TEXT = "click";
    protected static final String KEY_TRACE_FILTER = "filter";
    protected static final String KEY_TRACE_CONTENT = "text";
    /**
     * Separator used when subclasses join permission titles into one trace value.
     */
    protected static final String TRACE_SPLIT = "!";
    protected static final String VALUE_TRACE_DISAGREE = "未同意权限";
    protected static final String VALUE_TRACE_MULTI_FALSE = "否";
    protected static final String VALUE_TRACE_MULTI_TRUE = "是";

    public PermissionDialog(Activity context, int theme) {
        super(context, theme);
        this.context = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses may relax these after calling super.onCreate, as the location dialog does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        layoutChangeListener();
    }

    @Override
    public void show() {
        try {
            // Window attributes are applied after super.show, once the window is showing.
            super.show();
            updateWindowAttributes();
        } catch (Exception e) {
            UpPermissionLog.logger().error("show permission dialog error", e);
        }
    }

    protected void layoutChangeListener() {
        // A missing, finishing or destroyed Activity skips registration, and then no dismiss
        // listener is set either.
        if (context == null || context.isFinishing() || context.isDestroyed()) {
            return;
        }
        contentView = context.findViewById(android.R.id.content);
        if (contentView == null) {
            return;
        }
        contentView.addOnLayoutChangeListener(this);
        // A Dialog keeps one dismiss listener, so this replaces any set earlier and is replaced by
        // any set later.
        this.setOnDismissListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        contentView.removeOnLayoutChangeListener(this);
    }

    public void onLayoutChange(View v,
                               int left,
                               int top,
                               int right,
                               int bottom,
                               int oldLeft,
                               int oldTop,
                               int oldRight,
                               int oldBottom) {
        // Compares the content view's own size with lastSize, not the callback bounds. A layout
        // pass that keeps the same width and height does not touch the window.
        int currentWidth = contentView.getWidth();
        int currentHeight = contentView.getHeight();
        PermissionDialog$_lancet.com_galdarix_uhome_uplog_hook_LogSysTool_error("onLayoutChange", "PermissionDialog onLayoutChange");
        if (lastSize[0] != currentWidth || lastSize[1] != currentHeight) {
            lastSize[0] = currentWidth;
            lastSize[1] = currentHeight;
            UpPermissionLog.logger().error("PermissionDialog onLayoutChange");
            PermissionDialog$_lancet.com_galdarix_uhome_uplog_hook_LogSysTool_error("onLayoutChange", "PermissionDialog onLayoutChange update UI");
            // Dispatches to the subclass override when there is one, as in the location dialog.
            onConfigurationChanged();
        }
    }

    protected void onConfigurationChanged() {
        UpPermissionLog.logger().error("PermissionDialog onConfigurationChanged window");
        try {
            updateWindowAttributes();
        } catch (Exception e) {
            UpPermissionLog.logger().error("onConfigurationChanged refreshUI error", e);
        }
    }

    private void updateWindowAttributes() {
        Window dialogWindow = getWindow();

        //设置内容区域 距离底部间距
        if (dialogWindow == null) {
            UpPermissionLog.logger().error("show dialog window is null return");
            return;
        }
        // The width comes from the app's current width in multi-window mode and from the real
        // screen width otherwise.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int currentWidth = context.getResources().getDisplayMetrics().widthPixels;
        int maxWidth = UpSystemUtils.getRealScreenWidth(context);
        float density = context.getResources().getDisplayMetrics().density;
        boolean isMulti = UpSystemUtils.isInMultiWindowMode(context);
        UpPermissionLog.logger().error("PermissionDialog 分屏模式是否开启: " + isMulti);
        int realUseWidth;
        if (isMulti) {
            realUseWidth = currentWidth;
        } else {
            realUseWidth = maxWidth;
        }
        UpPermissionLog.logger().error("PermissionDialog maxWidth:" + maxWidth
                + ",currentWidth:" + currentWidth
                + ",realUseWidth:" + realUseWidth);
        // A usable width of 444dp or more fixes the window at 444dp; anything less fills the
        // width. For example, at density 3 the limit is 1332px, so a 1080px phone gets full width
        // and a 1600px screen gets 1332px.
        float limit = 444 * density;
        UpPermissionLog.logger().error("PermissionDialog density:" + density + ",limit:" + limit);
        if (realUseWidth >= limit) {
            lp.width = (int) limit;
        } else {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        // Without a navigation bar, the dialog sits 12dp above the bottom edge; otherwise lp.y
        // keeps its current value.
        if (!ImmersionBar.hasNavigationBar(context)) {
            lp.y = (int) (12 * density);
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Lets the window extend beyond the screen's normal layout bounds.
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);
    }

    @Override
    public void dismiss() {
        // context is null only if the constructor received null; then dismiss does nothing.
        if (context == null) {
            UpPermissionLog.logger().error("view is finish so stop dismiss");
            return;
        }
        try {
            // Exceptions from the platform dismiss are logged, not thrown.
            super.dismiss();
        } catch (Exception e) {
            UpPermissionLog.logger().error("dismiss uplus dialog error", e);
        }
    }

    protected void dialogClickTrace(String title, String text, String filter, boolean multi) {
        // A click event carries the name, the filter, the multi flag as one of the two yes/no
        // values, and the button text.
        Map<String, Object> properties = new HashMap<>();
        properties.put(KEY_TRACE_NAME, title);
        properties.put(KEY_TRACE_FILTER, filter);
        properties.put(KEY_TRACE_MULTI, multi ? VALUE_TRACE_MULTI_TRUE : VALUE_TRACE_MULTI_FALSE);
        properties.put(KEY_TRACE_BTN_TEXT, text);
        TraceUtil.trace(EVENT_TRACE_CLICK, properties);
    }

    protected static void dialogShowTrace(String title, String content, boolean multi) {
        // Static, unlike the click trace; a show event carries content text in place of a filter
        // and button text.
        Map<String, Object> properties = new HashMap<>();
        properties.put(KEY_TRACE_NAME, title);
        properties.put(KEY_TRACE_MULTI, multi ? VALUE_TRACE_MULTI_TRUE : VALUE_TRACE_MULTI_FALSE);
        properties.put(KEY_TRACE_CONTENT, content);
        TraceUtil.trace(EVENT_TRACE_SHOW, properties);
    }
}
