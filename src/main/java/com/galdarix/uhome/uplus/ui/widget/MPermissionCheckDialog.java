/*
 * Shows a dialog with a title, a message, a checkbox with a tip line and two buttons. It reports
 * the pressed button together with the checkbox state to an OnCheckPermissionListener. onCreate
 * inflates the layout, finds the views, and attaches the click handlers and a layout listener that
 * sets the message gravity. The setters pass each value to the superclass and update a view only
 * after onCreate has found it.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.uhome.uplus.provider.ComponentManager;
import com.galdarix.uhome.uplus.upcomponent.R;

public class MPermissionCheckDialog extends UplusDialog{

    private OnCheckPermissionListener checkPermissionListener;

    private TextView tvTitle,tvCheckTip;
    private EditText tvContent;
    private CheckBox checkBox;
    private Button btnLeft,btnRight;

    public MPermissionCheckDialog(Context context) {
        super(context, R.style.CustomAlertDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_dialog_permission_check);
        tvTitle = findViewById(R.id.alert_dialog_title);
        tvContent = findViewById(R.id.alert_dialog_msg);
        checkBox = findViewById(R.id.checkbox);
        tvCheckTip = findViewById(R.id.tv_check_tip);
        LinearLayout llCheck = findViewById(R.id.layout_check);
        btnLeft = findViewById(R.id.left_btn);
        btnRight = findViewById(R.id.right_btn);
        ComponentManager.setTextUi(btnLeft,null,btnRight);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons do nothing, not even close the dialog, until a listener is set.
                // With a listener, the dialog closes first and the checkbox state is read right
                // after dismiss.
                if (checkPermissionListener !=null){
                    dismiss();
                    checkPermissionListener.onRightBtnClick(checkBox.isChecked());
                }
            }
        });
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPermissionListener !=null){
                    dismiss();
                    checkPermissionListener.onLeftBtnClick(checkBox.isChecked());
                }
            }
        });
        // This runs on every global layout pass, not once, so the gravity follows the current line
        // count. A message of up to two lines is centered, and three or more lines are
        // left-aligned.
        tvContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int lineCount = tvContent.getLineCount();
                if (lineCount<=2){
                    tvContent.setGravity(Gravity.CENTER);
                }else {
                    tvContent.setGravity(Gravity.LEFT);
                }
            }
        });
        // Tapping anywhere in the check row flips the checkbox, not only a tap on the box itself.
        llCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        });
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        if (tvTitle !=null && !TextUtils.isEmpty(title)){
            tvTitle.setText(title);
        }
    }

    @Override
    public void setContent(String content) {
        super.setContent(content);
        // Empty content is ignored, which leaves the layout's own text in place.
        if (tvContent !=null && !TextUtils.isEmpty(content)){
            tvContent.setText(content);
        }
    }

    @Override
    public void setButtonText(String... buttonText) {
        super.setButtonText(buttonText);
        // Needs at least two entries. An empty entry keeps that button's current label.
        if (btnLeft !=null && !TextUtils.isEmpty(buttonText[0])){
            btnLeft.setText(buttonText[0]);
        }
        if (btnRight !=null && !TextUtils.isEmpty(buttonText[1])){
            btnRight.setText(buttonText[1]);
        }
    }

    @Override
    public void setCheckHit(String checkHit) {
        super.setCheckHit(checkHit);
        if (tvCheckTip !=null && !TextUtils.isEmpty(checkHit)){
            tvCheckTip.setText(checkHit);
        }
    }

    @Override
    public void setDefaultChecked(boolean isChecked) {
        super.setDefaultChecked(isChecked);
        // Before onCreate checkBox is null, so the initial state is not applied to the view here.
        if (checkBox !=null){
            checkBox.setChecked(isChecked);
        }
    }

    @Override
    public void setOnCheckPermissionListener(OnCheckPermissionListener permissionListener) {
        super.setOnCheckPermissionListener(permissionListener);
        this.checkPermissionListener = permissionListener;
    }


    @Override
    public void show() {
        super.show();
    }
}
