/*
 * Shows a dialog with a title, an editable content text, a single button and a checkbox row, and
 * reports the checkbox state to a listener when the button is pressed. In forced-check mode the
 * button ignores clicks until the box is checked. refreshBtnOk keeps the button's text colour in
 * step with that mode and the box state whenever either one changes.
 */
package com.galdarix.uhome.uplus.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.uhome.uplus.provider.ComponentManager;
import com.galdarix.uhome.uplus.upcomponent.R;

/**
 * 样式：标题栏 ＋ 按钮栏 ＋ 复选框
 */
public class MCheckDialog extends UplusDialog {
    /**
     * Content is held in an EditText, and its gravity follows the rendered line count.
     */
    private EditText tvContent;
    private TextView tvTitle;
    private Button btn;
    private TextView tvCheckTip;
    private CheckBox checkBox;
    private boolean isNeedForceCheck;
    /**
     * Kept for the colour lookups in refreshBtnOk.
     */
    private Context context;
    private OnCheckDialogClickListener checkDialogClickListener;

    public MCheckDialog(Context context) {
        super(context, R.style.CustomAlertDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_dialog_check);

        tvTitle = (TextView) findViewById(R.id.alert_dialog_title);
        tvContent = (EditText) findViewById(R.id.alert_dialog_msg);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        tvCheckTip = (TextView) findViewById(R.id.tv_check_tip);
        LinearLayout layoutCheck = (LinearLayout) findViewById(R.id.layout_check);
        btn = (Button) findViewById(R.id.right_btn);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a click does nothing and the dialog stays open.
                if (checkDialogClickListener != null) {
                    if (isNeedForceCheck) {
                        // In forced mode an unchecked box ends the click here, without dismissing.
                        if (checkBox.isChecked()) {
                        } else {
                            return;
                        }
                    }
                    // Dismisses first, then reports whether the box is checked.
                    dismiss();
                    checkDialogClickListener.onBtnClick(checkBox.isChecked());
                }
            }
        });
        // 页面内容根据行数改变文字位置，1～2行式居中，大于2行靠左
        tvContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener stays attached, so gravity is checked again on every layout pass;
                // for example, 2 lines stay centred and 3 lines go left.
                if (tvContent.getLineCount() <= 2) {
                    tvContent.setGravity(Gravity.CENTER);
                } else {
                    tvContent.setGravity(Gravity.LEFT);
                }
            }
        });

        // Tapping anywhere on the row toggles the box, which in turn fires the change listener
        // below.
        layoutCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                refreshBtnOk();
            }
        });
    }

    /**
     * The button is blue when the mode is not forced, or when it is forced and the box is checked.
     * It is light black when forced and unchecked. A null context skips the update.
     */
    private void refreshBtnOk() {
        if (context == null) {
            return;
        }
        if (isNeedForceCheck) {
            if (checkBox != null && checkBox.isChecked()) {
                ComponentManager.setRightTextUi(btn, context.getResources().getColor(R.color.light_blue));

            } else {
                if (btn != null) {
                    btn.setTextColor(context.getResources().getColor(R.color.light_black));
                }
            }
        } else {
            ComponentManager.setRightTextUi(btn, context.getResources().getColor(R.color.light_blue));
        }
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        if (tvTitle != null && !TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
    }

    @Override
    public void setContent(String content) {
        super.setContent(content);
        if (tvContent != null && !TextUtils.isEmpty(content)) {
            tvContent.setText(content);
        }
    }

    @Override
    public void setButtonText(String... btnTextArray) {
        super.setButtonText(btnTextArray);
        // Only the first text is used, and an empty one leaves the current label.
        if (btn != null && !TextUtils.isEmpty(btnTextArray[0])) {
            btn.setText(btnTextArray[0]);
        }
    }

    @Override
    public void setCheckHit(String checkHit) {
        super.setCheckHit(checkHit);
        if (tvCheckTip != null && !TextUtils.isEmpty(checkHit)) {
            tvCheckTip.setText(checkHit);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void setDefaultChecked(boolean isChecked) {
        super.setDefaultChecked(isChecked);
        if (checkBox != null) {
            checkBox.setChecked(isChecked);
        }
    }

    @Override
    public void setOnCheckDialogListener(OnCheckDialogClickListener checkDialogClickListener) {
        super.setOnCheckDialogListener(checkDialogClickListener);
        this.checkDialogClickListener = checkDialogClickListener;
    }

    @Override
    public void setIsNeedForceCheck(boolean isNeedForceCheck) {
        super.setIsNeedForceCheck(isNeedForceCheck);
        this.isNeedForceCheck = isNeedForceCheck;
        // Refreshes right away so the button colour matches the new mode without waiting for a
        // checkbox change.
        refreshBtnOk();
    }
}
