/*
 * Shows a dialog with a title, a text field, a hint and two buttons, and hands the typed text to
 * an OnEditDialogClickListener. onCreate inflates the layout and finds the views. It then wires
 * the button clicks, a watcher that recolors the right button, and a default input filter. The
 * setters pass each value to the superclass and also put it into the matching view, but only after
 * onCreate has found the views. A call made before creation leaves the views untouched here. The
 * isEditNullDismiss flag decides what the right button does when the field is empty.
 */
package com.galdarix.uhome.uplus.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galdarix.uhome.uplus.provider.ComponentManager;
import com.galdarix.uhome.uplus.upcomponent.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MEditDialog extends UplusDialog {

    private Context context;
    private UplusDialog.OnEditDialogClickListener clickListener;
    private EditText etContent;
    private TextView tvTitle;
    private Button btnLeft, btnRight;
    /**
     * When true, the right button closes the dialog even if the field is empty. When false, an
     * empty field keeps the dialog open. Set through setEditNullDismiss.
     */
    private boolean isEditNullDismiss = false;
    private InputFilter filter;

    public MEditDialog(Context context) {
        super(context, R.style.CustomAlertDialog);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be looked up before the init methods run, because each of those methods
        // uses etContent or the buttons.
        setContentView(R.layout.phone_dialog_edit);
        tvTitle = findViewById(R.id.tv_title);
        etContent = findViewById(R.id.edit_cotent);
        btnLeft = findViewById(R.id.left_btn);
        btnRight = findViewById(R.id.right_btn);
        ComponentManager.setTextUi(btnLeft,null,btnRight);
        initClickListener();
        initInputListener();
        initDefaultFilter();
    }


    private void initClickListener() {
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button closes the dialog first and then notifies the listener, if one
                // is set.
                dismiss();
                if (clickListener != null) {
                    clickListener.onNegativeBtnClick();
                }
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String editContent = etContent.getText().toString();
                // With no listener set, the right button does nothing at all, not even close the
                // dialog.
                if (clickListener != null) {
                    // Example: with the flag false and an empty field, the dialog stays open but
                    // onPositiveBtnClick still receives an empty string. Any non-empty text closes
                    // the dialog before the callback.
                    if (isEditNullDismiss) {
                        dismiss();
                    } else {
                        if (!TextUtils.isEmpty(editContent)) {
                            dismiss();
                        }
                    }
                    if (TextUtils.isEmpty(editContent)) {
                        clickListener.onPositiveBtnClick("");
                    } else {
                        clickListener.onPositiveBtnClick(editContent);
                    }
                }
            }
        });
    }

    private void initInputListener() {
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The text is read from the field again rather than from the editable. Non-empty
                // text turns the right button blue through ComponentManager, and an empty field
                // sets it to light black directly.
                String editContent = etContent.getText().toString();
                if (editContent.length() > 0) {
                    ComponentManager.setRightTextUi(btnRight,context.getResources().getColor(R.color.light_blue));
                } else {
                    btnRight.setTextColor(context.getResources().getColor(R.color.light_black));
                }
            }
        });
    }

    private void initDefaultFilter() {
        // 禁止输入表情
        String regHtml = "[^a-zA-Z0-9\\u4E00-\\u9FA5_`~!@#$%^&*()+=|{}':;',\\\\[\\\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";

        // The pattern is a negated character class, so a match means the inserted text has at
        // least one character outside the allowed set. Returning an empty string then drops the
        // whole inserted chunk, while returning null keeps the input as typed.
        InputFilter filter = (charSequence, start, end, dest, dstart, dend) -> {
            Pattern pattern = Pattern.compile(regHtml);
            Matcher matcher = pattern.matcher(charSequence);
            if (matcher.find()){
                return "";
            }
            return null;
        };

        // setFilters replaces the whole array, so this default filter and a filter passed to
        // setInputFilter never run together.
        etContent.setFilters(new InputFilter[]{filter});
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        // An empty title is ignored and the old text stays. Before onCreate tvTitle is null, so
        // only the superclass call runs.
        if (tvTitle != null && !TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
    }


    @Override
    public void setButtonText(String... buttonText) {
        super.setButtonText(buttonText);
        // Reads indexes 0 and 1, so callers must pass at least two strings. A null or empty entry
        // leaves that button's label unchanged.
        if (buttonText[0] != null && !TextUtils.isEmpty(buttonText[0])) {
            if (btnLeft != null) {
                btnLeft.setText(buttonText[0]);
            }
        }
        if (buttonText[1] != null && !TextUtils.isEmpty(buttonText[1])) {
            if (btnRight != null) {
                btnRight.setText(buttonText[1]);
            }
        }
    }

    @Override
    public void setEditDialogHit(String hint) {
        super.setEditDialogHit(hint);
        if (etContent != null && !TextUtils.isEmpty(hint)) {
            etContent.setHint(hint);
        }
    }

    @Override
    public void setEditDialogText(String editDialogText) {
        super.setEditDialogText(editDialogText);
        if (etContent != null && !TextUtils.isEmpty(editDialogText)) {
            etContent.setText(editDialogText);
        }
    }

    @Override
    public void setOnEditDialogClickListener(UplusDialog.OnEditDialogClickListener onUplusDialogClickListener) {
        super.setOnEditDialogClickListener(onUplusDialogClickListener);
        this.clickListener = onUplusDialogClickListener;
    }

    @Override
    public void setInputFilter(InputFilter filter) {
        super.setInputFilter(filter);
        this.filter = filter;
        // Once the view exists, the given filter replaces the default one entirely, including its
        // character check.
        if (etContent != null){
            etContent.setFilters(new InputFilter[]{filter});
        }
    }

    @Override
    public void setEditNullDismiss(boolean isOpen) {
        super.setEditNullDismiss(isOpen);
        this.isEditNullDismiss = isOpen;
    }

    @Override
    public void show() {
        super.show();
    }
}
