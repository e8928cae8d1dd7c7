/*
 * Shows one permission's title and explanation in a cancelable panel pinned near the top of the
 * screen, just below the status bar. update takes the first disallowed group of a request and
 * looks up its texts in SingleDocManager. Placement is computed in updateAttribute, which runs
 * after show and on each configuration or content size change. The base bottom sizing still runs
 * inside super.show, and updateAttribute then overwrites it with top gravity and its own width.
 */
package com.galdarix.uhome.uppermission.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galdarix.uhome.uplus.upsystem.UpSystemUtils;
import com.galdarix.uhome.uppermission.Permission;
import com.galdarix.uhome.uppermission.R;
import com.galdarix.uhome.uppermission.config.SingleDocManager;
import com.galdarix.uhome.uppermission.log.UpPermissionLog;
import com.galdarix.uhome.uppermission.request.PermissionRequest;

public class SingleLocationPermissionDialog extends PermissionDialog {

    private TextView tvTitle;
    private TextView tvDescription;
    private Activity context;

    public SingleLocationPermissionDialog(Activity context) {
        super(context, R.style.UpPermissionDialog_location);
        this.context = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_dialog_single_location);

        // Unlike the base, this dialog closes on back or on a touch outside.
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        rootView = findViewById(R.id.root_view);
        tvTitle = findViewById(R.id.tv_title);
        tvDescription = findViewById(R.id.tv_msg);

        // Goes through this class's override, so only updateAttribute runs.
        rootView.setConfigChangeListener(() -> {
            UpPermissionLog.logger().error("single location dialog onConfigChange");
            onConfigurationChanged();
        });
    }

    /**
     * 设置标题
     * @param title 标题
     */
    public void setTitle(String title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        } else {
            UpPermissionLog.logger().error( "single location dialog set title tvTitle is null!");
        }
    }

    /**
     * 设置提示内容
     * @param description 内容
     */
    public void setDescription(String description) {
        if (tvDescription != null) {
            tvDescription.setText(description);
        } else {
            UpPermissionLog.logger().error( "single location dialog set description etDescription is null!");
        }
    }

    @Override
    public void show() {
        try {
            super.show();
            // Runs after the base show and replaces its bottom placement.
            updateAttribute();
        } catch (Exception e) {
            UpPermissionLog.logger().error( "single location show permission dialog error", e);
        }
    }

    private void updateAttribute() {
        try {
            Window dialogWindow = getWindow();
            if (dialogWindow == null) {
                UpPermissionLog.logger().error( "single location show dialog window is null return");
                return;
            }
            //status height
            int statusHeight = getStatusBarHeight();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            int currentWidth = context.getResources().getDisplayMetrics().widthPixels;
            int maxWidth = UpSystemUtils.getRealScreenWidth(context);
            float density = context.getResources().getDisplayMetrics().density;
            int realUseWidth;
            // Uses the same width source as the base: current width in multi-window mode, real
            // screen width otherwise.
            if (UpSystemUtils.isInMultiWindowMode(context)) {
                realUseWidth = currentWidth;
            } else {
                realUseWidth = maxWidth;
            }
            SingleLocationPermissionDialog$_lancet.com_galdarix_uhome_uplog_hook_LogSysTool_error("single", "SingleLocationPermissionDialog maxWidth:" + maxWidth
                    + ",currentWidth:" + currentWidth
                    + ",statusBarHeight:" + statusHeight
                    + ",realUseWidth:" + realUseWidth);
            // A usable width of 452dp or more gives a 420dp window; anything less gives the
            // display width minus 16dp per side. For example, at density 3 the limit is 1356px,
            // and a 1080px display gives 1080-96=984px.
            float limit = 452 * density;
            UpPermissionLog.logger().error("SingleLocationPermissionDialog density:" + density + ",limit:" + limit);
            if (realUseWidth >= limit) {
                lp.width = (int) (density * 420);
            } else {
                //定位弹窗左右间距16，计算宽度需要减掉32，这里减掉间距*2
                lp.width = getWindow().getWindowManager().getDefaultDisplay().getWidth() - dpToPx(context, 16) * 2;
            }
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            //在statusBar下方12dp
            lp.y = dpToPx(context, 12) + statusHeight;
            //在屏幕上方
            lp.gravity = Gravity.TOP;
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            //在屏幕上方
            lp.gravity = Gravity.TOP;
            dialogWindow.setAttributes(lp);
        } catch (Exception e) {
            // Any failure while sizing is logged, so neither show nor a configuration change
            // throws from here.
            UpPermissionLog.logger().error( "single location dialog updateAttribute error", e);
        }
    }

    private int getStatusBarHeight() {
        Resources resources = context.getResources();
        // Looks up the platform's status_bar_height dimension by name; the method returns 0 when
        // it is not found.
        int resourceId = resources.getIdentifier("status_bar_height","dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        } else {
            return 0;
        }
    }

    protected void onConfigurationChanged() {
        // Replaces the base window update entirely. It is reached from the base layout listener
        // and from the root view's callback.
        updateAttribute();
    }

    /**
     * 更新布局
     * @param request 权限申请
     */
    public void update(PermissionRequest request) {
        SingleDocManager manager = SingleDocManager.getInstance();
        // Only the first disallowed group is shown; an empty list makes get(0) throw.
        Permission permission = request.getDisAllowGroup().get(0);
        setTitle(manager.getPermissionTitle(permission));
        setDescription(manager.getPermissionContent(permission));
    }

    public static int dpToPx(Context c, float dp) {
        // Truncates toward zero and uses the given context's display metrics; for example, 16dp at
        // density 2.75 gives 44.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,c.getResources().getDisplayMetrics());
    }
}
