package com.galdarix.uhome.pushui.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.galdarix.uhome.pushui.R;
import com.galdarix.uhome.pushui.common.ui.MAlertDialog;
import com.galdarix.uhome.uppush.model.UpPushMessage;

import java.util.List;

/**
 * The dialog of a push message: its view's title and text, one to three of its buttons; a click
 * tells the listener the button's callId.
 */
public class PushDialog extends MAlertDialog {

    public interface OnClickListener {
        void onClick(int callId, View view);
    }

    private final UpPushMessage msg;
    private final List<com.galdarix.uhome.uppush.model.View.Btn> btns;
    private OnClickListener onClickListener;

    public PushDialog(Activity activity, UpPushMessage msg) {
        super(activity, buttonCount(msg));
        this.msg = msg;
        this.btns = msg.getBody().getView().getBtns();
        setDialogClickListener(this::onButtonClick);
    }

    private static int buttonCount(UpPushMessage msg) {
        List<?> btns = msg.getBody().getView().getBtns();
        int count = btns == null ? 0 : btns.size();
        return Math.max(SINGLE_BUTTON, Math.min(count, THREE_BUTTON));
    }

    public void setOnClickListener(OnClickListener listener) {
        this.onClickListener = listener;
    }

    /**
     * The dialog keeps its own dismiss listener (UplusDialog); other listeners join its list, so
     * removeOnDismissListener can take them off again.
     */
    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (listener == this) {
            super.setOnDismissListener(listener);
        } else {
            addOnDismissListener(listener);
        }
    }

    @Override
    public void show() {
        super.show();
        com.galdarix.uhome.uppush.model.View view = msg.getBody().getView();
        setTitle(view.getTitle());
        setContent(view.getContent());
        String[] texts = new String[buttonCount(msg)];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = btns != null && i < btns.size() ? btns.get(i).getText() : "";
        }
        setButtonText(texts);
    }

    private void onButtonClick(View v) {
        int index = buttonIndex(v.getId());
        if (onClickListener == null || btns == null || index >= btns.size()) {
            return;
        }
        onClickListener.onClick(btns.get(index).getCallId(), v);
    }

    private int buttonIndex(int viewId) {
        if (viewId == R.id.uppush_left_btn || viewId == R.id.uppush_first_btn) {
            return 0;
        }
        if (viewId == R.id.uppush_second_btn) {
            return 1;
        }
        if (viewId == R.id.uppush_third_btn) {
            return 2;
        }
        // the right button is the last of one or two buttons
        return buttonCount(msg) - 1;
    }
}
