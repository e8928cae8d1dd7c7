/*
 * Shows a two-button dialog using the bottom dialog layout. onCreate binds the title, content,
 * cancel and ok views. A click dismisses the dialog, calls the generic DialogClickListener, then
 * routes to the double-button listener by view id. The text setters and getters depend on onCreate
 * having bound the views, which happens on the first show().
 */
package com.galdarix.uhome.uplus.bind.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;

import com.galdarix.uhome.uplus.bind.R;
import com.galdarix.uhome.uplus.bind.interfaceutil.OnDoubleBtnClickListener;
import com.galdarix.uhome.uplus.bind.widget.FiTextView;

public class PermissionDialog extends UplusDialog implements View.OnClickListener {

    protected FiTextView btnLeft;
    /**
     * No method in this class assigns this field, so setButtonText writes the middle text only
     * when a subclass has set it.
     */
    protected Button btnMiddle;
    protected FiTextView btnRight;

    protected FiTextView tvTitle;

    protected FiTextView tvContent;

    public interface DialogClickListener {
        void onClick(View view);
    }

    // 监听按钮点击事件，自行处理
    private DialogClickListener mDialogClickListener;

    private OnDoubleBtnClickListener doubleBtnClickListener;

    /**
     * Without a listener, clicks only dismiss the dialog until setDialogClickListener or
     * setOnDoubleBtnClickListener is called.
     */
    public PermissionDialog(Context context) {
        super(context, R.style.alertDialogStyle);
    }

    public PermissionDialog(Context context,
                           DialogClickListener dialogClickListener) {
        super(context, R.style.alertDialogStyle);
        this.mDialogClickListener = dialogClickListener;
        this.setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_bottom_dialog_view);
        tvTitle = findViewById(R.id.tv_bottom_alert_title);
        tvContent = findViewById(R.id.tv_bottom_alert_content);
        btnLeft = findViewById(R.id.tv_bottom_alert_cancel);
        btnRight = findViewById(R.id.tv_bottom_alert_ok);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
    }

    /**
     * 描述：设置内容的显示位置
     */
    private void handleContentGravity() {
        // The line count is known only after layout, so the check runs in a global layout
        // callback. Content of fewer than 2 lines is centred, longer content is left-aligned. The
        // listener is never removed, so the check repeats on every layout pass.
        tvContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (tvContent.getLineCount() < 2) {
                    tvContent.setGravity(Gravity.CENTER);
                } else {
                    tvContent.setGravity(Gravity.LEFT);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Same order as the other dialogs here: close first, then the generic listener, then the
        // typed one.
        dismiss();
        if (null != mDialogClickListener) {
            mDialogClickListener.onClick(v);
        }
        handleTwoBtnClick(v);
    }

    private void handleTwoBtnClick(View v) {
        if (null != doubleBtnClickListener) {
            // Unlike the alert dialog, views other than the cancel and ok ids trigger no callback.
            if (v.getId() == R.id.tv_bottom_alert_cancel) {
                doubleBtnClickListener.onLeftBtnClick();
            } else if (v.getId() == R.id.tv_bottom_alert_ok) {
                doubleBtnClickListener.onRightBtnClick();
            }
        }
    }

    public FiTextView getLeftButton() {
        return btnLeft;
    }

    public FiTextView getRightButton() {
        return btnRight;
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
     * Call only after the dialog is created: btnLeft and btnRight are used without a null check.
     * One string sets the right button, two set left and right, three also try the middle. Other
     * counts are ignored.
     */
    public void setButtonText(String... text) {
        super.setButtonText( text);
        switch (text.length) {
            case 1:
                btnRight.setText(text[0]);
                break;
            case 2:
                btnLeft.setText(text[0]);
                btnRight.setText(text[1]);
                break;
            case 3:
                btnLeft.setText(text[0]);
                if (null != btnMiddle) {
                    btnMiddle.setText(text[1]);
                }
                btnRight.setText(text[2]);
                break;
            default:
                break;
        }
    }

    public void setContent(String str) {
        super.setContent(str);
        // A null or empty string leaves the layout's current text in place.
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
    public void setOnDoubleBtnClickListener(OnDoubleBtnClickListener doubleBtnClickListener) {
        // Stored locally because the base implementation does nothing, and handleTwoBtnClick reads
        // this field.
        super.setOnDoubleBtnClickListener(doubleBtnClickListener);
        this.doubleBtnClickListener = doubleBtnClickListener;
    }

}
