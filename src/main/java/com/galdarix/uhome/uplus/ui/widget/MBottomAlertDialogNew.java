/*
 * Shows a dialog pinned to the bottom of the screen with an optional title, an optional message
 * and one or two buttons, styled light or dark from the "app_final_theme" storage value and
 * restyled when that value changes while it is showing. It listens to the host activity's content
 * view for size changes and caps the dialog width at 444dp. It listens to the decor view's window
 * insets to set the root layout's bottom margin. onCreate and show attach these listeners, and
 * onDismiss detaches them and then forwards the dismissal to every listener collected through
 * setOnDismissListener.
 */
package com.galdarix.uhome.uplus.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.galdarix.uhome.uplus.storage.OnDataChangeListener;
import com.galdarix.uhome.uplus.storage.UpStorage;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;
import com.galdarix.uhome.uplus.upcomponent.R;
import com.galdarix.uhome.uplus.upsystem.UpSystemUtils;
import com.galdarix.uhome.uplus.upsystem.utils.ApplyWindowInsetsListenerHelper;
import com.galdarix.uhome.uplus.util.ActivityLifecycle;

import java.util.ArrayList;
import java.util.List;

/**
 * 样式：底部升起的dialog + 标题栏＋按钮栏 <br />
 */
public class MBottomAlertDialogNew extends UplusDialog implements View.OnClickListener,
        View.OnLayoutChangeListener, DialogInterface.OnDismissListener,
        OnApplyWindowInsetsListener, OnDataChangeListener {

    /**
     * 主内容布局
     */
    private LinearLayout rootView;
    private TextView tvTitle;
    /**
     * 右按钮
     */
    private TextView btnRight;
    /**
     * 左按钮
     */
    private TextView btnLeft;
    /**
     * Divider between the two buttons; setButtonText hides it when only one button text is given.
     */
    private View btnLine;
    private TextView tvContent;

    public View contentView;

    /**
     * When true, a button click dismisses the dialog before the button callback runs.
     */
    private boolean isNeedCancelAble = true;
    /**
     * Width and height of the host content view seen at the last applied layout; starting at -1
     * makes the first layout pass always apply.
     */
    final int[] lastSize = { -1, -1 };

    /**
     * Last bottom inset received; -1 means none yet, in which case updateNavigationBarChanged
     * measures the navigation bar through ImmersionBar and stores the result here.
     */
    private int navigationBarHeight = -1;
    /**
     * Dismiss listeners collected by the overridden setOnDismissListener; the dialog registers
     * itself with the base class and forwards to these from onDismiss.
     */
    private List<OnDismissListener> list = new ArrayList<>();

    public View decorView;

    /**
     * Storage key and values for the theme; a missing key reads as light.
     */
    public final String appFinalTheme = "app_final_theme";
    public final String themeLight = "light";
    public final String themeDark = "dark";
    private OnDoubleBtnClickListener doubleBtnClickListener;

    public MBottomAlertDialogNew(Context context) {
        super(context, R.style.CustomAlertDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_dialog_bottom_double_btn_new);
        rootView = (LinearLayout) findViewById(R.id.dialog_bottom_ll);
        tvTitle = (TextView) findViewById(R.id.alert_dialog_title);
        tvTitle.setVisibility(View.GONE);
        btnLeft = (TextView) findViewById(R.id.left_btn);
        btnRight = (TextView) findViewById(R.id.right_btn);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvContent.setVisibility(View.GONE);
        btnLine = (View) findViewById(R.id.btn_line);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        // Runs after every findViewById above, because updateUiTheme writes to those views.
        updateUiTheme(isDarkTheme());
        registerThemeChanged();
        layoutChangeListener();
    }

    public boolean isDarkTheme() {
        // Dark only when the stored value equals "dark" exactly; any other value, or no value,
        // gives the light style.
        return themeDark.equals(UpStorageInjection.INSTANCE.getStorage().getStringValue(appFinalTheme, themeLight));
    }

    public void registerThemeChanged() {
        UpStorageInjection.INSTANCE.getStorage().registerNodeChangeListener(appFinalTheme, this);
    }

    public void unRegisterThemeChanged() {
        UpStorageInjection.INSTANCE.getStorage().unregisterNodeChangeListener(appFinalTheme, this);
    }

    @Override
    public void onDataChanged(UpStorage upStorage, String key, String value) {
        // Restyle only while showing; a hidden dialog is styled again when it is next shown.
        if (isShowing()) {
            updateUiTheme(isDarkTheme());
        }
    }

    /**
     * Restyles the root background, the title and message colours, and the left button; the right
     * button is left as it is in both themes.
     */
    public void updateUiTheme(boolean isDarkTheme) {
        if (isDarkTheme) {
            rootView.setBackground(getContext().getDrawable(R.drawable.shape_select_dialog_new_dark));
            tvTitle.setTextColor(getContext().getColor(R.color.upcomponent_dialog_title_dark));
            tvContent.setTextColor(getContext().getColor(R.color.upcomponent_dialog_msg_dark));
            btnLeft.setBackground(getContext().getDrawable(R.drawable.upcomponenet_dialog_btn_dark));
            btnLeft.setTextColor(getContext().getColor(R.color.upcomponent_btn_left_text_dark));
        } else {
            rootView.setBackground(getContext().getDrawable(R.drawable.shape_select_dialog_new));
            tvTitle.setTextColor(getContext().getColor(R.color.upcomponent_dialog_title));
            tvContent.setTextColor(getContext().getColor(R.color.upcomponent_dialog_msg));
            btnLeft.setBackground(getContext().getDrawable(R.drawable.upcomponenet_dialog_btn_white));
            btnLeft.setTextColor(getContext().getColor(R.color.upcomponent_btn_left_text));
        }
    }

    /**
     * Passes itself to the base setOnDismissListener, because the override below only collects
     * listeners into the list. If the activity has no content view, decorView stays null and
     * navigationBarChanged does nothing.
     */
    protected void layoutChangeListener() {
        super.setOnDismissListener(this);
        Activity activity = getCurrentActivity();
        contentView = activity.findViewById(android.R.id.content);
        if (contentView == null) {
            return;
        }
        contentView.addOnLayoutChangeListener(this);
        decorView = activity.getWindow().getDecorView();
    }

    /**
     * Adds to the forwarding list rather than replacing a listener; null and duplicates are
     * ignored.
     */
    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        if (onDismissListener != null) {
            if (!list.contains(onDismissListener)) {
                list.add(onDismissListener);
            }
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The size comes from the content view itself, not from the bounds passed to the callback.
        int width = contentView.getWidth();
        int height = contentView.getHeight();
        MBottomAlertDialogNewLancet.logError("MBottomAlertDialogNew", "MBottomAlertDialogNew onLayoutChange");
        // Re-applies the size only when it changed, for example 1080x2200 becoming 2200x1080 on
        // rotation, or when the width is still 0; updateAttribute then falls back to the activity
        // window width.
        if (lastSize[0] != width || lastSize[1] != height || width == 0) {
            lastSize[0] = width;
            lastSize[1] = height;
            MBottomAlertDialogNewLancet.logError("MBottomAlertDialogNew", "MBottomAlertDialogNew onLayoutChange update UI");
            updateAttribute(width);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        MBottomAlertDialogNewLancet.logError("MBottomAlertDialogNew", "onDismiss");
        if (contentView != null) {
            contentView.removeOnLayoutChangeListener(this);
        }
        if (list != null) {
            // Iterates over a copy, so a listener that adds another listener during the callback
            // does not disturb the loop.
            for (OnDismissListener setOnDismissListener : new ArrayList<>(list)) {
                setOnDismissListener.onDismiss(dialog);
            }
        }
        // Detaching the theme and inset listeners here is matched by show, which attaches them
        // again on the next showing.
        unRegisterThemeChanged();
        ApplyWindowInsetsListenerHelper.remove(decorView, this);
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        // Bottom system window inset of the host decor view, used as the navigation bar height.
        int newBarHeight = insets.getSystemWindowInsetBottom();
        MBottomAlertDialogNewLancet.logError("MBottomAlertDialogNew", "MBottomAlertDialogNew navigationBarChanged newBarHeight = " + newBarHeight);
        // Only a changed height moves the margin; repeated inset passes with the same value do
        // nothing.
        if (navigationBarHeight != newBarHeight) {
            navigationBarHeight = newBarHeight;
            updateNavigationBarChanged(navigationBarHeight);
        }
        // Insets are returned as received, so other listeners still see them.
        return insets;
    }

    /**
     * Attached from show, and only once layoutChangeListener has found a decor view.
     */
    public void navigationBarChanged() {
        if (decorView != null) {
            ApplyWindowInsetsListenerHelper.add(decorView, this);
        }
    }

    /**
     * Sets the root layout's bottom margin. With a navigation bar and a layout extended under it,
     * the margin is the inset height, or the ImmersionBar height before any inset has arrived.
     * With a navigation bar and no extended layout, the margin is 0. With no navigation bar, the
     * margin is 12dp, for example 36px at density 3.
     */
    private void updateNavigationBarChanged(int newBarHeight) {
        View fl_dialog_bottom = findViewById(R.id.dialog_bottom_ll);
        if (fl_dialog_bottom == null) {
            return;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) fl_dialog_bottom.getLayoutParams();
        float density = getContext().getResources().getDisplayMetrics().density;
        if (ImmersionBar.hasNavigationBar(getContext())) {
            MBottomAlertDialogNewLancet.logError("MBottomAlertDialogNew", "MBottomAlertDialogNew hasNavigationBar");
            if (UpSystemUtils.isLayoutExtendedUnderNavigation(getWindow())) {
                if (newBarHeight != -1) {
                    MBottomAlertDialogNewLancet.logError("MBottomAlertDialogNew", "MBottomAlertDialogNew newBarHeight = " + newBarHeight);
                    layoutParams.bottomMargin = newBarHeight;
                } else {
                    //有Navigation
                    navigationBarHeight = ImmersionBar.getNavigationBarHeight(getContext());
                    MBottomAlertDialogNewLancet.logError("MBottomAlertDialogNew", "MBottomAlertDialogNew navigationBarHeight = " + navigationBarHeight);
                    layoutParams.bottomMargin = navigationBarHeight;
                }
            } else {
                layoutParams.bottomMargin = 0;
            }
        } else {
            layoutParams.bottomMargin = (int) (12 * density);
        }
        fl_dialog_bottom.setLayoutParams(layoutParams);
    }

    /**
     * Caps the window width at 444dp. At density 2.75 the limit is 1221px, so a 1080px screen gets
     * MATCH_PARENT and a 1600px screen gets exactly 1221px.
     */
    public void updateAttribute(int width) {
        if (width == 0) {
            width = UpSystemUtils.getWindowWidth(getCurrentActivity());
            MBottomAlertDialogNewLancet.logError("MBottomAlertDialogNew", "updateAttribute width = 0，useDefault width = " + width);
        }
        // The bottom margin is re-evaluated on every size change, before the window attributes are
        // set.
        updateNavigationBarChanged(navigationBarHeight);
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp;
        float density = getContext().getResources().getDisplayMetrics().density;
        lp = window.getAttributes();
        float limit = 444 * density;
        MBottomAlertDialogNewLancet.logError("MBottomAlertDialogNew", "MBottomAlertDialogNew width:" + width + ",density:" + density + ",limit:" + limit);
        if (width >= (limit)) {
            lp.width = (int) (limit);
        } else {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;

        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen bounds, which is why the
        // bottom margin above keeps the content clear of the navigation bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        window.setAttributes(lp);
    }

    /**
     * 设置是否需要点空白区域消失，默认为true
     *
     * @param isNeedCancelAble true表示需要点空白区域消失
     */
    public void setNeedCancelAble(boolean isNeedCancelAble) {
        // Passing false also turns off back-key and outside-touch cancelling; passing true later
        // only sets the field and does not call setCancelable(true).
        this.isNeedCancelAble = isNeedCancelAble;
        if (!isNeedCancelAble) {
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissal runs first, so the forwarded dismiss listeners fire before the button
        // callback.
        if (isNeedCancelAble) {
            dismiss();
        }
        handleTwoBtnClick(v);
    }

    private void handleTwoBtnClick(View v) {
        if (doubleBtnClickListener != null) {
            // Any clicked view other than left_btn is reported as the right button.
            if (v.getId() == R.id.left_btn) {
                doubleBtnClickListener.onLeftBtnClick();
            } else {
                doubleBtnClickListener.onRightBtnClick();
            }
        }
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // Width is taken from the activity window here because the content-view layout callback
        // may not have run yet.
        int width = UpSystemUtils.getWindowWidth(getCurrentActivity());
        WindowManager.LayoutParams lp;
        float density = getContext().getResources().getDisplayMetrics().density;
        lp = window.getAttributes();
        float limit = 444 * density;
        MBottomAlertDialogNewLancet.logError("MBottomAlertDialogNew", "MBottomAlertDialogNew width:" + width + ",density:" + density + ",limit:" + limit);
        if (width >= (limit)) {
            lp.width = (int) (limit);
        } else {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        super.show(Gravity.BOTTOM, lp, lp.width, lp.height);
        // onDismiss detached these listeners and onCreate runs only once, so attach them again.
        if (contentView != null) {
            // Removing before adding keeps a single registration; on the first show, onCreate has
            // already added the listener.
            contentView.removeOnLayoutChangeListener(this);
            contentView.addOnLayoutChangeListener(this);
        }
        // A null rootView means onCreate has not run, so there are no views to style yet.
        if (rootView != null) {
            unRegisterThemeChanged();
            registerThemeChanged();
            updateUiTheme(isDarkTheme());
        }
        // The attributes are applied again after showing, adding bottom gravity and
        // FLAG_LAYOUT_NO_LIMITS, which the parameters above do not set.
        updateAttribute(width);
        navigationBarChanged();
    }

    /**
     * Fallback order: current context if it is an Activity, then the owner activity, then the
     * message view's context, then ActivityLifecycle's current activity.
     */
    private Activity getCurrentActivity() {
        Context currentContext = getCurrentContext();
        if (currentContext != null && currentContext instanceof Activity) {
            return (Activity) currentContext;
        }
        Activity ownerActivity = getOwnerActivity();
        if (ownerActivity != null) {
            return ownerActivity;
        }
        Context context = tvContent != null ? tvContent.getContext() : null;
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return ActivityLifecycle.getInstance().getCurrentActivity();
    }

    @Override
    public void setButtonText(String... btnTextArray) {
        super.setButtonText(btnTextArray);
        // One text gives a single right button and hides the left button and the divider; two
        // texts fill left then right; 0 or 3 or more leave the buttons unchanged.
        switch (btnTextArray.length) {
            default:
            case 0:
                break;
            case 1:
                if (btnLine != null) {
                    btnLine.setVisibility(View.GONE);
                }
                if (btnLeft != null) {
                    btnLeft.setVisibility(View.GONE);
                }
                if (btnRight != null) {
                    btnRight.setText(btnTextArray[0]);
                }
                break;
            case 2:
                if (btnLine != null) {
                    btnLine.setVisibility(View.VISIBLE);
                }
                if (btnLeft != null) {
                    btnLeft.setVisibility(View.VISIBLE);
                    btnLeft.setText(btnTextArray[0]);
                }
                if (btnRight != null) {
                    btnRight.setText(btnTextArray[1]);
                }
                break;
        }
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        // A null or empty title keeps the title hidden; a later empty call does not hide a title
        // that is already showing.
        if (tvTitle != null && !TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
    }

    @Override
    public void setContent(String content) {
        super.setContent(content);
        // Same rule as the title: the message view appears only for non-empty text.
        if (tvContent != null && !TextUtils.isEmpty(content)) {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(content);
        }
    }

    @Override
    public void setOnDoubleBtnClickListener(UplusDialog.OnDoubleBtnClickListener listener) {
        super.setOnDoubleBtnClickListener(listener);
        this.doubleBtnClickListener = listener;
    }
}
