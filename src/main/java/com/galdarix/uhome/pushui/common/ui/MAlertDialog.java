/*
 * A dialog with one, two or three buttons, built on UplusDialog, whose layout is chosen by the
 * button count given to the constructor. onCreate inflates that layout, finds the views, applies
 * light or dark colors and hides the title, title divider and content; setTitle, setContent and
 * the getTitle, getLineTitle and getMsg accessors make them visible again. A click dismisses the
 * dialog unless it was made non-cancelable, notifies the general DialogClickListener, then
 * dispatches to the single, double or three-button listener matching the count. View fields are
 * null until onCreate runs, so text setters called earlier only reach the base class.
 */
package com.galdarix.uhome.pushui.common.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galdarix.uhome.pushui.R;
import com.galdarix.uhome.pushui.utils.ThemeUtils;
import com.galdarix.uhome.uplus.ui.widget.UplusDialog;

/**
 * 通用弹窗
 */
public class MAlertDialog extends UplusDialog implements View.OnClickListener {

    /** 按钮数量 */
    public static final int SINGLE_BUTTON = 1;
    public static final int DOUBLE_BUTTON = 2;
    public static final int THREE_BUTTON = 3;
    /**
     * The TYPE_ constants repeat the values 1 to 3 of the button-count constants above.
     */
    public static final int TYPE_SINGLE_BTN = 1;
    public static final int TYPE_DOUBLE_BTN = 2;
    public static final int TYPE_THREE_BTN = 3;

    protected TextView tvTitle;
    protected View lineTitle;
    /**
     * Content is an EditText in all three layouts; handleContentGravity re-aligns it by line
     * count.
     */
    protected EditText tvContent;
    protected TextView btnLeft;
    protected TextView btnRight;
    protected TextView btnMiddle;
    /**
     * Must be 1, 2 or 3: it selects the layout in onCreate and the click dispatch in onClick, and
     * the code after the switch in onCreate uses views that only those cases find.
     */
    private int sumButtons;

    /** 按钮的点击事件 */
    private OnSingleBtnClickListener singleBtnClickListener;
    private OnDoubleBtnClickListener doubleBtnClickListener;
    private OnThreeBtnClickListener threeBtnClickListener;

    private DialogClickListener mDialogClickListener;

    /**
     * When false, clicks leave the dialog open; changed only through setNeedCancelAble.
     */
    private boolean isNeedCancelAble = true;
    private View rootView;
    /**
     * Read once in onCreate; nothing in this class recolors an existing dialog after a theme
     * change.
     */
    private boolean isDarkMode = false;

    @Override
    public View getRootView() {
        return rootView;
    }

    public interface DialogClickListener {
        void onClick(View v);
    }

    public MAlertDialog(Context context, int sumButtons) {
        super(context, R.style.CustomAlertDialog);
        this.sumButtons = sumButtons;
    }

    /**
     * Like the three-argument constructor, but also sets the dialog cancelable.
     */
    public MAlertDialog(Context context, int sumButtons, View view, DialogClickListener dialogClickListener) {
        super(context, R.style.CustomAlertDialog);
        this.mDialogClickListener = dialogClickListener;
        // 可取消
        setCancelable(true);
        this.sumButtons = sumButtons;
    }

    public MAlertDialog(Context context, int sumButtons, DialogClickListener dialogClickListener) {
        super(context, R.style.CustomAlertDialog);
        this.mDialogClickListener = dialogClickListener;
        this.sumButtons = sumButtons;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isDarkMode = ThemeUtils.isDarkTheme(getContext());
        // Each case inflates its own layout and finds views by that layout's ids; the three-button
        // layout's first, second and third buttons fill the left, middle and right fields. Only
        // the double-button case also recolors its buttons.
        switch (sumButtons) {
            case SINGLE_BUTTON:
                setContentView(R.layout.uppush_alertdialog_single_btn);
                rootView = findViewById(R.id.uppush_dialog_single_ll);
                tvTitle = findViewById(R.id.uppush_alert_dialog_title);
                lineTitle = findViewById(R.id.uppush_alert_dialog_title_line);
                tvContent = findViewById(R.id.uppush_alert_dialog_msg);
                btnRight = findViewById(R.id.uppush_right_btn);
                btnRight.setOnClickListener(this);
                rootView.setBackground(getContext().getDrawable(isDarkMode ?
                    R.drawable.uppush_shape_select_dialog_dark : R.drawable.uppush_shape_select_dialog));
                tvTitle.setTextColor(getContext().getColor(isDarkMode ? R.color.dialog_title_dark : R.color.dialog_title));
                tvContent.setTextColor(getContext().getColor(isDarkMode ? R.color.dialog_msg_dark : R.color.dialog_msg));
                handleContentGravity();
                break;
            case DOUBLE_BUTTON:
                setContentView(R.layout.uppush_alertdialog_double_btn);
                rootView = findViewById(R.id.uppush_dialog_double_ll);
                tvTitle = findViewById(R.id.uppush_alert_dialog_title);
                lineTitle = findViewById(R.id.uppush_alert_dialog_title_line);
                tvContent = findViewById(R.id.uppush_alert_dialog_msg);
                btnLeft = findViewById(R.id.uppush_left_btn);
                btnRight = findViewById(R.id.uppush_right_btn);
                btnLeft.setOnClickListener(this);
                btnRight.setOnClickListener(this);
                rootView.setBackground(getContext().getDrawable(isDarkMode ?
                    R.drawable.uppush_shape_select_dialog_dark : R.drawable.uppush_shape_select_dialog));
                tvTitle.setTextColor(getContext().getColor(isDarkMode ? R.color.dialog_title_dark : R.color.dialog_title));
                tvContent.setTextColor(getContext().getColor(isDarkMode ? R.color.dialog_msg_dark : R.color.dialog_msg));
                btnLeft.setBackground(getContext().getDrawable(isDarkMode ?
                        R.drawable.uppush_dialog_left_btn_bg_dark : R.drawable.uppush_dialog_left_btn_bg));
                btnLeft.setTextColor(getContext().getColor(isDarkMode ? R.color.btn_left_text_dark : R.color.btn_left_text));
                btnRight.setTextColor(getContext().getColor(isDarkMode ? R.color.btn_right_text_dark : R.color.btn_right_text));
                handleContentGravity();
                break;
            case THREE_BUTTON:
                setContentView(R.layout.uppush_alertdialog_three_btn);
                rootView = findViewById(R.id.uppush_dialog_three_ll);
                tvTitle = findViewById(R.id.uppush_alert_dialog_title);
                lineTitle = findViewById(R.id.uppush_alert_dialog_title_line);
                tvContent = findViewById(R.id.uppush_alert_dialog_msg);
                btnLeft = findViewById(R.id.uppush_first_btn);
                btnMiddle = findViewById(R.id.uppush_second_btn);
                btnRight = findViewById(R.id.uppush_third_btn);
                btnLeft.setOnClickListener(this);
                btnMiddle.setOnClickListener(this);
                btnRight.setOnClickListener(this);
                rootView.setBackground(getContext().getDrawable(isDarkMode ?
                    R.drawable.uppush_shape_select_dialog_dark : R.drawable.uppush_shape_select_dialog));
                tvTitle.setTextColor(getContext().getColor(isDarkMode ? R.color.dialog_title_dark : R.color.dialog_title));
                tvContent.setTextColor(getContext().getColor(isDarkMode ? R.color.dialog_msg_dark : R.color.dialog_msg));
                handleContentGravity();
                break;
            default:
                break;
        }
        // Title, divider and content start hidden, so a dialog with no title or content set shows
        // only its buttons.
        tvTitle.setVisibility(View.GONE);
        lineTitle.setVisibility(View.GONE);
        tvContent.setVisibility(View.GONE);
        layoutChangeListener();
    }

    private void handleContentGravity() {
        // The listener stays registered and reruns on every layout pass, so changing the text
        // later re-applies the rule. Example: a one- or two-line message is centered, a three-line
        // message is left-aligned.
        tvContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (tvContent.getLineCount() <= 2) {
                    tvContent.setGravity(Gravity.CENTER);
                } else {
                    tvContent.setGravity(Gravity.LEFT);
                }
            }
        });
    }

    public void setSystemAlertType(){
        if (getWindow() != null){
            getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        }
    }

    /**
     * 设置是否需要点击后消失
     * @param isNeedCancelAble 是否点击后消失
     */
    public void setNeedCancelAble(boolean isNeedCancelAble) {
        // Passing false also turns off back-key and outside-touch cancellation; passing true only
        // re-enables click dismissal and leaves cancelability as it was.
        this.isNeedCancelAble = isNeedCancelAble;
        if (!isNeedCancelAble) {
            this.setCancelable(false);
            this.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Order: dismiss, then the general listener, then the count-specific listener; both
        // listeners fire for the same click.
        if (isNeedCancelAble) {
            dismiss();
        }
        if (mDialogClickListener != null) {
            mDialogClickListener.onClick(v);
        }
        switch (sumButtons) {
            case SINGLE_BUTTON:
                handleOneBtnClick();
                break;
            case DOUBLE_BUTTON:
                handleTwoBtnClick(v);
                break;
            case THREE_BUTTON:
                handleThreeBtnClick(v);
                break;
            default:
                break;
        }
    }

    /**
     * 三个按钮的点击事件处理
     */
    private void handleThreeBtnClick(View v) {
        // Any clicked view other than the first or second button is treated as the right button.
        if (threeBtnClickListener != null) {
            if (v.getId() == R.id.uppush_first_btn) {
                threeBtnClickListener.onLeftBtnClick();
            } else if (v.getId() == R.id.uppush_second_btn) {
                threeBtnClickListener.onMidBtnClick();
            } else {
                threeBtnClickListener.onRightBtnClick();
            }
        }
    }

    /**
     * 两个按钮的点击事件处理
     */
    private void handleTwoBtnClick(View v) {
        // Any clicked view other than the left button counts as the right one.
        if (doubleBtnClickListener != null) {
            if (v.getId() == R.id.uppush_left_btn) {
                doubleBtnClickListener.onLeftBtnClick();
            } else {
                doubleBtnClickListener.onRightBtnClick();
            }
        }
    }

    /**
     * 一个按钮的点击事件处理
     */
    private void handleOneBtnClick() {
        if (singleBtnClickListener != null) {
            singleBtnClickListener.onSingleBtnClick();
        }
    }

    /**
     * Left and middle are null in layouts that lack them; the single-button layout has neither.
     */
    public TextView getLeftButton() {
        return btnLeft;
    }
    public TextView getRightButton() {
        return btnRight;
    }
    public TextView getMiddleButton() {
        return btnMiddle;
    }
    /**
     * getTitle, getLineTitle and getMsg make their view visible as a side effect and need onCreate
     * to have run, since the fields are null before it.
     */
    public TextView getTitle() {
        tvTitle.setVisibility(View.VISIBLE);
        return tvTitle;
    }
    public View getLineTitle() {
        lineTitle.setVisibility(View.VISIBLE);
        return lineTitle;
    }
    public TextView getMsg() {
        tvContent.setVisibility(View.VISIBLE);
        return tvContent;
    }

    /**
     * 设置按钮点击回调
     * @param mDialogClickListener 点击回调
     */
    public void setDialogClickListener(DialogClickListener mDialogClickListener) {
        this.mDialogClickListener = mDialogClickListener;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void setButtonText(String... btnTexts) {
        super.setButtonText(btnTexts);
        switch (btnTexts.length) {
            case SINGLE_BUTTON:
                if (btnRight != null) {
                    btnRight.setText(btnTexts[0]);
                }
                break;
            case DOUBLE_BUTTON:
                if (btnLeft != null) {
                    btnLeft.setText(btnTexts[0]);
                }
                if (btnRight != null) {
                    btnRight.setText(btnTexts[1]);
                }
                break;
            case THREE_BUTTON:
                if (btnLeft != null) {
                    btnLeft.setText(btnTexts[0]);
                }
                if (btnMiddle != null) {
                    btnMiddle.setText(btnTexts[1]);
                }
                if (btnRight != null) {
                    btnRight.setText(btnTexts[2]);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setContent(String content) {
        super.setContent(content);
        // Null or empty content leaves the view's visibility and text unchanged.
        if (tvContent != null && !TextUtils.isEmpty(content)) {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(content);
        }
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        // A null or empty title leaves the title view as it was, hidden since onCreate unless made
        // visible elsewhere.
        if (tvTitle != null && !TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
    }

    /**
     * Stored locally because onClick dispatches through these fields rather than through the base
     * class.
     */
    @Override
    public void setOnSingleBtnClickListener(OnSingleBtnClickListener listener) {
        super.setOnSingleBtnClickListener(listener);
        singleBtnClickListener = listener;
    }

    @Override
    public void setOnDoubleBtnClickListener(OnDoubleBtnClickListener listener) {
        super.setOnDoubleBtnClickListener(listener);
        doubleBtnClickListener = listener;
    }

    @Override
    public void setOnThreeBtnClickListener(OnThreeBtnClickListener listener) {
        super.setOnThreeBtnClickListener(listener);
        threeBtnClickListener = listener;
    }

}
