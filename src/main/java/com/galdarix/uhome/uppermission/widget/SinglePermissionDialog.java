/*
 * Shows a dialog that asks the user for one permission at a time. update fills the title and
 * description from SingleDocManager using the first entry of the request's disallowed group, sets
 * fixed button labels and a configurable agree color, and records a show trace. A tap on either
 * button dismisses the dialog, forwards the choice to the DialogClickListener and records a click
 * trace. The description is centered while short and left-aligned once it wraps to three or more
 * lines, and this is rechecked after each layout pass and after each new text.
 */
package com.galdarix.uhome.uppermission.widget;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.galdarix.uhome.uppermission.Permission;
import com.galdarix.uhome.uppermission.R;
import com.galdarix.uhome.uppermission.config.SingleDocManager;
import com.galdarix.uhome.uppermission.log.UpPermissionLog;
import com.galdarix.uhome.uppermission.request.PermissionRequest;

public class SinglePermissionDialog extends PermissionDialog implements View.OnClickListener {
    
    /**
     * Kept to read the button labels from string resources in update.
     */
    private final Activity context;
    private TextView tvTitle;
    private TextView tvDescription;
    private TextView btnCancel;
    private TextView btnAgree;
    /**
     * Null until setDialogClickListener is called; until then clicks only close the dialog and
     * write a debug log.
     */
    private DialogClickListener dialogClickListener;

    public SinglePermissionDialog(Activity context) {
        super(context, R.style.UpPermissionDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_dialog_single);
        rootView = findViewById(R.id.root_view);
        // These views exist only after onCreate runs, so the setters, and update through them, log
        // an error and drop their value if called earlier.
        tvTitle = findViewById(R.id.tv_title);
        tvDescription = findViewById(R.id.tv_msg);
        btnCancel = findViewById(R.id.btn_cancel);
        btnAgree = findViewById(R.id.btn_agree);
        btnCancel.setOnClickListener(this);
        btnAgree.setOnClickListener(this);
        // rootView is inherited from PermissionDialog; its config-change callback logs and hands
        // the change to the parent dialog's handler.
        rootView.setConfigChangeListener(() -> {
            UpPermissionLog.logger().error("single dialog onConfigChange");
            super.onConfigurationChanged();
        });
        handleContentGravity();
    }

    @Override
    public void onClick(View v) {
        // The dialog closes on either button, whether or not a listener is set.
        dismiss();
        if (dialogClickListener != null) {
            String permissionName;
            String permissionAction;
            // Any view other than the cancel button counts as agree. For the trace, cancel reports
            // the cancel label with a fixed not-agreed action, while agree reports the agree label
            // with the title as the action.
            if (v.getId() == R.id.btn_cancel) {
                dialogClickListener.onCancelClick();
                permissionName = btnCancel.getText().toString();
                permissionAction = "未同意权限";
            } else {
                dialogClickListener.onAgreeClick();
                permissionName = btnAgree.getText().toString();
                permissionAction = tvTitle.getText().toString();
            }
            dialogClickTrace(tvTitle.getText().toString(), permissionName, permissionAction, false);
        } else {
            UpPermissionLog.logger().debug("single dialog dialogClickListener is null so do not response click");
        }
    }

    private void handleContentGravity() {
        if (tvDescription == null) {
            return;
        }
        tvDescription.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                handleTextAlignment();
            }
        });
    }

    private void handleTextAlignment() {
        int lineCount = tvDescription.getLineCount();
        // Fewer than three lines center the text; for example 2 lines gives CENTER and 4 lines
        // gives LEFT.
        int gravity = lineCount < 3 ? Gravity.CENTER : Gravity.LEFT;
        // Nothing changes once the gravity already matches, which keeps the global layout listener
        // from triggering endless relayouts.
        if (tvDescription.getGravity() != gravity) {
            tvDescription.setGravity(gravity);
            // The tag holds the line count of the last requested relayout, so another is requested
            // only when the count differs, e.g. after new text changes it from 2 to 4 lines.
            if (tvDescription.getTag() == null || !tvDescription.getTag().equals(lineCount)) {
                tvDescription.requestLayout();
                tvDescription.setTag(lineCount);
            }
        }
    }

    public void setTitle(String title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        } else {
            UpPermissionLog.logger().error("single dialog set title tvTitle is null!");
        }
    }

    public void setDescription(String descriptionMsg) {
        if (tvDescription != null) {
            tvDescription.setText(descriptionMsg);
            // Posted so the check runs after the new text has been measured and getLineCount
            // reflects it.
            tvDescription.post(new Runnable() {
                @Override
                public void run() {
                    handleTextAlignment();
                }
            });
        } else {
            UpPermissionLog.logger().error("single dialog set description etDescription is null!");
        }
    }

    public void setCancelText(String cancelBtnText) {
        if (btnCancel != null) {
            btnCancel.setText(cancelBtnText);
        } else {
            UpPermissionLog.logger().error("single dialog set cancel btnCancel is null!");
        }
    }

    public void setAgreeTextColor(String color) {
        if (btnAgree != null) {
            try {
                // An unparsable color string is caught here and leaves the current color in place.
                btnAgree.setTextColor(Color.parseColor(color));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            UpPermissionLog.logger().error("single dialog set agree color btnAgree is null!");
        }
    }

    public void setAgreeText(String okBtnText) {
        if (btnAgree != null) {
            btnAgree.setText(okBtnText);
        } else {
            UpPermissionLog.logger().error("single dialog set agree btnAgree is null!");
        }
    }


    public void setDialogClickListener(DialogClickListener dialogClickListener) {
        this.dialogClickListener = dialogClickListener;
    }

    public void update(PermissionRequest permissionRequest) {
        SingleDocManager singleDocManager = SingleDocManager.getInstance();
        // Expects at least one disallowed permission; only the first one is shown.
        Permission permission = (Permission) permissionRequest.getDisAllowGroup().get(0);
        String title = singleDocManager.getPermissionTitle(permission);
        this.setTitle(title);
        String description = singleDocManager.getPermissionContent(permission);
        this.setDescription(description);
        this.setAgreeTextColor(singleDocManager.getAgreeTextColor());
        this.setCancelText(context.getString(R.string.per_btn_cancel));
        this.setAgreeText(context.getString(R.string.per_btn_open));
        dialogShowTrace(title, description, false);
    }
}
