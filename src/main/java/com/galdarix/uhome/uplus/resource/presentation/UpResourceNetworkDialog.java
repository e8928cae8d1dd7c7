/*
 * Asks the user whether to resume or cancel a download for a given prompt action, with text for
 * either a network type mismatch or a missing connection. setup must be called before either
 * button is tapped, because both click handlers call the stored action and then dismiss. Back
 * presses and outside touches are disabled, so the user has to choose one of the two buttons.
 */
package com.galdarix.uhome.uplus.resource.presentation;

import android.content.Context;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.galdarix.uhome.uplus.resource.UpResourcePrompter;

/**
 * The dialog asking whether to resume or cancel a download when there is no network
 * connection or the network type does not match.
 */
public class UpResourceNetworkDialog extends AppCompatDialog {
    private TextView tvText;
    private UpResourcePrompter.PromptAction action;

    UpResourceNetworkDialog(Context context) {
        super(context, R.style.UpResourceDialog);
        setContentView(R.layout.upresource_dialog_network);

        tvText = findViewById(R.id.upresource_tv_text);
        findViewById(R.id.upresource_btn_cancel).setOnClickListener(v -> {
            action.cancel();
            dismiss();
        });
        findViewById(R.id.upresource_btn_resume).setOnClickListener(v -> {
            action.resume();
            dismiss();
        });

        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Action names other than the two handled cases leave the text null, so the dialog shows no
     * message. Calling setup again replaces the action that the buttons act on.
     */
    public void setup(UpResourcePrompter.PromptAction action) {
        this.action = action;
        String text = null;
        switch (action.getName()) {
            case "network_type_mismatch":
                text = "网络类型错误，是否继续下载？";
                break;
            case "no_connection":
                text = "无网络连接，请打开网络后点击继续";
                break;
        }
        tvText.setText(text);
    }
}
