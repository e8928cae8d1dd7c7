/*
 * Shows an alert dialog with one, two or three buttons, chosen by the count passed to the
 * constructor. When the dialog is created, onCreate inflates the matching layout, binds the title,
 * content and button views, and centres the content. Each click dismisses the dialog, then
 * notifies the generic DialogClickListener, then the listener that matches the button count. The
 * text setters and getters only see views after onCreate has run, which happens on the first
 * show(); before that they find null fields.
 */
package com.galdarix.uhome.uplus.bind.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.galdarix.uhome.uplus.bind.R;
import com.galdarix.uhome.uplus.bind.interfaceutil.OnDoubleBtnClickListener;
import com.galdarix.uhome.uplus.bind.interfaceutil.OnSingleBtnClickListener;
import com.galdarix.uhome.uplus.bind.interfaceutil.OnThreeBtnClickListener;
import com.galdarix.uhome.uplus.bind.util.StandardUtil;
import com.galdarix.uhome.uplus.bind.widget.FiTextView;

public class MAlertDialog extends UplusDialog implements View.OnClickListener {
    //单按钮的弹框
    public static final int SINGLE_BUTTON = 1;
    //双按钮的弹框
    public static final int DOUBLE_BUTTON = 2;
    //三按钮的弹框
    public static final int THREE_BUTTON = 3;
    /**
     * Selects both the layout in onCreate and the click routing in onClick. A value other than 1
     * to 3 sets no content view, so every view field stays null.
     */
    private int sumButtons = 0;

    protected FiTextView tvTitle;

    protected FiTextView tvContent;

    /**
     * Left button in the two- and three-button layouts. It stays null in the single-button layout,
     * where tvRight is the only button.
     */
    protected FiTextView tvLeft;

    protected FiTextView tvMiddle;

    protected FiTextView tvRight;

    /**
     * These three are kept here because the base class setters do nothing, and onClick routes
     * through these fields.
     */
    private OnSingleBtnClickListener singleBtnClickListener;
    private OnDoubleBtnClickListener doubleBtnClickListener;
    private OnThreeBtnClickListener threeBtnClickListener;

    /**
     * Receives the clicked view for every button, whatever the button count. Callers tell the
     * buttons apart by view id.
     */
    public interface DialogClickListener {
        void onClick(View view);
    }

    // 监听按钮点击事件，自行处理
    private DialogClickListener mDialogClickListener;

    public MAlertDialog(Context context, int sumButtons) {
        super(context, R.style.alertDialogStyle);
        this.sumButtons = sumButtons;
    }

    public MAlertDialog(Context context, int sumButtons,
                        DialogClickListener dialogClickListener) {
        super(context, R.style.alertDialogStyle);
        this.mDialogClickListener = dialogClickListener;
        this.sumButtons = sumButtons;
    }

    /**
     * Only this constructor calls setCancelable(true) itself, but the base onCreate sets
     * cancelable to true for all three constructors anyway.
     */
    public MAlertDialog(Context context, int buttons, View view,
                        DialogClickListener dialogClickListener) {
        super(context, R.style.alertDialogStyle);
        this.mDialogClickListener = dialogClickListener;
        setCancelable(true);
        sumButtons = buttons;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 需屏幕左右有padding设置大于0即可，默认屏幕宽
        this.setPadding(StandardUtil.dip2px(getContext(),48));
        // The view ids differ per layout, so each case binds its own ids. Click listeners are
        // attached only to the buttons that exist in that layout.
        switch (sumButtons) {
            case SINGLE_BUTTON:
                setContentView(R.layout.binding_alertdialog_single_btn);
                tvTitle = findViewById(R.id.tv_single_alert_title);
                tvContent = findViewById(R.id.tv_single_alert_content);
                tvRight = findViewById(R.id.tv_single_alert_ok);
                tvRight.setOnClickListener(this);
                handleContentGravity();
                break;
            case DOUBLE_BUTTON:
                setContentView(R.layout.binding_alertdialog_double_btn);
                tvTitle = findViewById(R.id.tv_double_alert_title);
                tvContent = findViewById(R.id.tv_double_alert_content);
                tvLeft = findViewById(R.id.tv_double_alert_left_cancel);
                tvRight = findViewById(R.id.tv_double_alert_right_ok);
                tvLeft.setOnClickListener(this);
                tvRight.setOnClickListener(this);
                handleContentGravity();
                break;
            case THREE_BUTTON:
                setContentView(R.layout.binding_alertdialog_three_btn);
                tvTitle = findViewById(R.id.alert_dialog_title);
                tvContent = findViewById(R.id.alert_dialog_msg);
                tvLeft = findViewById(R.id.first_btn);
                tvMiddle = findViewById(R.id.second_btn);
                tvRight = findViewById(R.id.third_btn);
                tvLeft.setOnClickListener(this);
                tvMiddle.setOnClickListener(this);
                tvRight.setOnClickListener(this);
                handleContentGravity();
                break;
            default:
                break;
        }

    }
    /**
     * 描述：设置内容的显示位置
     */
    private void handleContentGravity() {
        // Called only after tvContent is bound in onCreate, so the view is present when this runs.
        tvContent.setGravity(Gravity.CENTER);
    }
    /**
     * 描述：系统Alert
     */
    public void setSystemAlertType() {
        // Changes the window type to a system alert window, which Android allows only for apps
        // with the overlay permission.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before any callback runs, so every click closes it even when no
        // listener is set. The generic listener always runs before the typed one.
        dismiss();
        if (null != mDialogClickListener) {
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

    private void handleThreeBtnClick(View v) {
        if (null != threeBtnClickListener) {
            // Any id other than the first and second buttons falls through to the right-button
            // callback.
            if (v.getId() == R.id.first_btn) {
                threeBtnClickListener.onLeftBtnClick();
            } else if (v.getId() == R.id.second_btn) {
                threeBtnClickListener.onMidBtnClick();
            } else {
                threeBtnClickListener.onRightBtnClick();
            }
        }
    }

    private void handleTwoBtnClick(View v) {
        if (null != doubleBtnClickListener) {
            // Any view other than the left button counts as the right button.
            if (v.getId() == R.id.tv_double_alert_left_cancel) {
                doubleBtnClickListener.onLeftBtnClick();
            } else {
                doubleBtnClickListener.onRightBtnClick();
            }
        }
    }

    private void handleOneBtnClick() {
        if (null != singleBtnClickListener) {
            singleBtnClickListener.onSingleBtnClick();
        }
    }

    /**
     * Returns null before onCreate, and also in layouts without a left button.
     */
    public FiTextView getLeftTextView() {
        return tvLeft;
    }

    public FiTextView getRightTextView() {
        return tvRight;
    }

    public FiTextView getMiddleTextView() {
        return tvMiddle;
    }

    public FiTextView getTitle() {
        return tvTitle;
    }

    public FiTextView getMsg() {
        return tvContent;
    }

    public void setDialogClickListener(DialogClickListener dialogClickListener) {
        this.mDialogClickListener = dialogClickListener;
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * The number of strings picks the slots: one string goes to the right button, two go to left
     * and right, three go to left, middle and right. Any other count is ignored. For example,
     * ("Cancel", "OK") on a two-button dialog after show() sets left to "Cancel" and right to
     * "OK". On a single-button dialog tvLeft is null, so nothing changes.
     */
    public void setButtonText(String... text) {
        super.setButtonText( text);
        switch (text.length) {
            case 1:
                if (null != tvRight) {
                    tvRight.setText(text[0]);
                }
                break;
            case 2:
                if (null != tvLeft && null != tvRight) {
                    tvLeft.setText(text[0]);
                    tvRight.setText(text[1]);
                }
                break;
            case 3:
                if (null != tvLeft && null != tvMiddle && null != tvRight) {
                    tvLeft.setText(text[0]);
                    tvMiddle.setText(text[1]);
                    tvRight.setText(text[2]);
                }
                break;
            default:
                break;
        }
    }

    public void setContent(String str) {
        super.setContent(str);
        // A null or empty string keeps whatever text the layout already shows.
        if (null != tvContent && !TextUtils.isEmpty(str)) {
            tvContent.setText(str);
        }
    }

    public void setTitle(String str) {
        super.setTitle(str);
        if (null != tvTitle && !TextUtils.isEmpty(str)) {
            tvTitle.setText(str);
        }
    }

    @Override
    public void setOnSingleBtnClickListener(OnSingleBtnClickListener singleBtnClickListener) {
        // The base implementation is a no-op. Keeping the listener in the field is what lets
        // handleOneBtnClick find it.
        super.setOnSingleBtnClickListener(singleBtnClickListener);
        this.singleBtnClickListener = singleBtnClickListener;
    }

    @Override
    public void setOnDoubleBtnClickListener(OnDoubleBtnClickListener doubleBtnClickListener) {
        super.setOnDoubleBtnClickListener(doubleBtnClickListener);
        this.doubleBtnClickListener = doubleBtnClickListener;
    }

    @Override
    public void setOnThreeBtnClickListener(OnThreeBtnClickListener threeBtnClickListener) {
        super.setOnThreeBtnClickListener(threeBtnClickListener);
        this.threeBtnClickListener = threeBtnClickListener;
    }
}
